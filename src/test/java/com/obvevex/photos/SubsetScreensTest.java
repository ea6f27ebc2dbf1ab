/*
 * Robolectric tests of the two subset screens, opened from a main screen started on a temporary
 * folder of photos. Each test taps a section header, a menu item or a map button. It then uses
 * follow to start by hand the activity that screen launched, because Robolectric only records
 * started intents. Waiting is done by idling the main looper in small steps with short real sleeps
 * in between. Static registry state is cleared before each test. Several tests post EventBus
 * events in place of changes made on other screens.
 */
package com.obvevex.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.data.sort.PageRegistry;
import app.gallery.pager.BaseMediaViewHolder;
import app.gallery.pager.ListEntry;
import app.gallery.pager.PagerFragment;
import app.gallery.pager.SelectionManager;
import app.main.MainActivity;
import app.model.ItemList;
import app.model.PageEntry;
import app.model.event.DataChangedEventFlags;
import app.subset.pager.SinglePageAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.details.DetailsAppActivity;
import com.obvevex.photos.main_pager.page_map.MapsFragment;
import com.obvevex.photos.subset.subset_full.SubsetAppActivity;
import com.obvevex.photos.subset.subset_preview.SubsetPreviewAppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** The subset screens, opened from the started main screen: the preview of a few items and the full subset. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class SubsetScreensTest {

    /**
     * One day in milliseconds, used to put each drive photo on its own day.
     */
    static final long DAY = 86_400_000L;
    /** 2014-05-13 12:00 UTC: the same calendar day in every time zone within 11 hours of UTC. */
    static final long MAY_13_2014 = 1_399_982_400_000L;

    /**
     * main is the screen the subsets are opened from, reused by later steps; screen is the
     * controller of the last activity follow started, so a test can pause and resume it.
     */
    MainActivity main;
    ActivityController<? extends Activity> screen;

    /** The app's static state outlives a test in this JVM: start each test from an app that has loaded nothing. */
    @Before
    public void forgetTheLastRun() {
        // Clears the registry's items and those of every page it holds, and drops any action mode
        // a previous test left open.
        PageRegistry.clearItems();
        for (int i = 0; i < PageRegistry.pagesById.size(); i++) PageRegistry.pagesById.valueAt(i).clearItems();
        SelectionManager.actionMode = null;
    }

    /** Holidays: beach0..2 (three days of 2020); Family: cake0..5 (May 13 to 18, 2014). */
    static File drive() throws Exception {
        File root = Files.createTempDirectory("drive").toFile();
        // Nine photos in all: three in Holidays and six in Family, each a day after the one
        // before, so Family covers six calendar days.
        for (int i = 0; i < 3; i++) AppStartTest.photo(new File(root, "Holidays"), "beach" + i + ".jpg", 1_600_000_000_000L + i * DAY);
        for (int i = 0; i < 6; i++) AppStartTest.photo(new File(root, "Family"), "cake" + i + ".jpg", MAY_13_2014 + i * DAY);
        return root;
    }

    /** Trip: town0..5, one day, with an EXIF GPS position in Lisbon. */
    static File locatedDrive() throws Exception {
        // plain holds untagged source photos; each is rewritten with the GPS tag into Trip.
        File root = Files.createTempDirectory("drive").toFile(), plain = Files.createTempDirectory("plain").toFile();
        new File(root, "Trip").mkdirs();
        for (int i = 0; i < 6; i++) {
            TiffOutputSet exif = new TiffOutputSet();
            // commons-imaging takes longitude first, then latitude.
            exif.setGPSInDegrees(-9.14, 38.72);
            File file = new File(root, "Trip/town" + i + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                new ExifRewriter().updateExifMetadataLossy(AppStartTest.photo(plain, i + ".jpg", 0), out, exif);
            }
            // Spaced one hour apart, so the last is five hours after the first and all six share
            // one day, as the single-date title expects.
            file.setLastModified(MAY_13_2014 + i * 3_600_000L);
        }
        return root;
    }

    /** The geocoder of a device with a backend: every position is in Lisbon, Portugal. */
    @Implements(Geocoder.class)
    public static class LisbonGeocoder {
        /**
         * Ignores the position and the maximum and always answers one address with a locality and
         * a country, which the subset titles "Lisbon - Portugal".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setLocality("Lisbon");
            address.setCountryName("Portugal");
            return Collections.singletonList(address);
        }
    }

    static void idle() throws InterruptedException {
        // Ten rounds of 100 ms of looper time and a 20 ms real sleep: about one second on the
        // looper's clock and 200 ms of real time per call, so work posted from other threads
        // between rounds is still run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The gallery page of a main tab, once its sections are loaded. */
    static PagerFragment page(MainActivity activity, int position) throws Exception {
        activity.viewPager.setCurrentItem(position);
        // Up to 50 idle calls, about fifty seconds of looper time, before failing. The Integer
        // equals means a fragment whose pagePosition is null never matches. A page counts as
        // loaded once it has any section entry.
        for (int i = 0; i < 50; i++) {
            idle();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PagerFragment && Integer.valueOf(position).equals(((PagerFragment) fragment).pagePosition)
                        && !((PagerFragment) fragment).adapter.sections.isEmpty()) {
                    return (PagerFragment) fragment;
                }
            }
        }
        throw new AssertionError("page " + position + " shows nothing");
    }

    /** The row of a gallery page whose header title or item name ends with the text ("more": the show-more row). */
    static BaseMediaViewHolder row(PagerFragment page, String text) throws Exception {
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        for (int position = 0; position < page.adapter.sections.size(); position++) {
            ListEntry entry = page.adapter.sections.get(position);
            // Header rows match by title, a loaded non-header entry counts as the show-more row,
            // and others match by item name. Suffix matching lets "Holidays" find the "/Holidays"
            // header. The list is scrolled there and idled so a view holder is bound before it is
            // returned.
            if ((entry.header ? entry.title : entry.loaded ? "more" : entry.item.getName()).endsWith(text)) {
                list.scrollToPosition(position);
                idle();
                return (BaseMediaViewHolder) list.findViewHolderForAdapterPosition(position);
            }
        }
        throw new AssertionError("no row " + text);
    }

    static List<String> titles(PagerFragment page) {
        List<String> titles = new ArrayList<>();
        // Headers contribute their title, every other entry its item's name.
        for (ListEntry entry : page.adapter.sections) titles.add(entry.header ? entry.title : entry.item.getName());
        return titles;
    }

    /** Starts the screen that the activity started last, with its intent, as the system would. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T follow(Activity from) throws Exception {
        // The next started intent is taken off the queue, so a second follow sees the next launch;
        // the screen is built with that intent so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        idle();
        return (T) screen.get();
    }

    /** Starts the app on the drive and taps the header of the folder's section on the folder tab. */
    <T extends Activity> T openSection(File drive, String folder) throws Exception {
        // Assigns main too, so a test can come back to the main screen afterwards.
        main = AppLauncher.start(drive);
        row(page(main, 0), folder).headerView.performClick();
        return follow(main);
    }

    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        // Only the rows laid out as children of the list are read, in screen order.
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.name_text)).getText().toString());
        return names;
    }

    static MediaItem detailsItem(Intent intent) {
        assertEquals(DetailsAppActivity.class.getName(), intent.getComponent().getClassName());
        // Resolves the item from the page id and position extras the intent carries, after
        // checking that the intent targets the details screen.
        return PageRegistry.getPage(intent.getIntExtra("dataHolderId", -1)).getItems().get(intent.getIntExtra("initPosition", -1));
    }

    // ---- preview of 2 to 5 items

    @Test
    public void aSectionOfThreeOpensThePreviewWithTheirThumbnailsAndNames() throws Exception {
        // Three items fall within the preview's range; they are listed newest first.
        SubsetPreviewAppActivity preview = openSection(drive(), "Holidays");

        ListView list = preview.findViewById(R.id.lvItems);
        assertEquals(List.of("beach2.jpg", "beach1.jpg", "beach0.jpg"), rows(list));
        for (int i = 0; i < 3; i++) assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.img_cir)).getDrawable());
    }

    @Test
    public void aTapOnAPreviewRowOpensTheDetailsAtThatItem() throws Exception {
        SubsetPreviewAppActivity preview = openSection(drive(), "Holidays");

        ListView list = preview.findViewById(R.id.lvItems);
        // Position 1 is the middle row, beach1.
        list.performItemClick(list.getChildAt(1), 1, 1);

        assertEquals("beach1.jpg", detailsItem(shadowOf(preview).getNextStartedActivity()).getName());
    }

    @Test
    public void thePopOutButtonReplacesThePreviewWithTheFullSubset() throws Exception {
        SubsetPreviewAppActivity preview = openSection(drive(), "Holidays");

        preview.findViewById(R.id.popout_button).performClick();

        assertTrue(preview.isFinishing());
        SubsetAppActivity full = follow(preview);
        // The full subset opens with the section's header row followed by the three items.
        assertEquals(List.of("/Holidays", "beach2.jpg", "beach1.jpg", "beach0.jpg"), titles(full.pagerAdapter.currentFragment));
    }

    @Test
    public void aTapOutsideThePreviewClosesIt() throws Exception {
        SubsetPreviewAppActivity preview = openSection(drive(), "Holidays");

        preview.findViewById(R.id.subset_dismiss_click_view).performClick();

        assertTrue(preview.isFinishing());
    }

    @Test
    public void thePreviewShowsAChangeMadeElsewhereWhenItComesBack() throws Exception {
        SubsetPreviewAppActivity preview = openSection(drive(), "Holidays");
        // Paused first, so the change below reaches the preview while it is in the background.
        screen.pause();

        // a screen on top changes the items (here: deletes one) and announces it for later, as the details screen does
        PageRegistry.removeItem(PageRegistry.subsetPage.getItems().get(0));
        EventBus.getDefault().post(new DataChangedEventFlags(false, false, false, false, true, false));
        screen.resume();
        idle();

        // The removed item was the subset page's first, beach2, so only the two older rows remain
        // after resuming.
        assertEquals(List.of("beach1.jpg", "beach0.jpg"), rows(preview.findViewById(R.id.lvItems)));
    }

    // ---- full subset

    @Test
    public void theHeaderShowsTheTopRatedPictureAndATapOpensIt() throws Exception {
        main = AppLauncher.start(drive());
        // Only cake2 is rated, so it is the top-rated picture of Family, whose header image and
        // tap are checked.
        for (MediaItem item : PageRegistry.allItems) if (item.getName().equals("cake2.jpg")) item.setRating((short) 4);
        row(page(main, 0), "Family").headerView.performClick();
        SubsetAppActivity full = follow(main);

        assertNotNull(full.subsetImageView.getDrawable());
        full.subsetImageView.performClick();
        assertEquals("cake2.jpg", detailsItem(shadowOf(full).getNextStartedActivity()).getName());
    }

    @Test
    public void searchResultsAreTitledWithTheirFolderAndTheirDateRange() throws Exception {
        main = AppLauncher.start(drive());
        // A search intent delivered to the running main screen; "cake" matches all six Family
        // photos, so the title names that folder and the range covers six days.
        main.onNewIntent(new Intent().putExtra("search_query", "cake"));
        idle();
        SubsetAppActivity full = follow(main);

        assertEquals("/Family", full.collapsingToolbar.getTitle().toString());
        assertEquals("May 13, 2014 to May 18, 2014 (6 days)", ((TextView) full.findViewById(R.id.date_text_view)).getText().toString());
    }

    @Test
    @Config(shadows = LisbonGeocoder.class)
    public void locatedItemsAreTitledWithTheirPlaceAndTheirSingleDay() throws Exception {
        SubsetAppActivity full = openSection(locatedDrive(), "Trip");

        assertEquals("Lisbon - Portugal", full.collapsingToolbar.getTitle().toString());
        assertEquals("May 13, 2014", ((TextView) full.findViewById(R.id.date_text_view)).getText().toString());
    }

    @Test
    public void theListTabShowsTheItemsAndTheMapTabCollapsesTheHeader() throws Exception {
        SubsetAppActivity full = openSection(drive(), "Family");
        int[] offset = {0};
        // The cast selects the AppBarLayout listener overload; the array keeps the latest vertical
        // offset, negative once the header collapses and zero when fully expanded.
        full.appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (bar, value) -> offset[0] = value);

        assertEquals(2, full.tabLayout.getTabCount());
        assertNotNull(full.tabLayout.getTabAt(1).getIcon());
        // Seven rows: the Family header and its six photos.
        assertEquals(7, titles(full.pagerAdapter.currentFragment).size());
        full.tabLayout.getTabAt(1).select();
        idle();
        assertTrue(full.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MapsFragment && f.isResumed()));
        assertTrue("collapsed: " + offset[0], offset[0] < 0);
        full.tabLayout.getTabAt(0).select();
        idle();
        assertEquals(0, offset[0]);
    }

    @Test
    public void showOnMapOfASelectionOpensTheFullSubsetOnItsMap() throws Exception {
        main = AppLauncher.start(drive());
        PagerFragment folders = page(main, 0);
        // A long click on the header selects the whole section and starts the action mode read
        // next.
        row(folders, "Holidays").headerView.performLongClick();
        ActionMode mode = SelectionManager.actionMode;
        folders.adapter.selection.callback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_show_on_map));

        SubsetAppActivity full = follow(main);
        assertEquals(3, full.dataHolder.getItems().size());
        // Tab 1 is the map tab, opened directly with the three Holidays items.
        assertEquals(1, full.viewPager.getCurrentItem());
        assertTrue(full.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MapsFragment && f.isResumed()));
    }

    @Test
    public void photosWithoutPlaceOpenFromTheMapInASubsetWithoutMap() throws Exception {
        main = AppLauncher.start(drive());
        // Main tab 3 holds the map fragment.
        main.viewPager.setCurrentItem(3);
        idle();
        Fragment map = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MapsFragment).findFirst().get();
        map.getView().findViewById(R.id.unknown_locations_button).performClick();

        SubsetAppActivity full = follow(main);
        // None of the drive's photos has a position, so all nine appear; without places the subset
        // has a single list page and no map action.
        assertEquals(9, full.dataHolder.getItems().size());
        assertTrue(full.pagerAdapter instanceof SinglePageAdapter);
        assertEquals(1, full.tabLayout.getTabCount());
        assertFalse(full.toolbar.getMenu().findItem(R.id.action_show_on_map).isVisible());
    }

    @Test
    public void theSortModeChosenInTheMenuReordersTheListAndIsKeptForTheNextSubset() throws Exception {
        SubsetAppActivity full = openSection(drive(), "Family");
        assertEquals("/Family", titles(full.pagerAdapter.currentFragment).get(0));

        // The sort dialog's entry at position 1 is the one stored as "DATE".
        shadowOf(full).clickMenuItem(R.id.action_sort_mode);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();

        List<String> byDate = titles(full.pagerAdapter.currentFragment);
        // Sorted by date, the folder header row no longer appears.
        assertFalse(byDate.toString(), byDate.contains("/Family"));
        assertEquals("DATE", PreferenceManager.getDefaultSharedPreferences(full).getString("pref_key_last_subset_sort_mode", null));
        full.finish();
        // The main screen is still running, so the same section is reopened and must keep the date
        // order from the stored preference.
        row(page(main, 0), "Family").headerView.performClick();
        SubsetAppActivity next = follow(main);
        assertEquals(byDate, titles(next.pagerAdapter.currentFragment));
    }

    @Test
    public void theShareButtonSharesAllItemsOfAShowMoreSubset() throws Exception {
        // Compact folders in one column, the setup under which the folder tab is expected to show
        // a show-more row.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_folder_compact_view_mode", true)
                .putString("pref_num_columns", "1").commit();
        main = AppLauncher.start(drive());
        row(page(main, 0), "more").headerView.performClick();
        SubsetAppActivity full = follow(main);

        full.findViewById(R.id.subset_fab).performClick();

        Intent chooser = shadowOf(full).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The share text is expected to hold one line per item, six in all.
        assertEquals(6, share.getStringExtra(Intent.EXTRA_TEXT).split("\n").length);
    }

    @Test
    public void showOnMapHandsTheItemsToTheMainMapAndCloses() throws Exception {
        SubsetAppActivity full = openSection(locatedDrive(), "Trip");

        shadowOf(full).clickMenuItem(R.id.action_show_on_map);
        idle();

        // The subset finishes and the main screen switches to tab 3, its map.
        assertTrue(full.isFinishing());
        assertEquals(3, main.viewPager.getCurrentItem());
    }

    @Test
    public void theSubsetClosesWhenAnotherScreenShowsPlacedItemsOnTheMapOrAGalleryEntry() throws Exception {
        SubsetAppActivity full = openSection(locatedDrive(), "Trip");
        Intent intent = full.getIntent();
        MediaItem placed = full.dataHolder.getItems().get(0);
        // A copy of a placed item with its position removed; posting it must leave the subset
        // open, while posting the placed item closes it.
        MediaItem unplaced = new MediaItem(placed);
        unplaced.setPosition(null);

        EventBus.getDefault().post(new ItemList(unplaced));
        assertFalse(full.isFinishing());
        EventBus.getDefault().post(new ItemList(placed));
        assertTrue(full.isFinishing());
        // A fresh subset from the same intent, to check that a gallery entry for the folder tab
        // closes it as well.
        SubsetAppActivity again = Robolectric.buildActivity(SubsetAppActivity.class, intent).setup().get();
        EventBus.getDefault().post(new PageEntry(PageRegistry.folderTab, placed));
        assertTrue(again.isFinishing());
    }
}
