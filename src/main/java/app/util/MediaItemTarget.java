package app.util;

import android.net.Uri;

import com.obvevex.photos.data.model.MediaItem;

import com.bumptech.glide.load.model.GlideUrl;

public class MediaItemTarget extends GlideUrl {


    public String title;
    public MediaItem mediaItem;

    public MediaItemTarget(MediaItem mediaItem, Uri imageUrl, String title) {
        super(imageUrl.toString());
        this.mediaItem = mediaItem;
        this.title = title;
    }

    // The title is used as the cache key instead of the URL.
    @Override
    public String getCacheKey() {
        return title;
    }
}
