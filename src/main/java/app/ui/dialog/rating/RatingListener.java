/*
 * Callback that receives the chosen star rating, from 1 to 5 when RatingDialog sends it.
 */
package app.ui.dialog.rating;

public interface RatingListener {
    void onRatingSelected(short rating);
}
