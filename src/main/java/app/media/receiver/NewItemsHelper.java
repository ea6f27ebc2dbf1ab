/*
 * Decides what to do when a new media file appears. onNewItem filters each event in order: a
 * 30-second throttle, the storage read permission, resolving the URI to a file, and a check for
 * paths already handled. It then passes the item to handleMissingLocation and finally calls
 * LocationTracker.trackLocation. handleMissingLocation refreshes the main screen when possible,
 * then checks whether a photo taken today lacks GPS data and hands it to MissingLocationHandler.
 * Two static fields, the throttle flag and the handled-hash list, carry state across calls.
 */
package app.media.receiver;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import app.main.MainActivity;
import app.photos.location.LocationTracker;
import photos.exif.ExifReader;
import app.util.CalendarUtils;
import app.util.FileResolver;
import app.util.GpsChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class NewItemsHelper {


    // Path hashes of items that were already handled, so each item is handled only once
    public static ArrayList<Integer> handledHashes = new ArrayList<>();

    /**
     * Set by onNewItem and cleared by its timer thread 30 seconds later. It is volatile so that
     * the reset on that thread is seen by later callers.
     */
    public static volatile boolean throttleLocked = false;

    /**
     * MainActivity.instance must be non-null when this is called, and handleMissingLocation checks
     * that first. The refresh itself runs on the UI thread.
     */
    public static void refreshViews() {
        MainActivity.instance.runOnUiThread(() -> MainActivity.instance.refreshContent(false));
    }

    /**
     * Any exception thrown during handling is caught and printed, so a failure never reaches the
     * caller.
     */
    public static void onNewItem(final Context context, final Uri uri) {
        try {
            Log.d("NewItemsHelper", String.format("File URI: %s", uri));

            // Events that arrive while locked are dropped, not queued. For example, photos at 0 s
            // and 31 s are handled, but one at 10 s is lost. The lock is taken before the
            // permission and file checks, so even a rejected event starts a 30-second window.
            if (throttleLocked) {
                Log.d("NewItemsHelper", "Skipping too fast events...");
                return;
            } else {
                Log.d("NewItemsHelper", "Locked");
                throttleLocked = true;
                Log.d("NewItemsHelper", String.format("For %s seconds...", 30));
                new Thread(() -> {
                    try {
                        Thread.sleep(30000);
                    } catch (InterruptedException ignored) {
                        ignored.printStackTrace();
                    }
                    throttleLocked = false;
                    Log.d("NewItemsHelper", "Unlocked");
                }).start();
            }

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.d("NewItemsHelper", "Permission denied!");
                return;
            }

            File file = FileResolver.resolveFile(context, uri);
            if (file == null) {
                Log.d("NewItemsHelper", "File not found!");
                return;
            }

            String path = file.getAbsolutePath();

            // Items are matched by the String hash of the absolute path, so two different paths
            // with equal hashes count as the same item.
            int hashCode = path.hashCode();
            if (handledHashes.contains(hashCode)) {
                Log.d("NewItemsHelper", "Skipping same item...");
                return;
            } else handledHashes.add(hashCode);

            handleMissingLocation(context, uri, path);

            // This runs for every item that passes the checks above, whatever
            // handleMissingLocation decided.
            LocationTracker.trackLocation(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static void handleMissingLocation(final Context context, final Uri uri, final String path) {
        // The views are refreshed only when the app uses local data and MainActivity is running. A
        // failed refresh is printed and does not stop the location check.
        if (MyApplication.isLocalDataProvider) {
            try {
                if (MainActivity.instance != null) {
                    Log.d("NewItemsHelper", "Refreshing views...");
                    refreshViews();
                } else Log.d("NewItemsHelper", "Refresh views skipped because MainActivity is not running");
            } catch (Exception ignored) {ignored.printStackTrace();}
        } else Log.d("NewItemsHelper", "Refresh views skipped because non local storage version");

        Log.d("NewItemsHelper", "Handling missing location notification...");

        // Check if we need to geotag this photo
        Log.d("NewItemsHelper", "Checking if GPS Information are missing");

        try {
            String message;
            MediaItem item = MediaItem.fromUri(context, uri);
            // The item must pass each test in turn: it can hold EXIF data, it was taken today, and
            // it has no stored location. Only then is the GPS state consulted.
            if (item.canStoreExif()) {
                Log.d("NewItemsHelper", "New item seems to be able to store EXIF information");
                Calendar itemDateTaken = ExifReader.readDateTaken(context, item);
                // A missing date counts as today. A photo dated yesterday fails the same-day test
                // and is logged as too old.
                if (itemDateTaken == null || CalendarUtils.isSameDay(itemDateTaken, Calendar.getInstance())) {
                    Log.d("NewItemsHelper", "New item seems to be got taken today");
                    if (ExifReader.readGeoLocation(context, item) == null) {
                        Log.d("NewItemsHelper", "But the GPS Information are empty!");

                        // The result has three values. Null means GPS state cannot be determined,
                        // true sends the item to the auto-fix path, and false posts the settings
                        // notification.
                        Boolean gpsState = GpsChecker.isGpsEnabled(context);
                        if (gpsState == null) {
                            message = "Device doesn't seem to be able to determine GPS data!";
                        } else {
                            Log.d("NewItemsHelper", "Device seems to be able to determine GPS data");
                            if (gpsState) {
                                Log.d("NewItemsHelper", "And GPS is enabled!");
                                // The early returns skip the summary log, which covers only the
                                // branches that did not dispatch.
                                MissingLocationHandler.handleUntaggedItem(context, item, uri, path);
                                return;
                            } else {
                                Log.d("NewItemsHelper", "I see, GPS is disabled");
                                MissingLocationHandler.showMissingLocationNotification(context);
                                return;
                            }
                        }
                    } else {
                        message = "Ok, GPS Information found";
                    }
                } else {
                    message = "New item is too old. Skipping";
                }
            } else {
                message = "New item doesn't seem to be able to store EXIF information";
            }
            Log.d("NewItemsHelper", message);

        } catch (Exception ex) { ex.printStackTrace(); }
    }


}
