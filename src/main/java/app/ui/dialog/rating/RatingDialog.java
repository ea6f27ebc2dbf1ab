/*
 * Offers a one-to-five star choice in a dialog and reports the picked rating through a
 * RatingListener, closing the dialog after the first pick.
 */
package app.ui.dialog.rating;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.obvevex.photo_map_for_google_drive.R;

import java.util.ArrayList;

public class RatingDialog {

    public RatingDialog(Context context, RatingListener listener) {
        ArrayList<CharSequence> items = new ArrayList<>();
        items.add("★☆☆☆☆");
        items.add("★★☆☆☆");
        items.add("★★★☆☆");
        items.add("★★★★☆");
        items.add("★★★★★");

        CharSequence[] itemsArray = items.toArray(new CharSequence[items.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The -1 leaves no row preselected. List positions 0 to 4 become ratings 1 to 5, so
        // tapping the third row reports 3.
        builder.setSingleChoiceItems(itemsArray, -1, (dialog, index) -> {
            listener.onRatingSelected((short) (index + 1));

            dialog.dismiss();
        });


        builder.setTitle(R.string.action_change_rating);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

}
