package app.gallery.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obvevex.photos.main_pager.page_map.MapsFragment;
import com.squareup.picasso.Picasso;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.squareup.picasso.Target;

public class MarkerImageTarget implements Target {

  public final String markerId;
  public final Marker marker;
  public final MapsFragment.MarkerRenderer holder;
  public final String tag;
  public final Cluster pagerAdapter;

  public MarkerImageTarget(MapsFragment.MarkerRenderer holder, Cluster pagerAdapter, String markerId, Marker marker, String tag) {
    this.holder = holder;
    this.pagerAdapter = pagerAdapter;
    this.markerId = markerId;
    this.marker = marker;
    this.tag = tag;
  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
    try {
      Bitmap viewBitmap;

      if (pagerAdapter != null) {
        holder.clusterImage.setImageBitmap(bitmap);
        viewBitmap = holder.clusterIconHolder.makeIcon(markerId);
      }
      else {
        holder.itemImage.setImageBitmap(bitmap);
        viewBitmap = holder.itemIconHolder.makeIcon();
      }
      marker.setIcon(BitmapDescriptorFactory.fromBitmap(viewBitmap));
      marker.setTag((Object) tag);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onBitmapFailed(Exception e, Drawable errorDrawable) {
    e.printStackTrace();
  }

  @Override
  public void onPrepareLoad(Drawable placeHolderDrawable) {
  }
}
