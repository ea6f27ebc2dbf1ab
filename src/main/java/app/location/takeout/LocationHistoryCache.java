/*
 * Persists a LocationHistoryDataLists to the app cache directory with Kryo and keeps the last
 * saved or restored copy in static fields keyed by user id. save and restore both lock the
 * application instance, so they never run at the same time. restore answers from memory when the
 * id matches and otherwise reads that user's file.
 */
package app.location.takeout;

import android.util.Log;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.loader.provider.cloud_google_photos_group.google_photos_location_history.utils.LocationHistoryDataLists;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Objects;

public class LocationHistoryCache {
    public static LocationHistoryDataLists cachedLists;
    public static String cachedUserId;

    /**
     * A null id maps to one shared file name; an id such as abc gives
     * locationHistoryDataLists.abc.dump.
     */
    public static String cacheFileName(String userId) {
        if (userId != null) {
            return String.format("locationHistoryDataLists.%s.dump", userId);
        } else {
            return "locationHistoryDataLists.dump";
        }
    }

    public static void save(String userId, LocationHistoryDataLists locationHistoryDataLists) {
        synchronized (MyApplication.getInstance()) {
            try {
                File storageDir = MyApplication.getInstance().getCacheDir();
                Log.d("LocationHistoryCH", "Saving...");
                Kryo kryo = new Kryo();
                // Without required registration Kryo writes class names into the stream, so the
                // reader needs no matching registration list.
                kryo.setRegistrationRequired(false);
                try (Output output = new Output(new FileOutputStream(new File(storageDir, cacheFileName(userId))))) {
                    kryo.writeObject(output, locationHistoryDataLists);
                }
                Log.d("LocationHistoryCH", "Done");
                // The in-memory copy is updated only after the write finished; on failure it keeps
                // its previous value.
                cachedLists = locationHistoryDataLists;
                cachedUserId = userId;
            } catch (Exception e) {
                Log.d("LocationHistoryCH", "Error");
                e.printStackTrace();
            }
        }
    }

    public static LocationHistoryDataLists restore(String userId) {
        synchronized (MyApplication.getInstance()) {
            // Objects.equals lets a null id match a null cached id. A hit returns the shared
            // instance itself, with fromCache as it was when stored.
            if (cachedLists != null && Objects.equals(cachedUserId, userId)) {
                return cachedLists;
            }

            try {
                File storageDir = MyApplication.getInstance().getCacheDir();
                Log.d("LocationHistoryCH", "Restoring...");
                Kryo kryo = new Kryo();
                kryo.setRegistrationRequired(false);
                LocationHistoryDataLists result;
                try (Input input = new Input(new FileInputStream(new File(storageDir, cacheFileName(userId))))) {
                    result = kryo.readObject(input, LocationHistoryDataLists.class);
                }
                // Marks the result as read from disk; objects held after save are not marked.
                result.fromCache = true;
                Log.d("LocationHistoryCH", "Done");
                LocationHistoryLoader.logLatestEntries(result, 10);
                cachedLists = result;
                cachedUserId = userId;
                return result;
            } catch (FileNotFoundException noSavedLocationHistoryFound) {
            } catch (Exception e) {
                Log.d("LocationHistoryCH", "Error");
                e.printStackTrace();
            }
            // Reached when no file exists for this id (silently) or when reading failed (logged).
            return null;
        }
    }
}
