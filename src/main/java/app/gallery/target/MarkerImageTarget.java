package app.gallery.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obvevex.photos.main_pager.page_map.MapsFragment;
import com.squareup.picasso.Picasso;

import d.j.a.a.h.b.b_2;
import d.j.a.a.h.b.d_2;
import d.j.e.a.a.a_2;
import d.q.a.L;

public class MarkerImageTarget implements L {

  public final String markerId;
  public final d_2 marker;
  public final MapsFragment.MarkerRenderer holder;
  public final String tag;
  public final a_2 pagerAdapter;

  public MarkerImageTarget(MapsFragment.MarkerRenderer holder, a_2 pagerAdapter, String markerId, d_2 marker, String tag) {
    this.holder = holder;
    this.pagerAdapter = pagerAdapter;
    this.markerId = markerId;
    this.marker = marker;
    this.tag = tag;
  }

  @Override
  public void a(Bitmap bitmap, Picasso.LoadedFrom from) {
    try {
      Bitmap viewBitmap;

      if (pagerAdapter != null) {
        MapsFragment.MarkerRenderer.getPagerImage(holder).setImageBitmap(bitmap);
        viewBitmap = MapsFragment.MarkerRenderer.getPagerRenderer(holder).a(markerId);
      }
      else {
        MapsFragment.MarkerRenderer.getMarkerImage(holder).setImageBitmap(bitmap);
        viewBitmap = MapsFragment.MarkerRenderer.getMarkerRenderer(holder).a();
      }
      marker.a(b_2.a(viewBitmap));
      marker.a((Object) tag);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void a(Exception e, Drawable errorDrawable) {
    e.printStackTrace();
  }

  @Override
  public void a(Drawable placeHolderDrawable) {
  }
}
