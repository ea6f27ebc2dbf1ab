/*
 * Holds the views of a section header row and fills them: bindHeader writes the title and wraps
 * the key in parentheses, so key "12" shows as "(12)", and a null title or key becomes empty text.
 */
package app.gallery.pager;

import android.view.View;
import android.widget.TextView;

import com.obvevex.photo_map_for_google_drive.R;

public class HeaderHolder extends BaseMediaViewHolder {
    public TextView titleText;
    public TextView counterText;
    public View rootView;

    public HeaderHolder(View itemView, ItemClickListener listener) {
        super(itemView, listener);
        rootView = itemView;
        headerView = itemView.findViewById(R.id.header_layout);
        titleText = itemView.findViewById(R.id.header_text);
        counterText = itemView.findViewById(R.id.header_counter);
        super.bindClickListeners(this);
    }

    public void bindHeader(String title, String key) {
        if (title == null)
            title = "";
        if (key == null)
            key = "";
        if (titleText != null)
            titleText.setText(title);
        if (counterText != null)
            counterText.setText(String.format("(%s)", key));
    }
}
