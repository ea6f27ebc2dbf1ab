/*
 * Runs one location-tracking pass at a time. It reads a folder path preference, derives a key from
 * the latest takeout in that folder, and restores cached location history under that key. When
 * history is found, it requests the last known location and waits for the callback. A static flag
 * rejects overlapping calls.
 */
package app.photos.location;

import android.content.Context;
import android.util.Log;

import com.obvevex.photos.data.loader.provider.cloud_google_photos_group.google_photos_location_history.utils.LocationHistoryDataLists;

import app.location.takeout.LocationHistoryCache;
import app.location.takeout.LocationHistoryLoader;
import app.location.LocationFixer;
import app.prefs.PreferenceStore;
import app.util.SignalLock;

public class LocationTracker {
    public static volatile boolean running = false;

    public static void trackLocation(Context context) {
        // The check and set happen under the class lock, so two callers cannot both see false and
        // run at once.
        synchronized (LocationTracker.class) {
            if (running) {
                Log.d("LocationTrackingWorker", "Skipped because other process is still running");
                return;
            }
            running = true;
        }
        try {
            Log.d("LocationTracker", "Loading location folder path");
            String folderPath = (String) PreferenceStore.getPreference(context, "pref__bacground_google_photos_location_history_path_to_folder");
            // A null or empty path skips the whole pass.
            if (folderPath != null && !folderPath.isEmpty()) {
                Log.d("LocationTracker", "Loading location history file from cache");
                String key = LocationHistoryLoader.getLatestTakeoutTime(folderPath);
                Log.d("LocationTracker", String.format("Key: %s", key));
                LocationHistoryDataLists locations = LocationHistoryCache.restore(key);
                // Without restored history, no location is requested.
                if (locations == null) {
                    Log.d("LocationTracker", "No cache found");
                } else {
                    Log.d("LocationTracker", "Getting last known position...");
                    SignalLock done = new SignalLock();
                    // The lock is handed to the callback so it can release the wait below.
                    LocationFixer.fetchLastLocation(context, null, new LocationTrackerCallback(locations, key, done));
                    // Blocks until the callback reports back
                    done.awaitSignal();
                }
            } else {
                Log.d("LocationTracker", "No folder found");
            }
        } catch (Exception e) {
            // Failures are only printed; the flag is still cleared below.
            e.printStackTrace();
        } finally {
            // Only a caller that set the flag reaches here, because the early return above happens
            // before the try block.
            running = false;
        }
    }
}
