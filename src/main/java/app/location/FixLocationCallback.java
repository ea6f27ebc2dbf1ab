/*
 * Reacts to a location lookup for a media item by writing a position onto it through
 * LocationFixer. A received location is applied directly with 0 as the last argument. A null
 * location or a denied permission instead asks LocationFixer.suggestLocation for a position, which
 * is applied with 1 when the suggestion is not null. Errors are only printed.
 */
package app.location;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.data.model.MediaItem;

import app.location.callback.LocationCallback;

public final class FixLocationCallback implements LocationCallback {

    public final Context context;
    public final String filePath;
    public final MediaItem item;

    public FixLocationCallback(Context context, String filePath, MediaItem item) {
        this.context = context;
        this.filePath = filePath;
        this.item = item;
    }

    @Override
    public void onLocation(MediaItem item, LatLng location) {
        if (location != null) {
            LocationFixer.applyLocation(context, item, location, 0);
        } else {
            // No current location: fall back to the position of a nearby tagged item
            try {
                // Exceptions thrown by suggestLocation are caught and printed rather than passed
                // on to the caller. A suggestion with a null position is ignored and leaves the
                // item unchanged.
                LocationFixer.suggestLocation(context, item.getName(), filePath, (sourceItem, targetItem, position) -> {
                    if(position != null)
                        LocationFixer.applyLocation(context, sourceItem, position, 1);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onPermissionDenied() {
        try {
            // No item arrives with this callback, so the name comes from the item given to the
            // constructor. The position is still written to the sourceItem that the suggestion
            // reports.
            LocationFixer.suggestLocation(context, item.getName(), filePath, (sourceItem, targetItem, position) -> {
                if(position != null)
                    LocationFixer.applyLocation(context, sourceItem, position, 1);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
