/*
 * Delivers a suggested location, which may be null, together with source and target media items.
 */
package app.location.callback;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.data.model.MediaItem;

public interface SuggestionCallback {
    void onSuggestion(MediaItem sourceItem, MediaItem targetItem, LatLng location);
}
