/*
 * Fills each list row with a round thumbnail and the name of one MediaItem. The item decides the
 * loader: if it supplies a Picasso instance that is used; otherwise Glide loads through the
 * application context. Both paths keep the decoded thumbnail out of the memory cache and
 * center-crop it. Outside local mode both paths key their cache by the item title instead of the
 * URL: Picasso through stableKey, Glide through a MediaItemTarget wrapper.
 */
package app.subset.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import app.util.MediaItemTarget;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.CopyOnWriteArrayList;

public class PreviewItemAdapter extends ArrayAdapter<MediaItem> {

    
    public PreviewItemAdapter(Context context, CopyOnWriteArrayList<MediaItem> items) {
        // Resource id 0 is passed because getView always inflates its own row layout, so the
        // ArrayAdapter default view creation is never used.
        super(context, 0, items);
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaItem mediaItem = getItem(position);
        // A recycled row is reused as is; only a fresh row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.subset_preview_item, parent, false);
        }
        // For a null item the row keeps whatever image and name it showed before.
        if (mediaItem != null) {
            CircleImageView iv = convertView.findViewById(R.id.img_cir);
            Picasso picasso = mediaItem.getPicasso();
            if (picasso != null) {
                RequestCreator creator = picasso.load(mediaItem.getThumbUri());
                creator.memoryPolicy(MemoryPolicy.NO_STORE);
                // fit() sizes the decode to the image view, which defers loading until the view
                // has been measured.
                creator.fit();
                creator.centerCrop();
                // The title replaces the URL as the cache key, so the same item keeps its cache
                // entry even if its thumbnail URL changes.
                if (!MyApplication.isLocalDataProvider)
                    creator.stableKey(mediaItem.getTitle());
                creator.into(iv);
            } else {
                // Glide is bound to the application context rather than the row, so the request is
                // not tied to an activity lifecycle.
                RequestManager requester = Glide.with(MyApplication.getInstance());
                RequestOptions options = new RequestOptions().skipMemoryCache(true);
                requester = requester.applyDefaultRequestOptions(options.transform(new Transformation[]{new CenterCrop()}));
                Uri thumbUri = mediaItem.getThumbUri();
                // Local URIs load directly; other items are wrapped so Glide's cache key becomes
                // the title.
                RequestBuilder<Drawable> builder = requester.load(MyApplication.isLocalDataProvider ? thumbUri : new MediaItemTarget(mediaItem, thumbUri, mediaItem.getTitle()));
                // In local mode a preview at 20% of the full size is shown first.
                builder = MyApplication.isLocalDataProvider ? builder.thumbnail(0.2f) : builder;
                builder.into(iv);
            }
            TextView textView = convertView.findViewById(R.id.name_text);
            textView.setText(mediaItem.getName());
        }
        return convertView;
    }
    
}
