/*
 * Binds a RecyclerView of media thumbnails from a PageRegistry page definition, loading each image
 * with the item's own Picasso instance when it has one and with Glide otherwise, and marking
 * videos with a badge. Tapping a thumbnail posts a MediaEntry with the current adapter position,
 * the item and sourceKey on the default EventBus. selectedPosition decides which row shows its
 * spacer; a bind whose first payload is "current" only refreshes that spacer and leaves image,
 * badge and listener as they were.
 */
package app.details;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import app.data.sort.PageRegistry;
import app.model.MediaEntry;
import app.util.MediaItemTarget;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DetailsAdapter extends RecyclerView.Adapter<DetailsAdapter.DetailsViewHolder> {
    // position whose spacer is shown
    public int selectedPosition = -1;
    public PageRegistry.PageDefinition dataSource;
    public final Activity activity;

    public final String sourceKey;

    public DetailsAdapter(Activity a, PageRegistry.PageDefinition dataSource, String sourceKey) {
        activity = a;
        this.dataSource = dataSource;
        this.sourceKey = sourceKey;
    }

    @Override
    public int getItemCount() {
        return dataSource.getItems().size();
    }

    /**
     * A null payload fails the "current" check below, so this always performs a full bind.
     */
    @Override
    public void onBindViewHolder(DetailsViewHolder holder, final int i) {
        onBindViewHolder(holder, i, null);
    }

    @Override
    public void onBindViewHolder(final DetailsViewHolder dvh, int i, List<Object> payload) {
        // notifyItemChanged(pos, "current") skips this block and only reaches the spacer code; any
        // other or missing payload rebinds everything.
        if (payload == null || payload.size() <= 0 || !payload.get(0).toString().equals("current")) {
            MediaItem m;
            try {
                // The item list can be shorter than the position being bound; the holder is then
                // left as it was, spacer included.
                m = (MediaItem) dataSource.getItems().get(i);
            } catch (IndexOutOfBoundsException outOfBoundsException) {
                return;
            }

            Picasso picasso = m.getPicasso();

            if (picasso == null) {
                // Glide path: memory cache is skipped and images are centre-cropped; remote items
                // load through a MediaItemTarget carrying the title, local ones straight from the
                // thumbnail URI with a 20% size preview first.
                final RequestBuilder<Drawable> request = Glide.with(activity)
                        .applyDefaultRequestOptions(new RequestOptions()
                                .skipMemoryCache(true)
                                .transform(new Transformation[]{
                                        new CenterCrop()
                                }))
                        .load(!MyApplication.isLocalDataProvider ? (Object) new MediaItemTarget(m, m.getThumbUri(), m.getTitle()) : (Object) m.getThumbUri());

                ((MyApplication.isLocalDataProvider) ? request.thumbnail(0.2f) : request)
                        .into(dvh.thumbnail);
            } else {
                // init
                RequestCreator requestCreator = picasso.load((m.getThumbUri()));
                // settings
                requestCreator
                        .memoryPolicy(MemoryPolicy.NO_STORE)
                        .fit()
                        .centerCrop();

                // The stable key makes Picasso cache remote thumbnails under the title rather than
                // the URI; DetailsPagerAdapter uses the title plus " (full)" for the full image,
                // so the two keys differ.
                if (!MyApplication.isLocalDataProvider) {
                    requestCreator.stableKey(m.getTitle());
                }

                // apply
                requestCreator.into(dvh.thumbnail);
            }

            // Media type 0 gets the video badge; INVISIBLE rather than GONE keeps the badge's
            // layout space for other types.
            if (m.getMediaType() == 0) {
                dvh.videoBadge.setVisibility(View.VISIBLE);
            } else {
                dvh.videoBadge.setVisibility(View.INVISIBLE);
            }

            // getAdapterPosition is read at click time, so the posted position follows later
            // moves, while m stays the item bound here.
            dvh.thumbnail.setOnClickListener(v -> {
                EventBus.getDefault().post(
                        new MediaEntry(dvh.getAdapterPosition(), m, sourceKey)
                );
            });
        }

        // Runs for full and partial binds alike, so only the row at selectedPosition shows its
        // spacer.
        if (i != selectedPosition) {
            dvh.spacer.setVisibility(View.GONE);
        } else {
            dvh.spacer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public DetailsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.details_overview_item, viewGroup, false);
        return new DetailsViewHolder(v);
    }


    static class DetailsViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView videoBadge;
        public View spacer;

        public DetailsViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.overviewImageView);
            videoBadge = v.findViewById(R.id.media_is_video);
            spacer = v.findViewById(R.id.margin_fake);
        }
    }
}
