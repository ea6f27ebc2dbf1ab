package app.glide.fallback;

import com.obvevex.photos.data.model.MediaItem;

import d.d.a.h.a.h_2;

public class FallbackRequest {
    public long timestamp;
    public MediaItem item;
    public h_2 target;

    public FallbackRequest(long ms, MediaItem item, h_2 target)
    {
        this.timestamp = ms;
        this.item = item;
        this.target = target;
    }
}
