/*
 * Supplies a RecyclerView holder base that passes taps and long presses on its header view to an
 * ItemClickListener, along with the current adapter position, plus a static thumbnail loader that
 * subclasses share. loadThumbnail uses Picasso when the item carries its own Picasso instance and
 * Glide otherwise. Both paths show a placeholder, center-crop the image and skip the memory cache.
 * The Glide path adds an optional grayscale transform kept in static fields shared by every
 * holder. Subclasses must assign headerView before calling bindClickListeners.
 */
package app.gallery.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.RequestBuilder;
import com.squareup.picasso.RequestCreator;
import app.glide.fallback.FallbackErrorListener;
import app.prefs.PreferenceUtils;
import app.media.core.util.transform.GrayscaleTransformation;
import app.util.MediaItemTarget;

public class BaseMediaViewHolder extends RecyclerView.ViewHolder {
    /**
     * Assigned by subclasses; bindClickListeners dereferences it, so it must be set before that
     * call.
     */
    public View headerView;

    public interface ItemClickListener {
        void onItemClick(int pos, BaseMediaViewHolder holder);
        void onItemLongClick(int pos, BaseMediaViewHolder holder);
    }
    public ItemClickListener listener;

    public BaseMediaViewHolder(View parent, ItemClickListener clickListener) {
        super(parent);
        listener = clickListener;
    }

    /**
     * Static, so the grayscale choice is shared by all holders; grayscaleTransform stays null when
     * the preference is off.
     */
    public static boolean grayscaleInitialized = false;
    public static Transformation<Bitmap> grayscaleTransform;

    public static void loadThumbnail(Context context, RequestManager glide, FallbackErrorListener listener, final MediaItem item, ImageView thumbnail) {
        Picasso picasso = item.getPicasso();
        if (picasso != null) {
            RequestCreator request = picasso.load(item.getThumbUri());
            request.placeholder(R.drawable.placeholder_ok);
            request.memoryPolicy(MemoryPolicy.NO_STORE);
            request.fit();
            request.centerCrop();
            if (!MyApplication.isLocalDataProvider) {
                // For non-local data, Picasso keys this image by the item title rather than by its
                // URI.
                request.stableKey(item.getTitle());
            }
            request.into(thumbnail);
        }
        else {
            // The grayscale preference is read only once and then cached
            if (!grayscaleInitialized) {
                grayscaleTransform = ((Boolean) PreferenceUtils.getPreference(context, "pref_grayscale_mode")) ? new GrayscaleTransformation() : null;
                grayscaleInitialized = true;
            }

            final RequestOptions options = new RequestOptions().skipMemoryCache(true).placeholder(R.drawable.placeholder_ok).centerCrop();
            if (grayscaleTransform != null) options.transform(grayscaleTransform);

            // Glide's applyDefaultRequestOptions sets the defaults on the given manager itself and
            // returns it, so later requests from that manager also get these options.
            final RequestManager request = glide.applyDefaultRequestOptions(options);
            final Uri imageKey = item.getThumbUri();
            // Remote items load through a MediaItemTarget built from the item, its thumbnail Uri
            // and its title; local items load the Uri directly.
            RequestBuilder<Drawable> resource = request.load(!MyApplication.isLocalDataProvider ? new MediaItemTarget(item, imageKey, item.getTitle()) : imageKey);
            // For local files, a preview at 20% of full size is shown while the full thumbnail
            // loads.
            if (MyApplication.isLocalDataProvider) resource = resource.thumbnail(.2f);
            // The fallback error listener is attached only to remote loads, and only when one was
            // given.
            resource = !MyApplication.isLocalDataProvider && listener != null ? resource.listener(listener) : resource;
            resource.into(thumbnail);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
    public void bindClickListeners(final BaseMediaViewHolder holder) {
        // The position is read when the click happens, so a recycled holder reports its current
        // row rather than the row it was first bound to.
        headerView.setOnClickListener(v -> listener.onItemClick(getAdapterPosition(), holder));
        headerView.setOnLongClickListener(v -> {
            listener.onItemLongClick(getAdapterPosition(), holder);
            return true;
        });
    }
    /**
     * Does nothing here; subclasses that have a checked marker override it.
     */
    public void setCheckedVisible(Boolean flag){}
}
