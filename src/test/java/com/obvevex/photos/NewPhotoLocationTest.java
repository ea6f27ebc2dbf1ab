/*
 * Checks how new photos get a missing GPS position, whether they arrive through a job on a content
 * trigger, a new-picture broadcast or a folder observer, and how location tracking extends the
 * saved location history. A fake MediaStore provider, registered under the media authority, maps
 * content URIs to temp files, so the app can read and rewrite a photo's EXIF. Setup resets the
 * app's static state, grants storage and fine location permissions, turns the auto-fix preference
 * on and enables GPS; each test then sets a last known location, disables GPS or revokes location.
 * Results are read back from the EXIF GPS tags, polling with BackgroundProcsTest.await while the
 * work runs off the test thread.
 */
package com.obvevex.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.background_jobs.location_tracking.LocationTrackingWorker;
import com.obvevex.photos.background_jobs.new_photos_trigger.receiver.MediaContentJob;
import com.obvevex.photos.background_jobs.new_photos_trigger.receiver.NewPictureEventBroadcastReceiver;
import com.obvevex.photos.data.loader.provider.cloud_google_photos_group.google_photos_location_history.utils.LocationHistoryDataLists;

import app.cache.db.CacheDatabase;
import app.data.sort.PageRegistry;
import app.location.takeout.LocationHistoryCache;
import app.location.takeout.LocationHistoryLoader;
import app.main.MainActivity;
import app.media.receiver.NewItemsHelper;
import app.photos.location.LocationTracker;
import app.prefs.PreferenceStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** New photos from the three triggers, their missing location, and the location history kept alongside. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class NewPhotoLocationTest {

    /** The device's MediaStore for the test: content://media/external/images/media/N is the N-th photo added. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates and the tests' add calls share
         * one list; nothing here clears it, so numbers keep growing across tests in the same JVM.
         */
        static final List<File> files = new ArrayList<>();

        /**
         * The id is the list size after adding, so the first photo gets 1, the second 2, and so
         * on.
         */
        static Uri add(File file) {
            files.add(file);
            return Uri.parse("content://media/external/images/media/" + files.size());
        }

        File file(Uri uri) {
            // Subtracts 1 to get back to the list index; a non-numeric last segment throws
            // NumberFormatException, and an unknown number throws IndexOutOfBoundsException.
            return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Insert, delete and update change nothing and report no rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one row with just the DATA column, the file path, whatever
            // projection, selection or order is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{file(uri).getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the real file in the requested mode, so writes made through the descriptor
            // land in the temp file the test reads back.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** A phone whose camera folder exists before the app starts. */
    public static class PhoneWithCameraFolder extends MyApplication {
        @Override
        public void onCreate() {
            // Created before super.onCreate so the folder exists while the application starts up;
            // the camera test then waits for two observers.
            new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
            super.onCreate();
        }
    }

    /** Location access that the system may revoke: then the last known location fails. */
    @Implements(LocationManager.class)
    public static class RevocableLocation extends ShadowLocationManager {
        /**
         * Static because Robolectric creates the shadow itself; the tracking test flips it between
         * runs.
         */
        static boolean revoked;

        @Implementation
        protected Location getLastKnownLocation(String provider) {
            // When revoked, the call throws; otherwise it behaves like the normal shadow.
            if (revoked) throw new SecurityException("location access revoked");
            return super.getLastKnownLocation(provider);
        }
    }

    MyApplication app;
    LocationManager locationManager;

    @Before
    public void phone() {
        // Clears static state shared across tests: the throttle lock, the tracking flag, the
        // cached history, the main activity reference, the page registry and the cache database.
        NewItemsHelper.throttleLocked = false;
        LocationTracker.running = false;
        LocationHistoryCache.cachedLists = null;
        MainActivity.instance = null;
        PageRegistry.clearItems();
        PageRegistry.initialized = false;
        CacheDatabase.database = null;
        app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // Turns on the missing-position fix that the trigger tests depend on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_auto_fix_missing_position", true).commit();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static Location location(double latitude, double longitude) {
        // A GPS fix at the given degrees, timed at the current moment.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** A photo taken now, without EXIF. */
    static File newPhoto(String name) throws Exception {
        // Uses a new temp folder on every call and the current time as the modification time.
        return AppStartTest.photo(Files.createTempDirectory("camera").toFile(), name, System.currentTimeMillis());
    }

    static LatLng gps(File photo) {
        try {
            // Any failure yields null, including a photo without EXIF, where the cast or the GPS
            // read fails; tests treat null as no position yet.
            TiffImageMetadata.GPSInfo gps = ((JpegImageMetadata) Imaging.getMetadata(photo)).getExif().getGPS();
            return new LatLng(gps.getLatitudeAsDegreesNorth(), gps.getLongitudeAsDegreesEast());
        } catch (Exception none) {
            return null;
        }
    }

    @Test
    public void contentTriggerFixesTheNewPhotoWithTheLastKnownLocationOnItsOwnThreadAndRearms() throws Exception {
        // This last known fix is what the job should write into the photo.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(48.85, 2.35));
        File photo = newPhoto("IMG_1.jpg");
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // Cancelling all jobs first means a pending job with id 0 can only come from the rearm.
        scheduler.cancelAll();

        long start = System.currentTimeMillis();
        // The parameters are built by hand with two trigger URIs, the general external media URI
        // and the photo's numbered URI; only the second resolves in the fake provider.
        Robolectric.setupService(MediaContentJob.class).onStartJob(new JobParameters(null, null, 0, new PersistableBundle(),
                new Bundle(), null, 0, false, false, false, new Uri[]{Uri.parse("content://media/external"), MediaProvider.add(photo)},
                new String[]{"media"}, null));
        // onStartJob must return within 5 s, so the EXIF write cannot happen on the calling
        // thread.
        assertTrue(System.currentTimeMillis() - start < 5000);
        JobInfo rearmed = scheduler.getPendingJob(0);
        // The rearmed job watches the external images content URI as its first trigger.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rearmed.getTriggerContentUris()[0].getUri());

        // Compared to 1e-4 degrees, because EXIF stores the position as rational numbers.
        BackgroundProcsTest.await(() -> gps(photo) != null);
        assertEquals(48.85, gps(photo).latitude, 1e-4);
        assertEquals(2.35, gps(photo).longitude, 1e-4);
    }

    @Test
    public void newPictureBroadcastWithoutAKnownLocationTakesTheNeighboursPosition() throws Exception {
        File root = Files.createTempDirectory("drive").toFile();
        // The neighbour photo gets its EXIF through the shared helper before the app loads it. The
        // new photo, taken with no last known location set, must end up at 41.9 and 12.5.
        BackgroundProcsTest.exif(AppStartTest.photo(new File(root, "Trip"), "rome.jpg", BackgroundProcsTest.TAKEN), 41.9, null, null);
        AppLauncher.start(root);
        File photo = newPhoto("IMG_2.jpg");

        // The broadcast carries the photo's fake MediaStore URI as its data.
        new NewPictureEventBroadcastReceiver().onReceive(app, new Intent("android.hardware.action.NEW_PICTURE", MediaProvider.add(photo)));
        BackgroundProcsTest.await(() -> gps(photo) != null);
        assertEquals(41.9, gps(photo).latitude, 1e-4);
        assertEquals(12.5, gps(photo).longitude, 1e-4);
    }

    @Test
    @Config(application = PhoneWithCameraFolder.class)
    public void photoCreatedInTheCameraFolderWithGpsOffPostsTheMissingLocationNotification() throws Exception {
        // With GPS off, the app posts a notification instead of writing a position, and the photo
        // stays without GPS.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The photo is created only once both observers exist, so the camera folder observer sees
        // its creation.
        BackgroundProcsTest.await(() -> app.folderObserverManager != null && app.folderObserverManager.observers.size() == 2);

        File photo = AppStartTest.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "IMG_3.jpg", System.currentTimeMillis());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        BackgroundProcsTest.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_channel_missing_location_id), notification.getChannelId());
        assertEquals(app.getString(R.string.notification_channel_missing_location_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(null, gps(photo));
    }

    @Test
    @Config(shadows = RevocableLocation.class)
    public void trackingWorkerRecordsTheLocationInTheSavedHistoryAndReturnsWhenTheLocationFails() throws Exception {
        File takeout = Files.createTempDirectory("takeout").toFile();
        // A takeout zip holding a minimal KML file at the location-history path; the cache key is
        // derived from the latest takeout in that folder.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(takeout, "takeout-20200101.zip")))) {
            zip.putNextEntry(new ZipEntry("Takeout/Location History/Location History.kml"));
            zip.write("<kml/>".getBytes());
        }
        PreferenceStore.setPreference(app, "pref__bacground_google_photos_location_history_path_to_folder", takeout.getPath());
        String key = LocationHistoryLoader.getLatestTakeoutTime(takeout.getPath());
        long twoHoursAgo = System.currentTimeMillis() - 7_200_000L;
        // Seeds the saved history with one point two hours old, stored as longitude then latitude,
        // as the expected list shows.
        LocationHistoryCache.save(key, new LocationHistoryDataLists(
                new ArrayList<>(Collections.singletonList(twoHoursAgo)), new ArrayList<>(Collections.singletonList("2.35 48.85")), false));
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(45.07, 7.69));
        LocationTrackingWorker worker = new LocationTrackingWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 1, Runnable::run, null, null, null, null));

        // Runs the worker twice: first with location revoked, when doWork must still return, then
        // normally, when it must add the current fix. The in-memory cache is cleared before each
        // run so the worker reads the saved history.
        for (boolean revoked : new boolean[]{true, false}) {
            RevocableLocation.revoked = revoked;
            LocationHistoryCache.cachedLists = null;
            Thread work = new Thread(worker::doWork);
            // A daemon thread, so a worker that hangs cannot keep the JVM alive; the assertion
            // below fails instead.
            work.setDaemon(true);
            work.start();
            BackgroundProcsTest.await(() -> !work.isAlive());
            assertFalse(work.isAlive());
        }

        LocationHistoryCache.cachedLists = null;
        LocationHistoryDataLists history = LocationHistoryCache.restore(key);
        // Only one point is added: the revoked run adds nothing, and the normal run appends 45.07,
        // 7.69 as "7.69 45.07" after the older entry.
        assertEquals(Arrays.asList("2.35 48.85", "7.69 45.07"), history.locationSortedList);
        assertEquals(twoHoursAgo, (long) history.timestampSortedList.get(0));
        // Tracking must not be left marked as running after either run.
        assertFalse(LocationTracker.running);
    }

    @Test
    public void restoringAUsersHistoryAfterAnotherUsersWasSavedGivesItsOwn() {
        // Two histories are saved under different keys with no cache clearing between save and
        // restore; restoring the first key must not return the second, last-saved history.
        LocationHistoryCache.save("a", new LocationHistoryDataLists(
                new ArrayList<>(Collections.singletonList(1L)), new ArrayList<>(Collections.singletonList("2.35 48.85")), false));
        LocationHistoryCache.save("b", new LocationHistoryDataLists(
                new ArrayList<>(Collections.singletonList(2L)), new ArrayList<>(Collections.singletonList("7.69 45.07")), false));
        assertEquals(Collections.singletonList("2.35 48.85"), LocationHistoryCache.restore("a").locationSortedList);
    }
}
