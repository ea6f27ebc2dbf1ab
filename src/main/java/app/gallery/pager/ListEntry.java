package app.gallery.pager;

import com.obvevex.photos.data.model.MediaItem;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An entry of the sectioned list: either a group header or a media item.
 */
public class ListEntry {
    /**
     * `true` if the list entry indicates a header of an item group.<br/>
     * `false` if the list entry indicates an item of an item group.
     */
    public boolean header = false;

    public boolean loaded = false;

    public String title;
    public String key;
    public MediaItem item;
    public CopyOnWriteArrayList<MediaItem> children;

    public ListEntry(String title, String key, boolean header, MediaItem item, boolean loaded) {
        this.header = header;
        this.loaded = loaded;
        this.title = title;
        this.key = key;
        this.item = item;
    }

    public void expand() {
        if (!loaded) {
            children = new CopyOnWriteArrayList<MediaItem>() {{add(item);}};
            title = "";
            loaded = true;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ListEntry && obj.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return item != null ? item.hashCode() : title.hashCode();
    }

    @Override
    public String toString() {
        if (header) {
            return "<Header> " + title;
        } else {
            return item.toString();
        }
    }
}
