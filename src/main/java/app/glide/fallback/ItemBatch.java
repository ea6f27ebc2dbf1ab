/*
 * Holds a list of media items with a changed flag; the copy-on-write list can be read while other
 * threads modify it.
 */
package app.glide.fallback;

import com.obvevex.photos.data.model.MediaItem;

import java.util.concurrent.CopyOnWriteArrayList;

public class ItemBatch {
    public Boolean changed;

    // The items
    public CopyOnWriteArrayList<MediaItem> items;

    public ItemBatch(Boolean changed, CopyOnWriteArrayList<MediaItem> items)
    {
        this.changed = changed;
        this.items = items;
    }
}
