package app.util;

import android.net.Uri;

/**
 * The links of one cloud item: its full-size image and its thumbnail.
 */
public class MediaPage {
    public final Uri uri;
    public final Uri thumbUri;

    public MediaPage(Uri uri, Uri thumbUri) {
        this.uri = uri;
        this.thumbUri = thumbUri;
    }
}
