/*
 * Holds one queued fallback load: the media item, the Glide target to fill, and the millisecond
 * timestamp the collector measures its batch delay from.
 */
package app.glide.fallback;

import com.obvevex.photos.data.model.MediaItem;

import com.bumptech.glide.request.target.Target;

public class FallbackRequest {
    public long timestamp;
    public MediaItem item;
    public Target target;

    public FallbackRequest(long ms, MediaItem item, Target target)
    {
        this.timestamp = ms;
        this.item = item;
        this.target = target;
    }
}
