/*
 * RecyclerView adapter that inflates one image cell per MediaItem and loads that item's uri into
 * the cell with Glide, center-cropped. The list can be swapped as a whole through updateItems;
 * getItemCount and onBindViewHolder always read whichever list is current.
 */
package app.slideshow;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.model.MediaItem;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The grid of the wallpaper slideshow's images.
 */
public class SlideshowAdapter extends RecyclerView.Adapter<SlideshowAdapter.ItemHolder> {

    public final Activity activity;
    public CopyOnWriteArrayList<MediaItem> items;

    public SlideshowAdapter(Activity activity, CopyOnWriteArrayList<MediaItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Replaces the reference instead of copying the list. notifyDataSetChanged is needed because
     * no per-item difference is computed, so every row is rebound.
     */
    public void updateItems(CopyOnWriteArrayList<MediaItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.slideshow_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // Glide bound to the activity ties the load to its lifecycle, and loading into a recycled
        // ImageView replaces that view's earlier request.
        MediaItem item = items.get(position);
        Glide.with(activity)
                .load(item.getUri())
                .apply(new RequestOptions().centerCrop())
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding does not repeat findViewById.
         */
        public final ImageView image;

        public ItemHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
        }
    }
}
