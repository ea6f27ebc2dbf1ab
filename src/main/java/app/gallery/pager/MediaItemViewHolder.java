/*
 * Binds a grid cell that shows one item's thumbnail, a count label and a checked marker. Views are
 * looked up once in the constructor. The header is wired to the click listener only after
 * headerView has been found, since bindClickListeners needs it.
 */
package app.gallery.pager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.model.MediaItem;

import com.bumptech.glide.RequestManager;
import app.glide.fallback.FallbackErrorListener;

public class MediaItemViewHolder extends BaseMediaViewHolder {
    public TextView countText;
    public ImageView thumbnail;
    public ImageView checkedIcon;

    public MediaItemViewHolder(View parent, final ItemClickListener listener) {
        super(parent, listener);
        headerView = parent.findViewById(R.id.header_layout);
        countText = parent.findViewById(R.id.show_more_text_view);
        thumbnail = parent.findViewById(R.id.image);
        checkedIcon = parent.findViewById(R.id.media_checked);
        // Must come after headerView is assigned, or wiring the listeners would hit a null view.
        bindClickListeners(this);
    }
    public void bindItem(Context context, RequestManager glide, FallbackErrorListener listener, final MediaItem item, int size) {
        loadThumbnail(context, glide, listener, item, thumbnail);
        // The count is turned into text, because passing a bare int to setText would be read as a
        // string resource id.
        countText.setText(String.valueOf(size));
    }
    @Override
    public void setCheckedVisible(Boolean flag) {
        // The layout may lack the marker view, so it is left alone when it is missing.
        if (checkedIcon != null) {
            checkedIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }
}
