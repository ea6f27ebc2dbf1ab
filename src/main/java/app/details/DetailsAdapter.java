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

import d.d.a.d.d.a.g_2;
import d.d.a.d.j_2;
import d.d.a.d_2;
import d.d.a.h.h_2;
import d.d.a.i_2;
import app.data.sort.PageRegistry;
import app.model.MediaEntry;
import app.util.MediaItemTarget;
import d.q.a.F;

import java.util.List;

import l.b.a.e_2;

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

    @Override
    public void onBindViewHolder(DetailsViewHolder drivesViewHolder, final int i) {
        onBindViewHolder(drivesViewHolder, i, null);
    }

    @Override
    public void onBindViewHolder(final DetailsViewHolder dvh, int i, List<Object> payload) {
        if (payload == null || payload.size() <= 0 || !payload.get(0).toString().equals("current")) {
            MediaItem m;
            try {
                m = (MediaItem) dataSource.getItems().get(i);
            } catch (IndexOutOfBoundsException outOfBoundsException) {
                return;
            }

            Picasso picasso = m.getPicasso();

            if (picasso == null) {
                final i_2<Drawable> glid = d_2.a(activity)
                        .a(((h_2) new h_2()
                                .a(true))
                                .a(new j_2[]{
                                        new g_2()
                                }))
                        .a(!MyApplication.subsamplingEnabled ? (Object) new MediaItemTarget(m, m.getThumbUri(), m.getTitle()) : (Object) m.getThumbUri());

                ((MyApplication.subsamplingEnabled) ? glid.b(0.2f) : glid)
                        .a(dvh.thumbnail);
            } else {
                // init
                F requestCreator = picasso.a((m.getThumbUri()));
                // settings
                requestCreator
                        .a(MemoryPolicy.NO_STORE)
                        .c()
                        .a();

                if (!MyApplication.subsamplingEnabled) {
                    requestCreator.a(m.getTitle());
                }

                // apply
                requestCreator.a(dvh.thumbnail);
            }

            if (m.getMediaType() == 0) {
                dvh.videoBadge.setVisibility(View.VISIBLE);
            } else {
                dvh.videoBadge.setVisibility(View.INVISIBLE);
            }

            dvh.thumbnail.setOnClickListener(v -> {
                e_2.a().a(
                        new MediaEntry(dvh.g(), m, sourceKey)
                );
            });
        }

        if (i != selectedPosition) {
            dvh.spacer.setVisibility(View.GONE);
        } else {
            dvh.spacer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public DetailsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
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
