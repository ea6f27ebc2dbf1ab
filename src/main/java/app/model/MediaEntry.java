/*
 * Immutable triple that ties a media item to an integer position and a string key.
 */
package app.model;

import com.obvevex.photos.data.model.MediaItem;

public class MediaEntry {

  public final int index;
  public final MediaItem item;
  public final String key;

  public MediaEntry(int index, MediaItem item, String key) {
    this.index = index;
    this.item = item;
    this.key = key;
  }
}
