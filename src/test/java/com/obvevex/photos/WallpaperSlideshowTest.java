/*
 * Robolectric tests for the wallpaper features: setting a selected photo as the wallpaper,
 * building a slideshow from a selection, the slideshow screen with no pictures, starting and
 * stopping the repeating alarm, alarm ticks that advance and wrap the stored index, and deleting
 * an item. The slideshow state lives in preferences (path list, current index, activated flag,
 * interval), which stored() writes and the assertions read back. startAndSelect() drives the main
 * app with a long click. openScreen() builds the slideshow activity directly after forcing the
 * static PageRegistry flag, and restore() puts that flag back after each test.
 */
package com.obvevex.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.data.sort.PageRegistry;
import app.gallery.pager.BaseMediaViewHolder;
import app.gallery.pager.PagerFragment;
import app.gallery.pager.SelectionManager;
import app.prefs.PreferenceStore;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.main_pager.page_map.MapPageTest;
import com.obvevex.photos.wallpaper_slideshow.WallpaperSlideshowAlarm;
import com.obvevex.photos.wallpaper_slideshow.WallpaperSlideshowAppActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class WallpaperSlideshowTest {

    /**
     * JUnit creates a new instance for each test method, so this snapshot is taken just before the
     * test runs.
     */
    final Context context = RuntimeEnvironment.getApplication();
    final boolean wasInitialized = PageRegistry.initialized;

    @After
    public void restore() {
        // openScreen() sets the static flag to true, and it would otherwise leak into later tests.
        PageRegistry.initialized = wasInitialized;
    }

    /** Starts the app on a Drive folder of two located photos (the map draws them), selects the first item of the shown page by a long click. */
    static PagerFragment startAndSelect() throws Exception {
        // Both photos go into one "Holidays" folder under a fresh temporary root, so every run
        // starts with only these two items.
        File root = Files.createTempDirectory("drive").toFile();
        DriveLoadingTest.located(new File(root, "Holidays"), "beach.jpg", 1_600_000_000_000L, 48.85, 2.35);
        DriveLoadingTest.located(new File(root, "Holidays"), "hills.jpg", 1_500_000_000_000L, 41.9, 12.5);
        FlavorSpecificMainAppActivity activity = AppLauncher.start(root);
        // Waiting for two thumbnail markers lets the app's loading settle before the pager
        // fragments are searched.
        MapPageTest.mapOf(activity, 2); // the map page draws its thumbnail markers
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only the visible pager with a built adapter is the one on screen, so its holders
            // exist and can be long-clicked.
            if (fragment instanceof PagerFragment && ((PagerFragment) fragment).adapter != null && fragment.isVisible()) {
                PagerFragment page = (PagerFragment) fragment;
                RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
                // Section positions equal adapter positions, and header sections are skipped, so
                // the first non-header index is the first photo.
                for (int i = 0; i < page.adapter.sections.size(); i++) {
                    if (!page.adapter.sections.get(i).header) {
                        ((BaseMediaViewHolder) list.findViewHolderForAdapterPosition(i)).headerView.performLongClick();
                        return page;
                    }
                }
            }
        }
        // Reached when no visible pager is found or when every section is a header.
        throw new AssertionError("no item shown");
    }

    /**
     * Polls for up to 300 rounds of 50 ms (about 15 s), idling the main looper each round. It does
     * not fail on timeout, so callers assert afterwards. The final idle runs tasks posted by the
     * work that just finished.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Photos made by the test, stored as the slideshow's list with the given current index and state. */
    List<String> stored(int count, int index, boolean activated) throws Exception {
        File folder = Files.createTempDirectory("slides").toFile();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each photo is stored as a file URI string, in the same form the slideshow list keeps
            // its entries.
            paths.add(Uri.fromFile(AppStartTest.photo(folder, "p" + i + ".jpg", 1_500_000_000_000L)).toString());
        }
        PreferenceStore.setPreference(context, "pref__background_paths_list", paths);
        PreferenceStore.setPreference(context, "pref__background_current_index", index);
        PreferenceStore.setPreference(context, "pref__background_activated", activated);
        // The interval slot starts at 0, and the start test later expects the chosen dialog
        // position (2) here.
        PreferenceStore.setPreference(context, "pref__background_time", 0);
        return paths;
    }

    /** The slideshow screen as its own intent opens it, once the app has loaded its media. */
    static WallpaperSlideshowAppActivity openScreen(Intent intent) {
        // Marks the media as already loaded, so the screen builds from the stored list at once.
        PageRegistry.initialized = true;
        return Robolectric.buildActivity(WallpaperSlideshowAppActivity.class, intent).setup().get();
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    ArrayList<String> storedList() {
        return PreferenceStore.getPreference(context, "pref__background_paths_list");
    }

    Integer storedIndex() {
        return PreferenceStore.getPreference(context, "pref__background_current_index");
    }

    @Test
    public void setAsWallpaperFromTheSelectionSetsThePictureAtItsOwnSize() throws Exception {
        startAndSelect();
        SelectionManager.actionMode.getMenu().performIdentifierAction(R.id.action_set_as_wallpaper, 0);
        WallpaperManager wallpapers = WallpaperManager.getInstance(context);
        // The wallpaper is set off the calling thread, and the toast marks its end.
        waitFor(() -> ShadowToast.showedToast("Wallpaper set"));
        Bitmap wallpaper = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Width and height are compared as one "WxH" string, so a failure shows both. 64x48 is the
        // photo's own size, not a thumbnail's.
        assertEquals(64 + "x" + 48, wallpaper.getWidth() + "x" + wallpaper.getHeight()); // not the map markers' size
        assertTrue(ShadowToast.showedToast("Wallpaper set"));
    }

    @Test
    public void slideshowFromTheSelectionStoresItAndShowsItsGrid() throws Exception {
        Fragment main = startAndSelect();
        SelectionManager.actionMode.getMenu().performIdentifierAction(R.id.action_wallpaper_task, 0);

        // The intent that the selection action started is reused to open the screen, just as the
        // app would.
        Intent started = shadowOf(main.getActivity()).getNextStartedActivity();
        assertEquals(WallpaperSlideshowAppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, storedList().size());
        // The message argument prints the stored entry if it lacks the thumbnail path segment.
        assertTrue(storedList().get(0), storedList().get(0).contains("/thumbnail/"));
        assertEquals(0, (int) storedIndex());
        WallpaperSlideshowAppActivity screen = openScreen(started);
        // A single selected photo gives a single grid item, and the start button is shown because
        // the list is not empty.
        assertEquals(1, screen.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.fab.getVisibility());
    }

    @Test
    public void withoutPicturesTheScreenShowsTheHelpAndNoButton() throws Exception {
        stored(0, 0, false);
        WallpaperSlideshowAppActivity screen = openScreen(null);
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
        assertEquals(View.GONE, screen.fab.getVisibility());
    }

    @Test
    public void startAsksTheIntervalAndArmsTheAlarm() throws Exception {
        stored(2, 0, false);
        WallpaperSlideshowAppActivity screen = openScreen(null);
        screen.fab.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The interval dialog offers five choices. Clicking position 2 must give an hourly
        // repeating alarm that wakes the device.
        assertEquals(5, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        assertTrue((Boolean) PreferenceStore.getPreference(context, "pref__background_activated"));
        assertEquals(2, (int) (Integer) PreferenceStore.getPreference(context, "pref__background_time"));
        // The toast counts from 1, so setting index 0 of a two-photo list reads "(1/2)".
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("(1/2)"));
    }

    @Test
    public void stopCancelsTheAlarm() throws Exception {
        stored(2, 0, false);
        // The alarm is scheduled before the screen opens, so the button click stops the slideshow
        // instead of starting it.
        WallpaperSlideshowAlarm.startAlarm(context);
        WallpaperSlideshowAppActivity screen = openScreen(null);
        screen.fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms().peekNextScheduledAlarm());
        assertTrue(!(Boolean) PreferenceStore.getPreference(context, "pref__background_activated"));
        assertEquals("Wallpaper slideshow stopped", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAlarmTickSetsTheNextPictureAndWrapsTheIndex() throws Exception {
        // Three photos with the current index at 1: the first tick sets index 2, shown as "(3/3)",
        // and the second wraps to 0, shown as "(1/3)".
        stored(3, 1, true);
        WallpaperSlideshowAlarm.startAlarm(context);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        waitFor(() -> ShadowToast.showedToast("Wallpaper set (3/3)"));
        assertEquals(2, (int) storedIndex());
        assertTrue(ShadowToast.showedToast("Wallpaper set (3/3)"));
        assertNotNull(shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // The alarm repeats, so the same schedule is still pending and can be fired again.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        waitFor(() -> ShadowToast.showedToast("Wallpaper set (1/3)"));
        assertEquals(0, (int) storedIndex());
        assertTrue(ShadowToast.showedToast("Wallpaper set (1/3)"));
    }

    @Test
    public void aTickAfterTheSlideshowStoppedCancelsTheAlarm() throws Exception {
        stored(2, 0, true);
        WallpaperSlideshowAlarm.startAlarm(context);
        // The alarm is captured before the flag is cleared. Firing it with the flag off must
        // cancel it and leave the index untouched at 0.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        PreferenceStore.setPreference(context, "pref__background_activated", false);
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(0, (int) storedIndex());
    }

    @Test
    public void removingTheLastPictureRemovesTheSameItemFromTheStoredList() throws Exception {
        // Index 2 of three is the last item. Deleting it must drop the same entry from the stored
        // list and move the index back to 1, the new last position.
        List<String> paths = stored(3, 2, false);
        WallpaperSlideshowAppActivity screen = openScreen(null);
        shadowOf(screen).clickMenuItem(R.id.action_delete);

        assertEquals(Arrays.asList(paths.get(0), paths.get(1)), storedList());
        assertEquals(2, screen.mediaItems.size());
        assertEquals(paths.get(1), screen.mediaItems.get(1).getKey());
        assertEquals(1, (int) storedIndex());
    }
}
