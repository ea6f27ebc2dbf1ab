/*
 * Glide target that turns a loaded image into the icon of a Google Maps marker, using the views of
 * a MapsFragment.MarkerRenderer. A non-null cluster means the image goes into the renderer's
 * cluster view and the icon is drawn with the count text, and otherwise the single-item view is
 * used. All fields are fixed when the target is built.
 */
package app.gallery.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obvevex.photos.main_pager.page_map.MapsFragment;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;

public class DrawableTarget extends SimpleTarget<Drawable> {

  public final String countText;
  public final Marker marker;
  public final MapsFragment.MarkerRenderer holder;
  public final String tag;
  public final Cluster cluster;

  public DrawableTarget(MapsFragment.MarkerRenderer holder, Cluster cluster, String countText, Marker marker, String tag) {
    this.holder = holder;
    this.cluster = cluster;
    this.countText = countText;
    this.marker = marker;
    this.tag = tag;
  }

  @Override
  public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
    try {
      Bitmap viewBitmap;

      // The icon is taken from a holder only after the drawable is placed in that holder's image
      // view, so it includes the new image.
      if (cluster != null) {
        holder.clusterImage.setImageDrawable(resource);
        viewBitmap = holder.clusterIconHolder.makeIcon(countText);
      }
      else {
        holder.itemImage.setImageDrawable(resource);
        viewBitmap = holder.itemIconHolder.makeIcon();
      }
      marker.setIcon(BitmapDescriptorFactory.fromBitmap(viewBitmap));
      // The tag is set only after the new icon, so a failed render leaves both icon and tag as
      // they were.
      marker.setTag(tag);
    } catch (Exception e) {
      // Errors are printed and not rethrown, so the marker keeps its previous icon.
      e.printStackTrace();
    }
  }
}
