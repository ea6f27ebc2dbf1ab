/*
 * Drives the main screen against a local Drive stub that serves a temporary folder tree, then
 * checks the loaded list, the pages, the map, the saved list, the spinner and the toasts. Each
 * test writes photos under root, then calls start, or launch followed by a wait, and inspects
 * PageRegistry.allItems. That list is static and shared by every test in the JVM, so setup and
 * teardown both clear it, and setup also resets the geo resolver singleton and the purchase flag.
 * There are no callbacks to wait on: tests poll while pumping the Robolectric main looper, and a
 * load counts as finished when the activity's loadTask goes back to null.
 */
package com.obvevex.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.details.DetailsAppActivity;
import com.obvevex.photos.main_pager.page_map.MapsFragment;
import com.obvevex.photos.video.VideoPlayerAppActivity;

import app.billing.InAppPurchaseHelper;
import app.data.sort.PageRegistry;
import app.gallery.pager.PagerFragment;
import app.glide.fallback.FallbackErrorListener;
import app.main.media.ItemLimitTask;
import app.main.media.MediaItemListCache;
import app.media.tasks.GeoResolverLoadingTask;
import app.util.MediaItemTarget;
import photos.media.drive.load.GoogleDriveLoadingTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.drive.DriveServer;

/** The Drive jobs of the main screen: load, saved list, refresh, logout, fresh links, limits, errors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class DriveLoadingTest {

    /**
     * Temporary folder served as the Drive root; freshProcess creates a new one for each test.
     */
    File root;
    /**
     * Null until a test starts the stub; close stops it only when it was set.
     */
    DriveServer server;
    /**
     * Kept so close can take the activity through pause, stop and destroy; it stays null in tests
     * that never launch, such as the pure limit test.
     */
    ActivityController<FlavorSpecificMainAppActivity> controller;
    FlavorSpecificMainAppActivity activity;

    /**
     * Resets static state that outlives a test in the same JVM, so each test starts as a new app
     * process would: the loaded list, the geo resolver instance and the purchase flag.
     */
    @Before
    public void freshProcess() throws Exception {
        root = Files.createTempDirectory("drive").toFile();
        forgetLoadedItems();
        // Cleared so the geo resolver task checked in the first test is not one left over from an
        // earlier test.
        GeoResolverLoadingTask.instance = null;
        // Every test starts unpaid; the trial-limit tests rely on this, and one test sets it to
        // true partway through.
        InAppPurchaseHelper.purchased = false;
    }

    /** What a new process of the app does not have: the loaded list and the pages' copies of it. */
    static void forgetLoadedItems() {
        PageRegistry.allItems.clear();
        PageRegistry.clearUnusedPages();
        // Also reset, so the next launch does not treat the registry as already filled.
        PageRegistry.initialized = false;
    }

    @After
    public void close() {
        // The shared list is cleared before the activity is destroyed and the server stopped;
        // either step is skipped when the test never created it.
        forgetLoadedItems();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** A JPEG with an EXIF GPS position. */
    static File located(File folder, String name, long modified, double latitude, double longitude) throws Exception {
        // Starts from the plain photo helper, rewrites its EXIF losslessly into memory with a GPS
        // directory only, then writes the result back over the file.
        File file = AppStartTest.photo(folder, name, modified);
        TiffOutputSet exif = new TiffOutputSet();
        // setGPSInDegrees takes longitude first, so the arguments come in the reverse order of
        // this method's parameters.
        exif.setGPSInDegrees(longitude, latitude);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExifRewriter().updateExifMetadataLossless(file, out, exif);
        Files.write(file.toPath(), out.toByteArray());
        // Rewriting the file changed its modification time, so the given time is set again; the
        // first test expects getDateTaken to equal it exactly.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Serves root through the stub, opens the main screen on the stub's URL and returns only after
     * the first load has started and finished.
     */
    void start() throws Exception {
        server = DriveServer.start(root, 0);
        launch(server.getUrl());
        waitForLoad();
    }

    /** Launches the main screen against that Drive root URL. */
    void launch(String driveUrl) throws Exception {
        // commit is synchronous, so the URL is stored before setup creates the activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("drive_root_url", driveUrl).commit();
        // setup takes the activity through create, start, resume and visible in one call.
        controller = Robolectric.buildActivity(FlavorSpecificMainAppActivity.class).setup();
        activity = controller.get();
    }

    void waitForLoad() throws Exception {
        boolean[] seen = {false};
        // A load counts as finished only after loadTask has been seen non-null and then null
        // again. The one-element array keeps that flag across polls, because a lambda cannot
        // assign a local variable. Without the flag, a poll made before the task exists would pass
        // at once.
        waitFor(() -> (seen[0] |= activity.loadTask != null) && activity.loadTask == null);
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Polls at most 600 times with 50 ms sleeps, about 30 s in all, and gives up silently;
        // callers assert afterwards. The looper is idled on each pass so that main-thread work
        // posted by background tasks can run.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One final idle runs whatever was posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MediaItem item(String name) {
        // Linear search of the shared list by file name. It returns the first match, or null,
        // which tests use to check that an item has gone.
        for (MediaItem item : PageRegistry.allItems) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    <T> T fragment(Class<T> type) {
        // Returns the first attached fragment of the requested type; when there is none, it fails
        // the test instead of returning null.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    boolean refreshing() {
        // Tests use this to check that every path, successful or failing, stops the
        // pull-to-refresh spinner.
        return activity.swipeRefreshLayout.isRefreshing();
    }

    void setFolderToScan(String folder) {
        // Commits the scan-folder preference on the running activity; the folder test only waits
        // afterwards, so the change itself must start the reload.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_folder_to_scan", folder).commit();
    }

    @Test
    public void firstLoadShowsTheDrivePhotosWithTheirDetailsOnThePagesAndTheMap() throws Exception {
        // Only beach.jpg gets a GPS position, so it alone should appear in the map's first cluster
        // renderer; hills.jpg sits in a nested subfolder.
        File beach = located(new File(root, "Holidays"), "beach.jpg", 1_600_000_000_000L, 48.85, 2.35);
        AppStartTest.photo(new File(root, "Holidays/2019"), "hills.jpg", 1_560_000_000_000L);

        start();

        String screen = AppLauncher.describe(activity);
        // contains, rather than equality, checks only the folder section: each folder path
        // indented by two spaces with its files below at four.
        assertTrue(screen, screen.contains("  /Holidays\n    beach.jpg\n  /Holidays/2019\n    hills.jpg\n"));
        MediaItem item = item("beach.jpg");
        assertEquals(1_600_000_000_000L, item.getDateTaken().getTimeInMillis());
        assertEquals(beach.length(), (long) item.getSize());
        assertEquals(48.85, item.getPosition().latitude, 1e-6);
        assertEquals(2.35, item.getPosition().longitude, 1e-6);
        // The thumbnail link is compared verbatim against the stub URL plus a fixed path ending in
        // the =s220 size suffix.
        assertEquals(server.getUrl() + "thumbnail/SG9saWRheXMvYmVhY2guanBn=s220", item.getThumbUri().toString());
        assertEquals("[beach.jpg]", fragment(MapsFragment.class).clusterRenderers.get(0).items.toString());
        // Any status other than PENDING shows that the load started the geo resolver task.
        assertNotEquals(AsyncTask.Status.PENDING, GeoResolverLoadingTask.getInstance().getStatus());
        assertFalse(refreshing());
    }

    @Test
    public void theSavedListIsShownAtTheNextStartWhenDriveIsUnreachable() throws Exception {
        located(new File(root, "Holidays"), "beach.jpg", 1_600_000_000_000L, 48.85, 2.35);
        AppStartTest.photo(new File(root, "Family"), "cake.jpg", 1_400_000_000_000L);
        start();
        // Simulates the next start with Drive down: the activity is torn down, the server stopped
        // and the in-memory list dropped, so only the saved list is left.
        controller.pause().stop().destroy();
        server.stop();
        forgetLoadedItems();

        // Relaunches on the same URL, which now refuses connections. The saved items must still
        // appear, Family before Holidays, and beach.jpg keeps its position, while the failure is
        // reported in a toast.
        launch(server.getUrl());
        waitForLoad();

        String screen = AppLauncher.describe(activity);
        assertTrue(screen, screen.contains("  /Family\n    cake.jpg\n  /Holidays\n    beach.jpg\n"));
        assertEquals(48.85, item("beach.jpg").getPosition().latitude, 1e-6);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        assertFalse(refreshing());
    }

    @Test
    public void pullToRefreshAndTheReloadItemAddTheNewPhotosOfTheFolder() throws Exception {
        AppStartTest.photo(new File(root, "Family"), "cake.jpg", 1_400_000_000_000L);
        start();

        AppStartTest.photo(new File(root, "Family"), "pulled.jpg", System.currentTimeMillis() - 60_000);
        // The refresh callback is called directly here, and the second reload goes through the
        // options menu, so both entry points are covered.
        activity.onRefresh();
        waitForLoad();
        AppStartTest.photo(new File(root, "Family"), "reloaded.jpg", System.currentTimeMillis() - 60_000);
        shadowOf(activity).clickMenuItem(R.id.action_reload);
        waitForLoad();

        String screen = AppLauncher.describe(activity);
        assertTrue(screen, screen.contains("cake.jpg") && screen.contains("pulled.jpg") && screen.contains("reloaded.jpg"));
        // Exactly three items: the reloads add the two new files without duplicating cake.jpg.
        assertEquals(3, PageRegistry.allItems.size());
    }

    @Test
    public void aNewFolderToScanIsFoundAtTheRootOrAnywhereAndReloaded() throws Exception {
        AppStartTest.photo(new File(root, "Holidays"), "beach.jpg", 1_600_000_000_000L);
        AppStartTest.photo(new File(root, "Holidays/2019"), "hills.jpg", 1_560_000_000_000L);
        AppStartTest.photo(new File(root, "Family"), "cake.jpg", 1_400_000_000_000L);
        start();

        setFolderToScan("Holidays");
        // Count, absence of cake.jpg and task end are checked together in one condition, because
        // any one of them alone could hold before the reload has finished.
        waitFor(() -> PageRegistry.allItems.size() == 2 && item("cake.jpg") == null && activity.loadTask == null);
        // Subfolders of the scanned folder are included, and an item's folder name is its path
        // from the Drive root.
        assertEquals("Holidays/2019", item("hills.jpg").getFolderName());
        assertEquals("Holidays", item("beach.jpg").getFolderName());

        // 2019 exists only below Holidays, so it must be found beneath the root; the screen then
        // lists it without a leading slash, unlike the root-relative paths.
        setFolderToScan("2019");
        waitFor(() -> PageRegistry.allItems.size() == 1 && activity.loadTask == null);
        String screen = AppLauncher.describe(activity);
        assertTrue(screen, screen.contains("  2019\n    hills.jpg\n") && !screen.contains("beach.jpg"));
    }

    @Test
    public void logoutSignsOutClearsTheSavedListAndTheNextLoadSignsInAgain() throws Exception {
        File cake = AppStartTest.photo(new File(root, "Family"), "cake.jpg", 1_400_000_000_000L);
        start();
        // After the first load, the saved list holds the one loaded item.
        assertEquals(1, MediaItemListCache.restore().size());

        shadowOf(activity).clickMenuItem(R.id.action_logout);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertTrue(MediaItemListCache.restore().isEmpty());
        // Logout signs out, empties the saved list and starts the sign-in screen for a result,
        // expected here with request code 3.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, signIn.requestCode);

        // Drive changes before the sign-in result arrives, so the next load must fetch afresh:
        // party.jpg is shown and cake.jpg is not.
        cake.delete();
        AppStartTest.photo(new File(root, "Family"), "party.jpg", 1_500_000_000_000L);
        activity.onActivityResult(3, Activity.RESULT_OK, signIn.intent);
        waitForLoad();

        assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));
        String screen = AppLauncher.describe(activity);
        assertTrue(screen, screen.contains("party.jpg") && !screen.contains("cake.jpg"));
        // The fresh load is saved again, replacing the list that logout cleared.
        assertEquals(1, MediaItemListCache.restore().size());
    }

    @Test
    public void aVideoOfTheFolderShowsOnThePagesOpensOnItsVideoPageAndPlays() throws Exception {
        File clip = new File(root, "Movies/clip.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        clip.setLastModified(1_600_000_000_000L);
        AppStartTest.photo(new File(root, "Movies"), "still.jpg", 1_500_000_000_000L);
        start();
        String screen = AppLauncher.describe(activity);
        // Splitting on the entry gives four parts when it occurs three times, once on each of the
        // pages named in the trailing comment.
        assertTrue(screen, screen.split("    clip.mp4\n", -1).length == 4); // Folders, Date and Rating

        // Opens the details screen by tapping clip.mp4 on page 0.
        DetailsAppActivity details = DetailsScreenTest.tap(activity, 0, "clip.mp4");
        MediaItem video = details.getCurrentItem();
        Toolbar toolbar = details.findViewById(R.id.toolbar);
        assertEquals("clip.mp4 0", video.getName() + " " + video.getMediaType());
        assertTrue(toolbar.getMenu().findItem(R.id.action_play).isVisible());
        shadowOf(details).clickMenuItem(R.id.action_play);
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(VideoPlayerAppActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the item's URI as a string extra named uri.
        assertEquals(video.getUri().toString(), play.getStringExtra("uri"));

        // With the two items in the folder, 1 minus the current position switches to the other
        // page, still.jpg, where the play action must be hidden.
        details.viewPager.setCurrentItem(1 - details.viewPager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toolbar.getMenu().findItem(R.id.action_play).isVisible());
        // Closes the details screens left open by tap, so they do not carry into later tests.
        new DetailsScreenTest().closeDetailsScreens();
    }

    @Test
    public void failedThumbnailsGetFreshLinksOneByOneAndInBatches() throws Exception {
        AppStartTest.photo(new File(root, "Family"), "cake.jpg", 1_400_000_000_000L);
        AppStartTest.photo(new File(root, "Family"), "party.jpg", 1_500_000_000_000L);
        start();
        PagerFragment page = fragment(PagerFragment.class);

        MediaItem cake = item("cake.jpg");
        MediaItem party = item("party.jpg");
        String cakeLink = cake.getThumbUri().toString();
        String partyLink = party.getThumbUri().toString();
        Uri expired = Uri.parse(server.getUrl() + "thumbnail/expired=s220");
        // Both items are pointed at the same expired link before their load failures are reported.
        cake.setThumbUri(expired);
        party.setThumbUri(expired);
        DrawableImageViewTarget target = new DrawableImageViewTarget(new ImageView(activity));

        // One failure goes through a listener built here and the other through the page adapter's
        // own listener; both must put back the link the first load gave.
        new FallbackErrorListener(activity, false, null).onLoadFailed(null, new MediaItemTarget(cake, expired, "cake"), target, false);
        page.adapter.errorListener.onLoadFailed(null, new MediaItemTarget(party, expired, "party"), target, false);
        // Waits until both links again equal the values saved before they were overwritten.
        waitFor(() -> cake.getThumbUri().toString().equals(cakeLink) && party.getThumbUri().toString().equals(partyLink));

        assertEquals(cakeLink, cake.getThumbUri().toString());
        assertEquals(partyLink, party.getThumbUri().toString());

        // a file gone from Drive has no fresh link: its batch request still loads what it has
        new File(new File(root, "Family"), "party.jpg").delete();
        DrawableImageViewTarget gone = new DrawableImageViewTarget(new ImageView(activity));
        page.adapter.errorListener.onLoadFailed(null, new MediaItemTarget(party, expired, "party"), gone, false);
        // A non-null request on the new target shows that a load was still issued for it, even
        // with the file gone.
        waitFor(() -> gone.getRequest() != null);
        assertNotNull(gone.getRequest());
    }

    @Test
    public void anUnpaidAppLoadsOnlyTheTrialNumberOfItems() throws Exception {
        int trialLimit = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.trial_version_cloud_load_items_limit_number);
        // i runs from 0 to trialLimit inclusive, so trialLimit + 1 photos are written a minute
        // apart, one more than the limit; a limit of 100 gives 101 photos.
        for (int i = 0; i <= trialLimit; i++) {
            AppStartTest.photo(new File(root, "Many"), "photo" + i + ".jpg", 1_400_000_000_000L + i * 60_000L);
        }

        start();

        // The load stops exactly at the limit, and the toast shows the format string filled in
        // with that number.
        assertEquals(trialLimit, PageRegistry.allItems.size());
        assertTrue(ShadowToast.showedToast(String.format(activity.getString(R.string.trial_version_item_limit_s), trialLimit)));
    }

    @Test
    public void theHardLimitStopsEveryLoadAndTheTrialLimitOnlyUnpaidTasks() {
        // Built with null arguments and never executed; only its limit check is called.
        ItemLimitTask task = new GoogleDriveLoadingTask(null, null, null, null, true, false);

        // checkItemLimit returns true once the count reaches the limit. The hard limit trips at
        // cloudLoadItemsLimit but not one below it, and posts a toast that appears once the looper
        // runs.
        assertTrue(task.checkItemLimit(task.cloudLoadItemsLimit, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Max items reached. Please use a date restriction", ShadowToast.getTextOfLatestToast());
        assertFalse(task.checkItemLimit(task.cloudLoadItemsLimit - 1, false));
        // With the second argument true and the app unpaid, the trial limit also applies:
        // trialLoadItemsLimit trips, trialLoadItemsLimit - 1 does not.
        assertTrue(task.checkItemLimit(task.trialLoadItemsLimit, true));
        assertFalse(task.checkItemLimit(task.trialLoadItemsLimit - 1, true));
        // Once purchased, the trial limit no longer trips, but the hard limit still does.
        InAppPurchaseHelper.purchased = true;
        assertFalse(task.checkItemLimit(task.trialLoadItemsLimit, true));
        assertTrue(task.checkItemLimit(task.cloudLoadItemsLimit, true));
    }

    @Test
    public void aMissingFolderAndACancelledSignInShowTheirErrorAndStopTheSpinner() throws Exception {
        // The scan folder is set before launch and does not exist on Drive, so the first load ends
        // with the not-found toast and the spinner off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_folder_to_scan", "Nowhere").commit();
        server = DriveServer.start(root, 0);
        launch(server.getUrl());
        String notFound = "Folder Nowhere not found in your Google Drive";
        waitFor(() -> ShadowToast.showedToast(notFound));
        assertTrue(ShadowToast.showedToast(notFound));
        assertFalse(refreshing());

        AppStartTest.photo(new File(root, "Nowhere"), "cake.jpg", 1_400_000_000_000L); // a sign-in now would load it
        activity.onActivityResult(4, Activity.RESULT_CANCELED, null); // the Drive authorization screen cancelled
        shadowOf(Looper.getMainLooper()).idle();
        // The cancelled authorization result must report an error containing the INTERNAL_ERROR
        // status code.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(String.valueOf(CommonStatusCodes.INTERNAL_ERROR)));
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        shadowOf(Looper.getMainLooper()).idle();
        // Logout turns the spinner on while it waits for the sign-in result.
        assertTrue(refreshing());
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling sign-in must stop the spinner, leave no account and load nothing, although
        // the folder now holds a photo.
        activity.onActivityResult(signIn.requestCode, Activity.RESULT_CANCELED, null);
        waitFor(() -> !refreshing());

        assertFalse(refreshing());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertTrue(PageRegistry.allItems.isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(String.valueOf(CommonStatusCodes.INTERNAL_ERROR)));
    }
}
