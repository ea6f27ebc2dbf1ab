package app.gallery.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obvevex.photos.main_pager.page_map.MapsFragment;

import d.d.a.h.a.f_2;
import d.d.a.h.b.b_2;
import d.j.a.a.h.b.d_2;
import d.j.e.a.a.a_2;

public class DrawableTarget extends f_2<Drawable> {

  public final String markerId;
  public final d_2 marker;
  public final MapsFragment.MarkerRenderer holder;
  public final String tag;
  public final a_2 pagerAdapter;

  public DrawableTarget(MapsFragment.MarkerRenderer holder, a_2 pagerAdapter, String markerId, d_2 marker, String tag) {
    this.holder = holder;
    this.pagerAdapter = pagerAdapter;
    this.markerId = markerId;
    this.marker = marker;
    this.tag = tag;
  }

  @Override
  public void a(Drawable resource, b_2<? super Drawable> transition) {
    try {
      Bitmap viewBitmap;

      if (pagerAdapter != null) {
        MapsFragment.MarkerRenderer.getPagerImage(holder).setImageDrawable(resource);
        viewBitmap = MapsFragment.MarkerRenderer.getPagerRenderer(holder).a(markerId);
      }
      else {
        MapsFragment.MarkerRenderer.getMarkerImage(holder).setImageDrawable(resource);
        viewBitmap = MapsFragment.MarkerRenderer.getMarkerRenderer(holder).a();
      }
      marker.a(d.j.a.a.h.b.b_2.a(viewBitmap));
      marker.a((Object) tag);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
