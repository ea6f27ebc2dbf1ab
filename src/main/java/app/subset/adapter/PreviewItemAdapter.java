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

import d.d.a.d.d.a.g_2;
import d.d.a.d.j_2;
import d.d.a.h.h_2;
import d.d.a.d_2;
import d.d.a.i_2;
import d.d.a.k_2;
import app.util.MediaItemTarget;
import d.q.a.F;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.CopyOnWriteArrayList;

public class PreviewItemAdapter extends ArrayAdapter<MediaItem> {

    
    public PreviewItemAdapter(Context context, CopyOnWriteArrayList<MediaItem> items) {
        super(context, 0, items);
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaItem mediaItem = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.subset_preview_item, parent, false);
        }
        if (mediaItem != null) {
            CircleImageView iv = convertView.findViewById(R.id.img_cir);
            Picasso picasso = mediaItem.getPicasso();
            if (picasso != null) {
                F creator = picasso.a(mediaItem.getThumbUri());
                creator.a(MemoryPolicy.NO_STORE);
                creator.c();
                creator.a();
                if (!MyApplication.IS_LOCAL_VERSION)
                    creator.a(mediaItem.getTitle());
                creator.a(iv);
            } else {
                k_2 requester = d_2.e(MyApplication.getAppContext());
                h_2 options = (h_2) new h_2().a(true);
                requester = requester.a(options.a(new j_2[]{new g_2()}));
                Uri thumbUri = mediaItem.getThumbUri();
                i_2<Drawable> builder = requester.a(MyApplication.IS_LOCAL_VERSION ? thumbUri : new MediaItemTarget(mediaItem, thumbUri, mediaItem.getTitle()));
                builder = MyApplication.IS_LOCAL_VERSION ? builder.b(0.2f) : builder;
                builder.a(iv);
            }
            TextView textView = convertView.findViewById(R.id.name_text);
            textView.setText(mediaItem.getName());
        }
        return convertView;
    }
    
}
