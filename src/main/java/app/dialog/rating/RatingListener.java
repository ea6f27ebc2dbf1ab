/*
 * Receives the rating chosen in RatingDialog, with -1 standing for the "all" row.
 */
package app.dialog.rating;

public interface RatingListener {
    void onRatingSelected(short rating);
}
