/*
 * Offers a single-choice list with an "all" row followed by one to five stars. The current rating
 * is preselected, and the choice is reported to the listener before the dialog closes.
 */
package app.dialog.rating;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.obvevex.photo_map_for_google_drive.R;

import java.util.ArrayList;

public class RatingDialog {

    public RatingDialog(Context context, final short rating, RatingListener listener) {
        ArrayList<String> strings = new ArrayList<>();
        strings.add(context.getString(R.string.pref_value_all));
        strings.add("★☆☆☆☆");
        strings.add("★★☆☆☆");
        strings.add("★★★☆☆");
        strings.add("★★★★☆");
        strings.add("★★★★★");

        CharSequence[] choiceItems = strings.toArray(new CharSequence[strings.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setSingleChoiceItems(choiceItems, ratingToIndex(rating), (dialog, which) -> {
            listener.onRatingSelected(indexToRating(which));
            dialog.dismiss();
        });
        builder.setTitle(R.string.pref_map_min_rating_summary);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Maps a rating to its list row: any negative value becomes row 0, while 1 to 5 stay as rows 1
     * to 5. For example, -1 gives 0 and 3 gives 3.
     */
    public static short ratingToIndex(int i) {
        return (short) Math.max(0, i);
    }

    /**
     * Inverse of ratingToIndex: row 0 becomes -1 for the "all" choice, and rows 1 to 5 become
     * those ratings.
     */
    public static short indexToRating(int i) {
        return (short) (i == 0 ? -1 : i);
    }
}
