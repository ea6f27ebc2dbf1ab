/*
 * Receives the result of a location request, adds a usable position to the location history and
 * saves that history when it changes. Each callback method ends by calling done.signal(), whether
 * the result is a permission denial, an error, a missing position or a success.
 */
package app.photos.location;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.data.loader.provider.cloud_google_photos_group.google_photos_location_history.utils.LocationHistoryDataLists;
import com.obvevex.photos.data.model.MediaItem;

import app.location.takeout.LocationHistoryCache;
import app.location.takeout.LocationHistoryLoader;
import app.location.callback.LocationCallback;
import app.util.CalendarUtils;
import app.util.SignalLock;

import java.util.Calendar;

public final class LocationTrackerCallback implements LocationCallback {
    public final LocationHistoryDataLists history;
    public final String cacheKey;
    public final SignalLock done;

    public LocationTrackerCallback(LocationHistoryDataLists history, String cacheKey, SignalLock done) {
        this.history = history;
        this.cacheKey = cacheKey;
        this.done = done;
    }

    @Override
    public void onPermissionDenied() {
        Log.d("LocationTracker", "Permission denied");
        done.signal();
    }

    @Override
    public void onLocation(MediaItem item, LatLng latLng) {
        try {
            if (latLng != null) {
                Log.d("LocationTracker", String.format("Position: %s", latLng));
                Calendar time = CalendarUtils.now();
                // Stores longitude first, then latitude, separated by a space. A position at
                // latitude 48.5 and longitude 2.25 becomes "2.25 48.5".
                String value = String.format("%s %s", latLng.longitude, latLng.latitude);
                String msg;
                // addLocation reports through its boolean whether the entry was taken into
                // history. Only a true result writes the history back under cacheKey, which skips
                // needless cache writes.
                if (LocationHistoryLoader.addLocation(history, time.getTimeInMillis(), value)) {
                    Log.d("LocationTracker", "Saving modified cache");
                    LocationHistoryCache.save(cacheKey, history);
                    msg = "Done";
                } else {
                    msg = "Not added because not needed. We don't need to write the cache";
                }
                Log.d("LocationTracker", msg);
                done.signal();
            } else {
                Log.d("LocationTracker", "Unknown position");
                done.signal();
            }
        } catch (Exception e) {
            Log.d("LocationTracker", "Error:");
            e.printStackTrace();
            done.signal();
        }
    }

    @Override
    public void onError(Exception error) {
        Log.d("LocationTracker", "Error:");
        error.printStackTrace();
        done.signal();
    }
}
