/*
 * Pairs a page tab with a media item, and refuses to be built when the tab reports itself
 * inactive.
 */
package app.model;

import app.data.sort.PageRegistry;

import com.obvevex.photos.data.model.MediaItem;

public class PageEntry {

  public final PageRegistry.Tab page;
  public final MediaItem item;

  public PageEntry(PageRegistry.Tab page, MediaItem item) {
    // A null page fails here with a NullPointerException rather than the inactive-page exception.
    if (page.isActive()) {
      this.page = page;
      this.item = item;
    } else {
      throw new UnsupportedOperationException(
          "Page is inactive");
    }
  }
}
