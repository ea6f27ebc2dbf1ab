package app.glide.fallback;

import com.obvevex.photos.data.model.MediaItem;

import java.util.concurrent.CopyOnWriteArrayList;

public class ItemBatch {
    public Boolean complete;

    // The items
    public CopyOnWriteArrayList<MediaItem> items;

    public ItemBatch(Boolean complete, CopyOnWriteArrayList<MediaItem> items)
    {
        this.complete = complete;
        this.items = items;
    }
}
