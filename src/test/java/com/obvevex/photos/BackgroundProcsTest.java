/*
 * Loads a temporary folder tree through AppLauncher and waits for the background tasks that enrich
 * the loaded items: country lookup, EXIF rating and keywords, and thumbnail precaching. It then
 * checks the item fields, the cache stores keyed by item hash code, the progress dialogs and the
 * drawer header's done indicator. The registry's items and the cache database reference are static
 * and shared by every test in the JVM, so they are reset around each test. Waiting pumps the
 * Robolectric main looper, since results posted to the main thread run only when it is pumped.
 */
package com.obvevex.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.bumptech.glide.Glide;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.proc_supervisor.CloudBackgroundProcsDialogActivity;
import com.obvevex.photos.proc_supervisor.LocalBackgroundProcsDialogActivity;

import app.cache.db.CacheDatabase;
import app.cache.db.CountriesStore;
import app.cache.db.KeywordsStore;
import app.cache.db.RatingsStore;
import app.data.sort.PageRegistry;
import app.main.media.MediaItemListCache;
import app.media.tasks.GeoResolverLoadingTask;
import app.media.tasks.GlidePrecacheLoadingTask;
import app.media.tasks.KeywordsLoadingTask;
import app.media.tasks.RatingLoadingTask;
import app.util.MediaItemTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.constants.MicrosoftTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The background enrichers after a Drive load, their progress dialogs and the drawer header's indicator. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class BackgroundProcsTest {
    /**
     * Every generated photo gets this timestamp, including after an EXIF rewrite has changed the
     * file.
     */
    static final long TAKEN = 1_600_000_000_000L;

    /** Feeds Android's Geocoder: positions north of 40° lie in Italy, the others are unknown. */
    @Implements(Geocoder.class)
    public static class ItalyGeocoder {
        /**
         * Only latitude decides the answer: above 40 yields one Address named Italy, and anything
         * else an empty list. Longitude and maxResults are ignored.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ITALY);
            address.setCountryName("Italy");
            return latitude > 40 ? Collections.singletonList(address) : Collections.emptyList();
        }
    }

    /**
     * Running both before and after each test keeps the items and the database reference of one
     * test out of the next.
     */
    @Before
    @After
    public void forgetStaticState() {
        PageRegistry.clearItems();
        PageRegistry.initialized = false;
        CacheDatabase.database = null;
    }

    /** Writes the given GPS position, rating and keywords into the photo's EXIF. */
    static File exif(File photo, Double latitude, Short rating, String keywords) throws Exception {
        // Commons Imaging takes longitude first, so the longitude is fixed at 12.5 and only the
        // latitude varies.
        TiffOutputSet set = new TiffOutputSet();
        if (latitude != null) set.setGPSInDegrees(12.5, latitude);
        if (rating != null) set.getOrCreateRootDirectory().add(MicrosoftTagConstants.EXIF_TAG_RATING, rating);
        if (keywords != null) set.getOrCreateRootDirectory().add(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS, keywords);
        // The bytes are read before the output stream is opened, because that stream truncates the
        // same file.
        byte[] original = Files.readAllBytes(photo.toPath());
        try (OutputStream out = new FileOutputStream(photo)) {
            new ExifRewriter().updateExifMetadataLossless(original, out, set);
        }
        // Rewriting the file moved its modification time, so it is set back to TAKEN.
        photo.setLastModified(TAKEN);
        return photo;
    }

    /**
     * Polls up to 1200 times at 50 ms, about a minute, running queued main-looper messages each
     * round. On timeout it returns silently and leaves the failure to the test's assertions. A
     * last idle runs whatever the finishing work posted.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean finished(AsyncTask<?, ?, ?> task) {
        return task.getStatus() == AsyncTask.Status.FINISHED;
    }

    static MediaItem item(String name) {
        // Matches by name prefix, so "rome" finds rome.jpg. get() throws if no loaded item
        // matches.
        return PageRegistry.allItems.stream().filter(i -> i.getName().startsWith(name)).findFirst().get();
    }

    static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    @Config(shadows = ItalyGeocoder.class)
    public void countriesOfLocatedPhotosAreResolvedCachedAndSortedBy() throws Exception {
        File root = Files.createTempDirectory("drive").toFile();
        // rome lies at 41.9°, so the geocoder names Italy. sea at 10° gets no address, and home
        // has no GPS at all.
        exif(AppStartTest.photo(new File(root, "Trip"), "rome.jpg", TAKEN), 41.9, null, null);
        exif(AppStartTest.photo(new File(root, "Trip"), "sea.jpg", TAKEN), 10.0, null, null);
        AppStartTest.photo(new File(root, "Trip"), "home.jpg", TAKEN);

        FlavorSpecificMainAppActivity activity = AppLauncher.start(root);
        await(() -> finished(GeoResolverLoadingTask.getInstance()));

        assertEquals("Italy", item("rome").getCountryName());
        assertNull(item("sea").getCountryName());
        assertNull(item("home").getCountryName());
        // Only the resolved item is stored, keyed by its hash code; unresolved items leave no
        // entry.
        assertEquals(1, CountriesStore.loadAll(activity).size());
        assertEquals("Italy", CountriesStore.loadAll(activity).get(item("rome").hashCode()));
        // Under country sorting the resolved country comes first, then the app's unknown label for
        // items without a country.
        assertEquals("[Italy, " + activity.getString(R.string.unknown) + "]", MediaItemSorter.getHeaderKeys(
                activity, MediaItemSorter.SortMode.COUNTRY, PageRegistry.allItems).toString());
    }

    @Test
    public void ratingsAndKeywordsOfFileItemsAreReadCachedShownAndCleared() throws Exception {
        File root = Files.createTempDirectory("drive").toFile();
        // The Drive photo also carries a rating and keywords, yet the assertions below expect
        // these to be read only for the file item.
        exif(AppStartTest.photo(new File(root, "Trip"), "cloud.jpg", TAKEN), null, (short) 2, "drive");
        File file = exif(AppStartTest.photo(Files.createTempDirectory("camera").toFile(), "local.jpg", TAKEN), null, (short) 4, "sea;sun");

        FlavorSpecificMainAppActivity activity = AppLauncher.start(root);
        // an item stored as a file, as the local loader builds it when nothing is cached for it yet
        PageRegistry.allItems.add(new MediaItem(Uri.fromFile(file).toString(), "local", "", (byte) 1, "image/jpeg",
                "camera", null, file.length(), null, null, null, null));
        // The tasks are started after the item is added, so that their run covers it.
        RatingLoadingTask.startIfNotRunning();
        KeywordsLoadingTask.startIfNotRunning();
        await(() -> finished(RatingLoadingTask.getInstance()) && finished(KeywordsLoadingTask.getInstance()));

        MediaItem local = item("local");
        assertEquals(Short.valueOf((short) 4), local.getRating());
        assertEquals("sea;sun", local.getKeywords());
        assertNull(item("cloud").getRating());
        assertNull(item("cloud").getKeywords());
        // Each store holds exactly one entry, the file item's, under its hash code.
        assertEquals(1, RatingsStore.loadAll(activity).size());
        assertEquals(Short.valueOf((short) 4), RatingsStore.loadAll(activity).get(local.hashCode()));
        assertEquals(1, KeywordsStore.loadAll(activity).size());
        assertEquals("sea;sun", KeywordsStore.loadAll(activity).get(local.hashCode()));

        // The dialog is built only after both tasks have finished, so it shows their final status
        // and a full bar.
        LocalBackgroundProcsDialogActivity dialog = Robolectric.buildActivity(LocalBackgroundProcsDialogActivity.class).setup().get();
        assertEquals("FINISHED", text(dialog.ratingsStatusView));
        assertEquals(100, dialog.ratingsProgressBar.getProgress());
        assertEquals("FINISHED", text(dialog.keywordsStatusView));
        // The clear buttons act at once: both stores are empty right after the clicks.
        dialog.clearRatingsCacheButton.performClick();
        dialog.clearKeywordsCacheButton.performClick();
        assertEquals(0, RatingsStore.loadAll(activity).size());
        assertEquals(0, KeywordsStore.loadAll(activity).size());
    }

    @Test
    public void thumbnailsArePrecachedAfterTheDriveLoadAndTheDrawerIndicatorTurnsDone() throws Exception {
        File root = Files.createTempDirectory("drive").toFile();
        AppStartTest.photo(new File(root, "Trip"), "beach.jpg", TAKEN);
        AppStartTest.photo(new File(root, "Trip"), "hills.jpg", TAKEN);

        FlavorSpecificMainAppActivity activity = AppLauncher.start(root);
        await(() -> finished(GlidePrecacheLoadingTask.getInstance()) && finished(GeoResolverLoadingTask.getInstance()));

        assertTrue(finished(GlidePrecacheLoadingTask.getInstance()));
        for (MediaItem item : PageRegistry.allItems) { // each thumbnail now comes from Glide's disk cache alone
            // Glide's blocking get() must not run on the main thread, so each request runs on the
            // common pool. Any failure becomes null and fails the assertion.
            assertNotNull(CompletableFuture.supplyAsync(() -> {
                try {
                    // Skipping the memory cache and allowing no fetch means only the disk cache
                    // can satisfy the request, within 10 seconds.
                    return Glide.with(activity).asBitmap().load(new MediaItemTarget(item, item.getThumbUri(), item.getTitle()))
                            .onlyRetrieveFromCache(true).skipMemoryCache(true).submit().get(10, TimeUnit.SECONDS);
                } catch (Exception e) {
                    return null;
                }
            }).get());
        }
        // Once the work is done, the drawer header shows the done image instead of the progress
        // bar.
        assertEquals(View.VISIBLE, activity.doneImage.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    @Config(shadows = ItalyGeocoder.class)
    public void cloudDialogFromTheDrawerFollowsTheSyncAndClearsTheMediaAndCountryCaches() throws Exception {
        File root = Files.createTempDirectory("drive").toFile();
        exif(AppStartTest.photo(new File(root, "Trip"), "rome.jpg", TAKEN), 41.9, null, null);
        FlavorSpecificMainAppActivity activity = AppLauncher.start(root);
        await(() -> finished(GeoResolverLoadingTask.getInstance()) && finished(GlidePrecacheLoadingTask.getInstance()));

        CloudBackgroundProcsDialogActivity dialog;
        synchronized (MyApplication.getInstance()) { // the reload cannot save its media list meanwhile, so it runs on
            // onRefresh starts a reload. Once loadTask is set, tapping the done image asks for the
            // cloud dialog, whose intent is taken from the shadow and used to build it.
            activity.onRefresh();
            await(() -> activity.loadTask != null);
            activity.doneImage.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(CloudBackgroundProcsDialogActivity.class.getName(), intent.getComponent().getClassName());
            dialog = Robolectric.buildActivity(CloudBackgroundProcsDialogActivity.class, intent).setup().get();
            // While the reload runs, the media status text is still empty.
            assertEquals("", text(dialog.mediaItemsStatusView));
        }
        while (activity.loadTask != null) { // one message at a time: the load's end alone, before the pages redraw
            // runOneTask, unlike idle, lets the loop stop as soon as loadTask clears, so the
            // status is read right at the load's end.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        assertEquals("FINISHED", text(dialog.mediaItemsStatusView));
        // The dialog's other rows are read only after both tasks report FINISHED.
        await(() -> finished(GeoResolverLoadingTask.getInstance()) && finished(GlidePrecacheLoadingTask.getInstance()));
        assertEquals("FINISHED", text(dialog.geoStatusView));
        assertEquals("FINISHED", text(dialog.glidePrecacheStatusView));
        assertEquals(100, dialog.glidePrecacheProgressBar.getProgress());

        // One located photo gives one stored country, and the geo clear button empties the store.
        assertEquals(1, CountriesStore.loadAll(dialog).size());
        dialog.geoClearButton.performClick();
        assertEquals(0, CountriesStore.loadAll(dialog).size());
        // The media list cache holds the one reloaded item. Its clear button empties both the
        // registry and the cache.
        assertEquals(1, MediaItemListCache.restore().size());
        dialog.mediaItemsClearButton.performClick();
        assertTrue(PageRegistry.allItems.isEmpty());
        assertTrue(MediaItemListCache.restore().isEmpty());
    }
}
