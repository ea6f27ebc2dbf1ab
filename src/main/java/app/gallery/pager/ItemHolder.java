/*
 * Holds the views of one media row or grid cell and fills them from a MediaItem in bindItem: video
 * icon, thumbnail, name, formatted size, date and rating. Text views are null-checked, so a layout
 * that lacks one of them still binds. setCheckedVisible shows or hides the selection mark.
 */
package app.gallery.pager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import app.glide.fallback.FallbackErrorListener;
import app.util.ByteFormatter;
import app.util.DateFormatter;

public class ItemHolder extends BaseMediaViewHolder {
    public TextView titleText;
    public TextView sizeText;
    public TextView ratingText;
    public TextView rating5Text;
    public TextView dateText;
    public ImageView thumbnailView;
    public ImageView videoIcon;
    /**
     * When true, bindItem leaves both rating views as the layout set them; the adapter passes true
     * only for the rating page.
     */
    public Boolean hideRating;
    public ImageView checkedIcon;

    public ItemHolder(View itemView, Boolean hideRating, ItemClickListener listener) {
        super(itemView, listener);
        this.hideRating = hideRating;
        headerView = itemView.findViewById(R.id.item_layout);
        checkedIcon = itemView.findViewById(R.id.media_checked);
        videoIcon = itemView.findViewById(R.id.media_is_video);
        titleText = itemView.findViewById(R.id.title);
        sizeText = itemView.findViewById(R.id.text_size);
        ratingText = itemView.findViewById(R.id.text_rating);
        rating5Text = itemView.findViewById(R.id.text_rating5);
        thumbnailView = itemView.findViewById(R.id.image);
        super.bindClickListeners(this);
    }

    public void bindItem(Context context, RequestManager imageLoader, FallbackErrorListener errorListener, MediaItem item) {
        // A null item returns early, so the holder keeps whatever it showed before.
        if (item == null)
            return;

        // The video icon is visible only when getMediaType() returns 0 and is removed from layout
        // otherwise.
        videoIcon.setVisibility(item.getMediaType() == 0 ? View.VISIBLE : View.GONE);
        loadThumbnail(context, imageLoader, errorListener, item, thumbnailView);

        if (titleText != null)
            titleText.setText(item.getName());
        if (sizeText != null) {
            Long size = item.getSize();
            if (size != null) {
                // A formatting failure is logged and leaves the size blank, so the row still
                // binds; a null size is also blank.
                try {
                    sizeText.setText(ByteFormatter.formatByteCount(size, false));
                } catch (Exception ex) {
                    sizeText.setText("");
                    MyApplication.logException(ex);
                }
            } else
                sizeText.setText("");
        }
        if (dateText != null) {
            if (item.getDateTaken() != null)
                dateText.setText(DateFormatter.formatDateTime(context, item.getDateTaken(), true));
            else
                dateText.setText("");
        }
        // A rating of 5 goes to its own view and 0 to 4 to the normal view, each as the number
        // plus a star: rating 3 shows "3 ★" in ratingText with rating5Text gone. A null or
        // negative rating hides both.
        if (!hideRating && ratingText != null && rating5Text != null) {
            if (item.getRating() != null && item.getRating() >= 0) {
                if (item.getRating() == 5) {
                    ratingText.setVisibility(View.GONE);
                    rating5Text.setVisibility(View.VISIBLE);
                    rating5Text.setText(String.format("%s \u2605", item.getRating()));
                } else {
                    ratingText.setVisibility(View.VISIBLE);
                    rating5Text.setVisibility(View.GONE);
                    ratingText.setText(String.format("%s \u2605", item.getRating()));
                }
            } else {
                ratingText.setVisibility(View.GONE);
                rating5Text.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setCheckedVisible(Boolean isVisible) {
        if (checkedIcon != null)
            checkedIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


}
