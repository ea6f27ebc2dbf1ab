/*
 * Robolectric tests of the map page: thumbnail markers and clusters, country-separated clustering
 * with a shadowed Geocoder, heatmap tile overlays, the rating filter, taps that open details,
 * subsets or zoom, the trial limit, and the zoom, reset, back, list and unknown-location controls.
 * They also cover the location permission, screenshots, map type and style, the overview strip,
 * the subset map, and marker size changes. The helpers write geotagged JPEGs into a temporary
 * folder, start the app and switch to the map tab. They then poll the main looper until the
 * GoogleMap exists and shows the expected number of tagged markers. Static registry and purchase
 * state are cleared before and after every test.
 */
package com.obvevex.photos.main_pager.page_map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.StaticCluster;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.AppLauncher;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.subset.subset_full.SubsetAppActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.billing.InAppPurchaseHelper;
import app.data.sort.PageRegistry;
import app.main.MainActivity;
import app.subset.SubsetLauncher;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class MapPageTest {
    /**
     * Each array holds latitude then longitude. Paris and the Louvre are close enough to cluster,
     * and Strasbourg and Kehl sit either side of the 7.8 longitude split used by CountryGeocoder.
     */
    static final double[] PARIS = {48.8566, 2.3522}, LOUVRE = {48.8606, 2.3376}, ROME = {41.9028, 12.4964},
            STRASBOURG = {48.5734, 7.7521}, KEHL = {48.5728, 7.8150};

    /**
     * Set by start(). The subset test later points map at the subset screen's fragment.
     */
    MainActivity activity;
    MapsFragment map;

    /** West of 7.8 is France (Strasbourg), east is Germany (Kehl, and Rome here). */
    @Implements(Geocoder.class)
    public static class CountryGeocoder {
        /**
         * Ignores max and always returns one Address with only its country set. For example, Kehl
         * at 7.8150 gives "Germany" and Strasbourg at 7.7521 gives "France".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.ROOT);
            address.setCountryName(longitude < 7.8 ? "France" : "Germany");
            return List.of(address);
        }
    }

    /** The registry is static: each app start here, and any other test's after, begins with none loaded. */
    @Before
    @After
    public void clearRegistry() {
        PageRegistry.initialized = false;
        PageRegistry.allItems.clear();
        PageRegistry.clearUnusedPages();
        // Tests run as the trial unless one sets the flag itself, as the trial-limit test does.
        InAppPurchaseHelper.purchased = false;
    }

    /**
     * Writes a black 64x48 JPEG. A null position leaves it without EXIF, which is how a photo
     * without a location is made.
     */
    static void photo(File folder, String name, double[] at) throws Exception {
        folder.mkdirs();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            if (at == null) {
                out.write(jpeg.toByteArray());
                return;
            }
            TiffOutputSet exif = new TiffOutputSet();
            // Commons Imaging takes longitude first, so the order of the {lat, lng} array is
            // swapped here.
            exif.setGPSInDegrees(at[1], at[0]);
            new ExifRewriter().updateExifMetadataLossless(jpeg.toByteArray(), out, exif);
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls up to the given number of 20 ms rounds and returns the final result. Callers can
     * assert true (it happened) or false (it never happened within that time).
     */
    static boolean waitFor(int rounds, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Paris and the Louvre (one cluster), Rome, and a photo without a position. */
    void startTrip() throws Exception {
        // Four photos are expected to give two markers: the Paris–Louvre cluster and Rome.
        // nowhere.jpg has no position.
        start(2, "paris.jpg", PARIS, "louvre.jpg", LOUVRE, "rome.jpg", ROME, "nowhere.jpg", null);
    }

    /** Starts the app on photos (name, place), selects the Map tab and waits for that many markers with thumbnails. */
    void start(int markers, Object... photos) throws Exception {
        File root = Files.createTempDirectory("drive").toFile();
        // Arguments come in pairs of name and position, hence the step of two and the casts.
        for (int i = 0; i < photos.length; i += 2) {
            photo(new File(root, "Trip"), (String) photos[i], (double[]) photos[i + 1]);
        }
        activity = AppLauncher.start(root);
        activity.viewPager.setCurrentItem(3);
        map = mapOf(activity, markers);
    }

    public static MapsFragment mapOf(FragmentActivity activity, int markers) throws Exception {
        // The one-element array lets the lambda keep the MapsFragment it matched. The condition
        // also requires its GoogleMap to be ready.
        MapsFragment[] found = {null};
        waitFor(400, () -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof MapsFragment && (found[0] = (MapsFragment) f).googleMap != null));
        waitForMarkers(found[0], markers);
        return found[0];
    }

    static void waitForMarkers(MapsFragment map, int count) throws InterruptedException {
        // Every marker must also carry a tag, which the tests read as an item count, so the
        // drawing has finished and not just the placing.
        assertTrue(waitFor(400, () -> map.googleMap.getMarkers().size() == count
                && map.googleMap.getMarkers().stream().allMatch(m -> m.getTag() != null)));
    }

    Marker marker(double[] at) {
        // Matches within 0.001 degrees of Manhattan distance and returns null when none is close.
        return map.googleMap.getMarkers().stream().filter(m -> Math.abs(m.getPosition().latitude - at[0])
                + Math.abs(m.getPosition().longitude - at[1]) < 0.001).findFirst().orElse(null);
    }

    void moveTo(double south, double west, double north, double east) {
        // An 800x800 pixel box with zero padding frames exactly the given bounds.
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                new LatLngBounds(new LatLng(south, west), new LatLng(north, east)), 800, 800, 0));
    }

    boolean inView(double[] at) {
        return map.googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(at[0], at[1]));
    }

    void tap(Marker marker) {
        // Calls the listener directly, because the map gets no real touch input under Robolectric.
        map.googleMap.getOnMarkerClickListener().onMarkerClick(marker);
    }

    static String names(List<MediaItem> items) {
        // Names are sorted and joined, so subsets compare regardless of item order.
        return items.stream().map(MediaItem::getName).sorted().collect(Collectors.joining(","));
    }

    String snackbar() {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // An empty string stands for no snackbar, so wait conditions can call startsWith without a
        // null check.
        return text == null ? "" : text.getText().toString();
    }

    Marker cluster() {
        // A cluster marker may sit at either member's position, so both are tried.
        return marker(LOUVRE) != null ? marker(LOUVRE) : marker(PARIS);
    }

    static Intent opened(FragmentActivity from, String activityName) {
        // Idles first, so a start that a click posts to the looper has been recorded. The message
        // prints the intent found, or null.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().endsWith("." + activityName));
        return intent;
    }

    @Test
    public void locatedPhotosShowAsThumbnailMarkersAndClustersThatKeepTheirThumbnails() throws Exception {
        startTrip();
        assertTrue(inView(PARIS) && inView(LOUVRE) && inView(ROME));
        // The tag ends with the marker's item count: 1 for Rome and 2 for the Paris cluster.
        assertTrue(String.valueOf(marker(ROME).getTag()).endsWith("1"));
        Marker cluster = cluster();
        assertTrue(String.valueOf(cluster.getTag()).endsWith("2"));
        Object thumbnail = cluster.getIcon();
        assertEquals(MapsFragment.clusterSize, cluster.getIcon().getBitmap().getWidth());
        // The button shows the count of items without a position: only nowhere.jpg.
        assertEquals("1", map.unknownLocationsButton.getText().toString());

        // After an extra camera idle, the cluster icon must remain the same object for all 100
        // rounds, so no redraw replaces its thumbnail.
        map.googleMap.getOnCameraIdleListener().onCameraIdle();
        assertFalse(waitFor(100, () -> cluster.getIcon() != thumbnail));
    }

    @Test
    @Config(shadows = CountryGeocoder.class)
    public void neverClusterDifferentCountriesKeepsNeighboursApartAndEveryMarkerAnswers() throws Exception {
        // With this preference on, Strasbourg and Kehl (about 0.06 degrees apart) must be separate
        // markers, giving three in all.
        prefs().edit().putBoolean("pref_map_never_cluster_diff_countries", true).commit();
        start(3, "strasbourg.jpg", STRASBOURG, "kehl.jpg", KEHL, "rome.jpg", ROME);

        for (double[] at : new double[][] {STRASBOURG, KEHL, ROME}) {
            tap(marker(at));
            opened(activity, "DetailsAppActivity");
            // Each tap must open exactly that photo. Longitude is compared because it is what sets
            // the countries apart.
            assertEquals(at[1], PageRegistry.subsetPage.getItems().get(0).getPosition().longitude, 1e-6);
        }
    }

    @Test
    @Config(shadows = CountryGeocoder.class)
    public void heatmapShowsEachCountrysVisibleItems() throws Exception {
        prefs().edit().putBoolean("pref_map_never_cluster_diff_countries", true).commit();
        start(2, "strasbourg.jpg", STRASBOURG, "rome.jpg", ROME);

        prefs().edit().putBoolean("pref_map_heatmap", true).commit();
        // Two overlays, one for each country with visible items: France for Strasbourg and Germany
        // for Rome.
        assertTrue(waitFor(400, () -> map.googleMap.getTileOverlays().size() == 2));
        // This box contains no photos, so every overlay must go.
        moveTo(60, -40, 61, -39);
        assertTrue(waitFor(400, () -> map.googleMap.getTileOverlays().isEmpty()));
    }

    @Test
    public void minimumRatingHidesLowerRatedItemsAndSaysSo() throws Exception {
        startTrip();
        // Rome gets rating 4 and the others 2, so a minimum of 3 leaves only Rome's marker.
        PageRegistry.allItems.forEach(item -> item.setRating((short) (item.getName().startsWith("rome") ? 4 : 2)));

        prefs().edit().putString("pref_map_min_rating", "3").commit();
        waitForMarkers(map, 1);
        assertTrue(marker(ROME) != null);
        assertEquals("Minimum rating: 3", map.filterTextView.getText().toString());
    }

    @Test
    public void tappingAMarkerOpensItsDetails() throws Exception {
        startTrip();
        tap(marker(ROME));
        // The details screen must receive the id of the subset page that now holds Rome.
        assertEquals(PageRegistry.subsetPage.getId(), opened(activity, "DetailsAppActivity").getIntExtra("dataHolderId", -1));
        assertEquals("rome.jpg", names(PageRegistry.subsetPage.getItems()));
    }

    @Test
    public void tappingAClusterOpensItsItems() throws Exception {
        startTrip();
        tap(cluster());
        opened(activity, "SubsetPreviewAppActivity");
        assertEquals("louvre.jpg,paris.jpg", names(PageRegistry.subsetPage.getItems()));
    }

    @Test
    public void tappingAClusterZoomsToItWhenTheZoomSwitchIsOn() throws Exception {
        startTrip();
        prefs().edit().putBoolean("pref_open_zoom_switch", true).commit();
        float zoom = map.googleMap.getCameraPosition().zoom;

        tap(cluster());
        // With the zoom switch on, a cluster tap starts no activity. It zooms in by more than five
        // levels until Rome is out of view.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(map.googleMap.getCameraPosition().zoom > zoom + 5);
        assertTrue(inView(PARIS) && inView(LOUVRE) && !inView(ROME));
    }

    @Test
    public void trialOpensOnlyTheFirstItemsOfABigCluster() throws Exception {
        startTrip();
        // Builds a synthetic cluster of limit + 1 items at slightly different longitudes. With a
        // limit of 10, for example, i runs from 0 to 10, giving 11 items.
        int limit = activity.getResources().getInteger(R.integer.trial_version_map_click_items_limit_number);
        StaticCluster<MediaItem> cluster = new StaticCluster<>(new LatLng(PARIS[0], PARIS[1]));
        for (int i = 0; i <= limit; i++) {
            cluster.add(new MediaItem("k" + i, "p" + i + ".jpg", "", (byte) 1, false, "Trip", null, 1L,
                    new LatLng(PARIS[0], PARIS[1] + i * 1e-5), null, null, null));
        }

        map.onClusterClick(cluster);
        shadowOf(Looper.getMainLooper()).idle();
        // In the trial only the first limit items are opened, and the toast names the limit.
        assertEquals(limit, PageRegistry.subsetPage.getItems().size());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(String.valueOf(limit)));

        InAppPurchaseHelper.purchased = true;
        map.onClusterClick(cluster);
        // Once purchased, the same cluster opens every one of its limit + 1 items.
        assertEquals(limit + 1, PageRegistry.subsetPage.getItems().size());
    }

    @Test
    public void tappingTheMapZoomsInAndShowsOnlyTheItemsInView() throws Exception {
        startTrip();
        float zoom = map.googleMap.getCameraPosition().zoom;
        // A map click zooms in by exactly one level. At that zoom none of the photos stays in the
        // visible region, so the markers drop to zero.
        map.googleMap.getOnMapClickListener().onMapClick(new LatLng(45, 7));
        assertEquals(zoom + 1, map.googleMap.getCameraPosition().zoom, 1e-3);
        waitForMarkers(map, 0);
    }

    @Test
    public void resetZoomShowsAllItemsAgain() throws Exception {
        startTrip();
        // A box about 0.01 degrees across around Rome leaves one marker, and reset must bring back
        // both.
        moveTo(41.9, 12.49, 41.91, 12.5);
        waitForMarkers(map, 1);
        map.resetZoomButton.performClick();
        waitForMarkers(map, 2);
        assertTrue(inView(PARIS) && inView(ROME));
    }

    @Test
    public void listButtonOpensTheItemsInView() throws Exception {
        startTrip();
        // At this zoom Paris and the Louvre are separate markers. The list opens both, with the
        // map hidden on the subset screen.
        moveTo(48.85, 2.33, 48.87, 2.36);
        waitForMarkers(map, 2);
        map.indexButton.performClick();
        assertTrue(opened(activity, "SubsetAppActivity").getBooleanExtra("hideMap", false));
        assertEquals("louvre.jpg,paris.jpg", names(PageRegistry.subsetPage.getItems()));
    }

    @Test
    public void unknownLocationsButtonOpensTheItemsWithoutPosition() throws Exception {
        startTrip();
        map.unknownLocationsButton.performClick();
        // A single item without a position opens its details directly.
        opened(activity, "DetailsAppActivity");
        assertEquals("nowhere.jpg", names(PageRegistry.subsetPage.getItems()));
    }

    @Test
    public void myPositionAsksForFineLocationAndShowsItOnceGranted() throws Exception {
        startTrip();
        map.zoomToCurrentPositionButton.performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals("android.permission.ACCESS_FINE_LOCATION", String.join(",", asked));

        shadowOf(activity.getApplication()).grantPermissions(asked);
        // Request code 2 and result 0 (PackageManager.PERMISSION_GRANTED) simulate the user
        // granting the fine location permission.
        activity.onRequestPermissionsResult(2, asked, new int[] {0});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.googleMap.isMyLocationEnabled());
        // Once the map shows the position itself, the button is hidden.
        assertEquals(View.INVISIBLE, map.zoomToCurrentPositionButton.getVisibility());
    }

    @Test
    public void screenshotIsSavedAsAPictureThatTheSnackbarOpens() throws Exception {
        startTrip();
        // The storage permission is granted first, so the screenshot can be written to the
        // pictures folder.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        map.screenShareButton.performClick();
        File folder = new File(app.util.ImageSaver.getPicturesDirPath());
        waitFor(400, () -> snackbar().startsWith(folder.getPath()));

        // The timestamped name is not known, so files are found by their "Snapshot_" prefix and
        // ".png" suffix. Exactly one must exist.
        File[] shots = folder.listFiles((dir, name) -> name.startsWith("Snapshot_") && name.endsWith(".png"));
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
        assertEquals(shots[0].getPath(), snackbar());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The snackbar action opens the saved file in the standalone viewer, using the file as the
        // intent's data.
        assertEquals(shots[0].getPath(), opened(activity, "DetailsStandaloneAppActivity").getData().getPath());
    }

    @Test
    public void mapTypeAndStyleFollowThePreference() throws Exception {
        startTrip();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.googleMap.getMapType());
        // The normal map type applies a JSON style (an array), and satellite must clear it.
        assertTrue(map.googleMap.getMapStyle().getJson().trim().startsWith("["));

        prefs().edit().putString("pref_map_type", "SATELLITE").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.googleMap.getMapType());
        assertNull(map.googleMap.getMapStyle());
    }

    @Test
    public void overviewStripShowsRecentPhotosAndOpensThem() throws Exception {
        startTrip();
        // The strip appears only after a delay, so two seconds of looper time are run. It lists
        // all four photos, including the one without a position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, map.overviewRecyclerView.getVisibility());
        assertEquals(4, map.overviewRecyclerView.getAdapter().getItemCount());
        // The RecyclerView is measured and laid out by hand, so its first child exists and can be
        // clicked.
        map.overviewRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY));
        map.overviewRecyclerView.layout(0, 0, 800, 64);
        map.overviewRecyclerView.getChildAt(0).findViewById(R.id.overviewImageView).performClick();
        Intent opened = opened(activity, "DetailsAppActivity");
        // initPosition must point at the first item of the full list within the opened subset.
        assertEquals(PageRegistry.allItems.get(0), PageRegistry.subsetPage.getItems().get(opened.getIntExtra("initPosition", -1)));

        // The "never" setting must hide the strip without a restart.
        prefs().edit().putString("pref_show_photo_stream", "never").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, map.overviewRecyclerView.getVisibility());
    }

    @Test
    public void backZoomsOutToAllItemsBeforeLeaving() throws Exception {
        startTrip();
        // Six map clicks zoom in six levels, until no photo remains in view.
        for (int i = 0; i < 6; i++) {
            map.googleMap.getOnMapClickListener().onMapClick(null);
        }
        waitForMarkers(map, 0);

        // The first back press only zooms out to all items and does not arm the exit flag. The
        // second press sets it.
        activity.onBackPressed();
        waitForMarkers(map, 2);
        assertTrue(inView(PARIS) && inView(ROME));
        assertFalse(((app.ui.BackExitActivity) activity).backPressedOnce);
        activity.onBackPressed();
        assertTrue(((app.ui.BackExitActivity) activity).backPressedOnce);
    }

    @Test
    public void gpsHintAppearsWhenTheMapTabIsShownWithLocationOff() throws Exception {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        // GPS is turned off before the app starts, so the hint shows once the map tab appears.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startTrip();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.activate_location_services), snackbar());
    }

    @Test
    public void largeItemSizeRedrawsTheMarkers() throws Exception {
        startTrip();
        prefs().edit().putString("pref_map_item_size", "LARGE").commit();
        // The LARGE size draws marker icons at twice the cluster size.
        assertTrue(waitFor(400, () -> marker(ROME) != null
                && marker(ROME).getIcon().getBitmap().getWidth() == 2 * MapsFragment.clusterSize));
    }

    @Test
    public void subsetMapShowsTheSubsetAndOpensItsItems() throws Exception {
        startTrip();
        tap(cluster());
        // The preview that the cluster tap started is cleared, so opened() then finds the full
        // subset screen.
        shadowOf(activity).clearNextStartedActivities();
        SubsetLauncher.launchFull(activity, PageRegistry.subsetPage.getId());
        FragmentActivity subset = Robolectric.buildActivity(SubsetAppActivity.class, opened(activity, "SubsetAppActivity")).setup().get();
        map = mapOf(subset, 2);
        // The subset map shows only the cluster's two photos as separate markers, framed without
        // Rome.
        assertTrue(inView(PARIS) && inView(LOUVRE) && !inView(ROME));

        tap(marker(PARIS));
        // A tap on the subset map uses the separate subset-details page, not the main subset page.
        assertEquals(PageRegistry.subsetDetailsPage.getId(), opened(subset, "DetailsAppActivity").getIntExtra("dataHolderId", -1));
        assertEquals("paris.jpg", names(PageRegistry.subsetDetailsPage.getItems()));
    }

    @Test
    public void heatmapShowsOnlyTheLatestViewsOverlay() throws Exception {
        prefs().edit().putBoolean("pref_map_heatmap", true).commit();
        startTrip();
        Runnable idle = () -> map.googleMap.getOnCameraIdleListener().onCameraIdle();
        // With the heatmap on from the start, exactly one overlay appears.
        assertTrue(waitFor(400, () -> map.googleMap.getTileOverlays().size() == 1));
        moveTo(60, -40, 61, -39);
        idle.run();
        moveTo(41, 2, 49, 13);
        idle.run();
        idle.run();
        // After moves and repeated camera idles, only the latest view's overlay may remain, and no
        // second one may appear within 50 rounds.
        assertTrue(waitFor(400, () -> map.googleMap.getTileOverlays().size() == 1));
        assertFalse(waitFor(50, () -> map.googleMap.getTileOverlays().size() > 1));

        idle.run();
        moveTo(60, -40, 61, -39);
        idle.run();
        // Ending on an empty area must leave no overlay, even after an earlier idle for the full
        // view.
        assertFalse(waitFor(50, () -> !map.googleMap.getTileOverlays().isEmpty()));
    }

    @Test
    public void itemSizeChangeBeforeAMapIsReadyWaitsForTheMap() throws Exception {
        startTrip();
        // A second map fragment is added for the location page. Its GoogleMap is still null right
        // after commitNow.
        MapsFragment loading = new MapsFragment();
        loading.setArguments(new Bundle());
        loading.getArguments().putInt("dataHolderId", PageRegistry.locationPage.getId());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, loading).commitNow();
        assertNull(loading.googleMap);

        prefs().edit().putString("pref_map_item_size", "LARGE").commit();
        // A size change before the map is ready must not post a MapRefreshEvent. Checking the
        // EventBus log shows that none was sent.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.msg.contains("MapRefreshEvent")));
        // The fragment must still draw its markers once its map becomes ready.
        assertTrue(waitFor(400, () -> loading.googleMap != null && !loading.googleMap.getMarkers().isEmpty()));
    }
}
