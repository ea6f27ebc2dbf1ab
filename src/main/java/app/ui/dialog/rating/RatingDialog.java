package app.ui.dialog.rating;

import android.content.Context;

import b.a.a.n;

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
        n.a_2 builder = new n.a_2(context);
        builder.a(itemsArray, -1, (dialog, index) -> {
            listener.onRatingSelected((short) (index + 1));

            dialog.dismiss();
        });


        builder.b(R.string.action_change_rating);
        builder.a(android.R.string.cancel, null);
        builder.c();
    }

}
