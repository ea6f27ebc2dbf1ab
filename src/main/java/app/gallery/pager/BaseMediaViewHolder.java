package app.gallery.pager;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import d.d.a.d.j_2;
import d.d.a.h.h_2;
import d.d.a.k_2;
import d.d.a.i_2;
import d.q.a.F;
import app.glide.fallback.FallbackErrorListener;
import app.prefs.PreferenceUtils;
import app.media.core.util.transform.GrayscaleTransformation;
import app.util.MediaItemTarget;

public class BaseMediaViewHolder extends RecyclerView.ViewHolder {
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

    public static boolean grayscaleInitialized = false;
    public static j_2 grayscaleTransform;

    public static void loadThumbnail(Context context, k_2 glide, FallbackErrorListener listener, final MediaItem item, ImageView thumbnail) {
        Picasso picasso = item.getPicasso();
        if (picasso != null) {
            F request = picasso.a(item.getThumbUri());
            request.a(R.drawable.placeholder_ok);
            request.a(MemoryPolicy.NO_STORE);
            request.c();
            request.a();
            if (!MyApplication.lowResThumbnails) {
                request.a(item.getTitle());
            }
            request.a(thumbnail);
        }
        else {
            // The grayscale preference is read only once and then cached
            if (!grayscaleInitialized) {
                grayscaleTransform = ((Boolean) PreferenceUtils.getPreference(context, "pref_grayscale_mode")) ? new GrayscaleTransformation() : null;
                grayscaleInitialized = true;
            }

            final h_2 options = new h_2().a(true).b(R.drawable.placeholder_ok).b();
            if (grayscaleTransform != null) options.a(grayscaleTransform);

            final k_2 request = glide.a(options);
            final Uri imageKey = item.getThumbUri();
            i_2 resource = request.a(!MyApplication.lowResThumbnails ? new MediaItemTarget(item, imageKey, item.getTitle()) : imageKey);
            if (MyApplication.lowResThumbnails) resource = resource.b(.2f);
            resource = !MyApplication.lowResThumbnails && listener != null ? resource.b(listener) : resource;
            resource.a(thumbnail);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
    public void bindClickListeners(final BaseMediaViewHolder holder) {
        headerView.setOnClickListener(v -> listener.onItemClick(g(), holder));
        headerView.setOnLongClickListener(v -> {
            listener.onItemLongClick(g(), holder);
            return true;
        });
    }
    public void setCheckedVisible(Boolean flag){}
}
