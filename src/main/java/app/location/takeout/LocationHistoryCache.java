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

public class LocationHistoryCache {
    public static LocationHistoryDataLists cachedLists;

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
                kryo.setRegistrationRequired(false);
                Output output = new Output(new FileOutputStream(new File(storageDir, cacheFileName(userId))));
                kryo.writeObject(output, locationHistoryDataLists);
                output.close();
                Log.d("LocationHistoryCH", "Done");
                cachedLists = locationHistoryDataLists;
            } catch (Exception e) {
                Log.d("LocationHistoryCH", "Error");
                e.printStackTrace();
            }
        }
    }

    public static LocationHistoryDataLists restore(String userId) {
        synchronized (MyApplication.getInstance()) {
            if (cachedLists != null) {
                return cachedLists;
            }

            try {
                File storageDir = MyApplication.getInstance().getCacheDir();
                Log.d("LocationHistoryCH", "Restoring...");
                Kryo kryo = new Kryo();
                kryo.setRegistrationRequired(false);
                Input input = new Input(new FileInputStream(new File(storageDir, cacheFileName(userId))));
                LocationHistoryDataLists result = kryo.readObject(input, LocationHistoryDataLists.class);
                result.fromCache = true;
                input.close();
                Log.d("LocationHistoryCH", "Done");
                LocationHistoryLoader.logLatestEntries(result, 10);
                cachedLists = result;
                return result;
            } catch (FileNotFoundException noSavedLocationHistoryFound) {
            } catch (Exception e) {
                Log.d("LocationHistoryCH", "Error");
                e.printStackTrace();
            }
            return null;
        }
    }
}
