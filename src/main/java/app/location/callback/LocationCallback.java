/*
 * Receives the outcome of a location request for a media item: a location that may be null, a
 * permission denial, or an error.
 */
package app.location.callback;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.data.model.MediaItem;

public interface LocationCallback {
    void onLocation(MediaItem item, LatLng location);
    void onPermissionDenied();
    void onError(Exception e);
}
