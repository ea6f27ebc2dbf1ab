package app.util;

import android.net.Uri;

import com.obvevex.photos.data.model.MediaItem;

import d.d.a.d.c.l_2;

public class MediaItemTarget extends l_2 {


    public String title;
    public MediaItem mediaItem;

    public MediaItemTarget(MediaItem mediaItem, Uri imageUrl, String title) {
        super(imageUrl.toString());
        this.mediaItem = mediaItem;
        this.title = title;
    }

    // The title is used as the cache key instead of the URL.
    @Override
    public String a() {
        return title;
    }
}
