/*
 * Wraps a thread-safe list of media items, built either from a single item or from an existing
 * list.
 */
package app.model;

import com.obvevex.photos.data.model.MediaItem;

import java.util.concurrent.CopyOnWriteArrayList;

public class ItemList {
  public final CopyOnWriteArrayList<MediaItem>
      items;

  public ItemList(MediaItem item) {
    // The double-brace initializer creates an anonymous subclass of CopyOnWriteArrayList that
    // holds just the given item.
    this.items = new CopyOnWriteArrayList<MediaItem>() {{
      add(item);
    }};
  }

  public ItemList(
      CopyOnWriteArrayList<MediaItem> items
  ) {
    // The given list is stored by reference, so changes made through either reference are seen by
    // both.
    this.items = items;
  }
}
