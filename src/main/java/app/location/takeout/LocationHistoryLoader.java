/*
 * Helpers for location history taken from an exported ZIP: finding the newest takeout-*.zip in a
 * folder, locating its KML entry, reading that entry's time, and appending points to the parallel
 * timestamp and location lists under spacing rules. findKmlEntry leaves the archive open inside
 * the returned KmlSource, so the caller owns closing it, as getLatestTakeoutTime does.
 */
package app.location.takeout;

import android.util.Log;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.loader.provider.cloud_google_photos_group.google_photos_location_history.utils.LocationHistoryDataLists;

import app.util.CalendarUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LocationHistoryLoader {
    /**
     * Both limits are read from resources when the class is first loaded, so the application
     * instance must already exist by then.
     */
    public static int minSeconds = MyApplication.getInstance().getResources().getInteger(R.integer.seconds_for_location_history_and_tracking_min_limit);
    public static int maxSeconds = MyApplication.getInstance().getResources().getInteger(R.integer.seconds_for_location_history_and_tracking_max_limit);

    public static KmlSource findKmlEntry(File zipFile) throws Exception {
        ZipFile zf = new ZipFile(zipFile);
        ZipEntry entry = zf.getEntry("Takeout/Location History/Location History.kml");

        if (entry != null) {
            Log.d("LocationHistoryDL", String.format("Default KML file found (%s)", "Takeout/Location History/Location History.kml"));
            return new KmlSource(entry, zf);
        }

        Enumeration<? extends ZipEntry> entries = zf.entries();
        while (entries.hasMoreElements()) {
            entry = entries.nextElement();
            String name = entry.getName();
            // The first entry in archive order whose name ends with .kml wins, even if several
            // exist.
            if (name != null && name.endsWith(".kml")) {
                Log.d("LocationHistoryDL", String.format("KML file found with name/path %s", name));
                return new KmlSource(entry, zf);
            }
        }

        // The archive is closed only on this failure path; on success it stays open for the
        // caller.
        zf.close();
        throw new Exception("No *.kml files found in ZIP archive. Please make sure you selected the KML format during the export/download");
    }

    public static File findLatestTakeoutZip(String zipFolder) throws FileNotFoundException  {
        File dir = new File(zipFolder);
        // listFiles returns null when the folder does not exist or cannot be read, which is
        // handled below like an empty match.
        File[] files = dir.listFiles((dir1, name) -> name.startsWith("takeout-") && name.endsWith(".zip"));
        if (files == null || files.length == 0) {
            throw new FileNotFoundException(String.format("No ZIP files with pattern %s*%s found in directory %s", "takeout-", ".zip", zipFolder));
        }
        // File sorts by path string, so the last element is the lexicographically greatest name,
        // e.g. takeout-b.zip after takeout-a.zip.
        Arrays.sort(files);
        return files[files.length - 1];
    }

    public static void logLatestEntries(LocationHistoryDataLists locationHistoryDataLists, int max) {
        Log.d("LocationHistoryDataL", "Latest entries:");
        try {
            int nrOfItems = locationHistoryDataLists.timestampSortedList.size();
            // Starts max entries before the end, e.g. 25 entries with max 10 logs indices 15 to
            // 24, while 4 entries logs all four.
            for (int i = Math.max(0, nrOfItems - max); i < locationHistoryDataLists.timestampSortedList.size(); i++) {
                String item = locationHistoryDataLists.getPairAsString(i);
                Log.d("LocationHistoryDataL", item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to both lists together so index i matches across them; returns whether the point was
     * added. The first point always goes in.
     */
    public static boolean addLocation(LocationHistoryDataLists locationHistoryDataLists, long timestampSeconds, String latLng) {
        if (locationHistoryDataLists.locationSortedList.size() == 0) {
            locationHistoryDataLists.locationSortedList.add(latLng);
            locationHistoryDataLists.timestampSortedList.add(timestampSeconds);
            Log.d("LocationHistoryDL", "Added because list was empty");
            return true;
        }

        long lastTimestamp = locationHistoryDataLists.timestampSortedList.get(locationHistoryDataLists.timestampSortedList.size() - 1);
        // The gap is whatever CalendarUtils.secondsBetween reports between the last stored
        // timestamp and the new one.
        long seconds = CalendarUtils.secondsBetween(CalendarUtils.fromMillis(lastTimestamp).getTimeInMillis(), timestampSeconds);

        // With limits of, say, 60 and 600, a gap of 30 is dropped, 900 is added, and 120 is added
        // only if latLng differs from the last stored string.
        if (seconds < minSeconds) {
            Log.d("LocationHistoryDL", String.format("Not added because seconds (%s) below limit (%s)", seconds, minSeconds));
            return false;
        } else if (seconds > maxSeconds) {
            locationHistoryDataLists.locationSortedList.add(latLng);
            locationHistoryDataLists.timestampSortedList.add(timestampSeconds);
            Log.d("LocationHistoryDL", String.format("Added because seconds (%s) above limit (%s)", seconds, maxSeconds));
            return true;
        } else {
            String lastLatLng = locationHistoryDataLists.locationSortedList.get(locationHistoryDataLists.locationSortedList.size() - 1);
            if (lastLatLng.equals(latLng)) {
                Log.d("LocationHistoryDL", "Not added (probably same position)");
                return false;
            } else {
                locationHistoryDataLists.locationSortedList.add(latLng);
                locationHistoryDataLists.timestampSortedList.add(timestampSeconds);
                Log.d("LocationHistoryDL", "Added because location changed");
                return true;
            }
        }
    }

    public static String getLatestTakeoutTime(String zipFolder) throws Exception  {
        File zipFile =  findLatestTakeoutZip(zipFolder);
        Log.d("LocationHistoryDL", String.format("Using file %s...", zipFile));
        KmlSource kmlSource = findKmlEntry(zipFile);
        // ZipEntry.getTime gives the entry's modification time in epoch milliseconds, or -1 if the
        // archive records none.
        long timeMillis = kmlSource.entry.getTime();
        kmlSource.zipFile.close();
        return String.valueOf(timeMillis);
    }
}
