/*
 * Picasso target that draws a loaded bitmap into the icon of a Google Maps marker, using the views
 * of a MapsFragment.MarkerRenderer. When the cluster is non-null, the bitmap fills the cluster
 * view and the icon carries the count text, and otherwise it fills the single-item view. The
 * marker then gets the rendered icon and the stored tag.
 */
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

  public final String countText;
  public final Marker marker;
  public final MapsFragment.MarkerRenderer holder;
  public final String tag;
  public final Cluster cluster;

  public MarkerImageTarget(MapsFragment.MarkerRenderer holder, Cluster cluster, String countText, Marker marker, String tag) {
    this.holder = holder;
    this.cluster = cluster;
    this.countText = countText;
    this.marker = marker;
    this.tag = tag;
  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
    try {
      Bitmap viewBitmap;

      // Which image view and icon holder are used depends only on whether a cluster was given, not
      // on the count text.
      if (cluster != null) {
        holder.clusterImage.setImageBitmap(bitmap);
        viewBitmap = holder.clusterIconHolder.makeIcon(countText);
      }
      else {
        holder.itemImage.setImageBitmap(bitmap);
        viewBitmap = holder.itemIconHolder.makeIcon();
      }
      marker.setIcon(BitmapDescriptorFactory.fromBitmap(viewBitmap));
      // The tag is set after the icon, so if any step above throws, both the icon and the tag stay
      // unchanged.
      marker.setTag(tag);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onBitmapFailed(Exception e, Drawable errorDrawable) {
    e.printStackTrace();
  }

  /**
   * Nothing is drawn while loading, so the marker shows its current icon until the bitmap arrives.
   */
  @Override
  public void onPrepareLoad(Drawable placeHolderDrawable) {
  }
}
