/*
 * Writes a GPS position into a media item's EXIF data, taking the position either from the
 * device's last known fix or from a nearby item in PageRegistry.allItems that already has one.
 * fixLocation first tries fixLocationByName, which finds the item by name (or builds one from the
 * file path) and passes it to fetchLastLocation, whose result goes to a FixLocationCallback. If
 * that path throws synchronously, it falls back to suggestLocation, and any suggested position
 * goes through applyLocation. applyLocation posts a DataChangedEventCopy after a successful EXIF
 * write.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.data.model.MediaItem;

import androidx.core.content.ContextCompat;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import app.main.MainActivity;
import app.exif.ExifEditor;
import app.model.event.DataChangedEventCopy;
import app.data.sort.PageRegistry;
import app.location.callback.LocationCallback;
import app.location.callback.SuggestionCallback;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class LocationFixer {

    /**
     * Any exception from the EXIF write or the post is caught and dropped, so the event is posted
     * only when changePosition returns normally and callers get no failure signal.
     */
    public static void applyLocation(Context context, MediaItem item, LatLng location, int locationOriginCode) {
        Log.d("LEVLOG", String.format("Fixing MediaItem %s: %s", item, location));
        try {
            ExifEditor.changePosition(context, item, location);
            // The post runs on MainActivity's UI thread, and only the last of the six event flags
            // is true.
            MainActivity.instance.runOnUiThread(() -> EventBus.getDefault().post(
                new DataChangedEventCopy(
                    false,
                    false,
                    false,
                    false,
                    false,
                    true
                )
            ));
        } catch (Exception e) {
        }
    }

    public static void fetchLastLocation(Context context, MediaItem item, LocationCallback callback) {
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        try {
            // Either fine or coarse permission is enough; without both, getLastLocation is never
            // called and onPermissionDenied fires instead.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener((com.google.android.gms.tasks.OnSuccessListener<Location>) location -> {
                    Log.d("LocationFixer", String.format("Last known location: %s", location));
                    // With no cached fix the Location is null, so onLocation receives a null
                    // LatLng and callbacks must accept null.
                    final LatLng result = location != null
                        ? new LatLng(location.getLatitude(), location.getLongitude())
                        : null;
                    // This runs later, when the task succeeds, so fetchLastLocation returns before
                    // any callback fires; task failures go to onError.
                    callback.onLocation(item, result);
                }).addOnFailureListener(callback::onError);
            } else {
                Log.d("LocationFixer", "Permission denied!");
                callback.onPermissionDenied();
            }
        } catch (ClassCastException exception) {
            callback.onError(exception);
        }
    }

    public static void fixLocation(Context context, MediaItem item, String filePath) {
        try {
            // Only exceptions thrown before the asynchronous request starts reach the fallback; a
            // denied permission, a null location or a failed task is left to the callback.
            LocationFixer.fixLocationByName(context, item.getName(), filePath, new FixLocationCallback(context, filePath, item));
        } catch (Exception ignored) {
            try {
                // The suggestion is written only when a position exists, with origin code 1.
                LocationFixer.suggestLocation(context, item.getName(), filePath, (sourceItem, targetItem, position) -> {
                    if(position != null)
                        LocationFixer.applyLocation(context, sourceItem, position, 1);
                });
            } catch (Exception ignored2) {
            }
        }
    }

    public static void fixLocationByName(Context context, String name, String filePath, LocationCallback callback) throws Exception {
        Log.d("LEVLOG", "Getting last known position...");
        CopyOnWriteArrayList<MediaItem> allItems = PageRegistry.allItems;
        Integer currentIndex = null;
        // The first name match wins, so duplicate names resolve to the lowest index.
        for (int i = 0; i < allItems.size(); i++) {
            if(allItems.get(i).getName().equals(name)) {
                Log.d("LEVLOG", String.format("Item found in list at index %s", i));
                currentIndex = i;
                break;
            }
        }
        // Items not in the shared list are built from the file's URI.
        MediaItem item = currentIndex != null ? allItems.get(currentIndex) : MediaItem.fromUri(context, Uri.fromFile(new File(filePath)));
        fetchLastLocation(context, item, callback);
    }

    public static void suggestLocation(Context context, String name, String filePath, SuggestionCallback callback) throws Exception {
        Log.d("LEVLOG", String.format("Getting suggested location for media item with name %s...", name));
        CopyOnWriteArrayList<MediaItem> allItems = PageRegistry.allItems;
        Integer currentIndex = null;
        for (int i = 0; i < allItems.size(); i++) {
            if(allItems.get(i).getName().equals(name)) {
                Log.d("LEVLOG", String.format("Item found in list at index %s", i));
                currentIndex = i;
                break;
            }
        }
        MediaItem mediaItem = null;
        if(currentIndex != null)
            mediaItem = allItems.get(currentIndex);
        else {
            final Uri uri = Uri.fromFile(new File(filePath));
            mediaItem = MediaItem.fromUri(context, uri);
        }

        // The scan starts at the item's own index, or at 0 when it isn't in the list. Example:
        // item at index 3 and untagged items 3 and 4, with item 5 tagged, gives item 5's position.
        int i = currentIndex != null ? currentIndex : 0;
        Log.d("LEVLOG", String.format("Looping over list beginning with index %s and trying to get position from previous items...", i));

        // Only the item itself and later indices are checked, never earlier ones.
        for (; i < allItems.size(); i++) {
            MediaItem lastTaggedItem = allItems.get(i);
            LatLng position = lastTaggedItem.getPosition();
            if(position != null) {
                Log.d("LEVLOG", String.format("Found next tagged item at index %s", i));
                Log.d("LEVLOG", String.format("Location: %s", position));
                callback.onSuggestion(mediaItem, lastTaggedItem, position);
                return;
            }
        }
        // When nothing is found the callback is not called at all.
        Log.d("LEVLOG", "No photo with position found...");
    }
}
