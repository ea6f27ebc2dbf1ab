/*
 * Launches the main screen under Robolectric on a temporary folder of five generated JPEGs, then
 * checks its tabs, gallery sections, drawer and menu actions, hidden folders, search, back
 * handling, theme recreation, camera button and paid state. The tests further down call the
 * sorting, section-header, view-mode and search rules directly, with no screen. PageRegistry and
 * the purchase flags are static and outlive a single test, so forgetTheLastTest resets them before
 * each one. start writes the photos and preferences before the app launches, so its first load
 * reads them. Loading continues after launch, so most checks poll through waitFor, which runs the
 * main looper and sleeps until a condition holds.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.AppLauncher;
import com.obvevex.photos.FlavorSpecificMainAppActivity;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.data.sort.MediaItemSorter.SortMode;
import com.obvevex.photos.main_pager.page_map.MapsFragment;
import com.obvevex.photos.preferences.PreferencesAppActivity;

import app.billing.InAppPurchaseHelper;
import app.data.sort.PageRegistry;
import app.gallery.pager.BaseMediaViewHolder;
import app.gallery.pager.DiffCallback;
import app.gallery.pager.ListEntry;
import app.gallery.pager.PagerFragment;
import app.gallery.pager.SectionAdapter;
import app.util.DateFormatter;
import photos.search.SearchMatcher;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's own jobs, driven on the app started against the Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class MainScreenTest {
    /**
     * Only these two coordinates go into EXIF: beach.jpg gets Paris and hills.jpg gets Rome. The
     * map therefore has two markers far apart, which lets the back-press test tell a zoomed-in
     * view from one that shows every item.
     */
    static final LatLng PARIS = new LatLng(48.85, 2.35), ROME = new LatLng(41.9, 12.5);

    @Before
    public void forgetTheLastTest() {
        // The registry is static, so its flag, its items, each page's items and each tab's active
        // state carry over from the previous test unless reset here.
        PageRegistry.initialized = false;
        PageRegistry.clearItems();
        for (int i = 0; i < PageRegistry.pagesById.size(); i++) PageRegistry.pagesById.valueAt(i).clearItems();
        // Every tab is set active again, so the four-tab layout the other tests expect does not
        // depend on which test ran before.
        for (int i = 0; i < PageRegistry.tabsByPosition.size(); i++) PageRegistry.tabsByPosition.valueAt(i).setActive(true);
        // Both the app's purchase flag and the billing library's owned products are cleared,
        // because proIsOfferedWhileUnpaidAndHiddenOnceOwned marks the pro item as owned and every
        // other test expects an unpaid app.
        InAppPurchaseHelper.purchased = false;
        BillingProcessor.clearOwnedForTest();
    }

    static void photo(File root, String name, long modified, LatLng at) throws Exception {
        File file = new File(root, name);
        // Creating the parent folders lets a name such as "Holidays/beach.jpg" land in a
        // subfolder, which becomes a folder section on the Folders page.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // A null location writes no GPS tags, so the photo has no map marker.
        if (at != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setLatLong(at.latitude, at.longitude);
            exif.saveAttributes();
        }
        // The timestamp is set last because saving the EXIF attributes rewrites the file, which
        // would otherwise replace the chosen time.
        file.setLastModified(modified);
    }

    /** Holidays: beach (Paris), dune, sea of 2020, hills of 2017 (Rome); Family: cake of 2014. */
    static FlavorSpecificMainAppActivity start(String... prefs) throws Exception {
        // Each call gets a fresh temporary folder, so photos from one test never show up in
        // another.
        File root = Files.createTempDirectory("drive").toFile();
        // The modified times put beach, dune and sea in 2020, hills in 2017 and cake in 2014.
        // These are the year headers the date-page tests expect.
        photo(root, "Holidays/beach.jpg", 1_600_000_000_000L, PARIS);
        // Dune and sea follow beach by one and two hours and have no location. As a result, 2020
        // holds three items and only two photos in the whole set carry coordinates.
        photo(root, "Holidays/dune.jpg", 1_600_003_600_000L, null);
        photo(root, "Holidays/sea.jpg", 1_600_007_200_000L, null);
        photo(root, "Holidays/hills.jpg", 1_500_000_000_000L, ROME);
        photo(root, "Family/cake.jpg", 1_400_000_000_000L, null);
        SharedPreferences.Editor editor = prefs().edit();
        // The arguments are key/value pairs. The value "true" is stored as a boolean and any other
        // value as a string, so start("pref_num_columns", "1", "pref_date_compact_view_mode",
        // "true") writes one string and one boolean. An odd count fails on prefs[i + 1].
        for (int i = 0; i < prefs.length; i += 2)
            if (prefs[i + 1].equals("true")) editor.putBoolean(prefs[i], true);
            else editor.putString(prefs[i], prefs[i + 1]);
        // commit writes synchronously, so the values are in place before the activity reads them.
        editor.commit();
        return AppLauncher.start(root);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        // Runs the main-looper tasks that fall due within the next 100 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void waitFor(String what, BooleanSupplier done) {
        // Polls up to 600 times, each time running the looper and then sleeping 20 ms of real
        // time, which gives roughly twelve seconds for background work. It stops as soon as the
        // condition holds, and the final assertion names what was awaited.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * Selects the page, then searches the fragment manager for a fragment of the given type whose
     * "pagePosition" argument matches and which passes ready. Matching on position matters because
     * the pager keeps neighbouring pages alive, and several of them are PagerFragments.
     */
    static <T extends Fragment> T tab(MainActivity a, int position, Class<T> type, Predicate<T> ready) {
        a.viewPager.setCurrentItem(position);
        List<T> found = new ArrayList<>();
        waitFor("tab " + position + " ready", () -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && position == f.getArguments().getInt("pagePosition") && ready.test(type.cast(f))) found.add(type.cast(f));
            return !found.isEmpty();
        });
        // found only grows until the first poll that finds a match, so index 0 is a fragment from
        // that poll.
        return found.get(0);
    }

    static PagerFragment page(MainActivity a, int position) {
        // A gallery page counts as ready only once its adapter exists and holds at least one
        // section.
        return tab(a, position, PagerFragment.class, p -> p.adapter != null && !p.adapter.sections.isEmpty());
    }

    static MapsFragment map(MainActivity a) {
        // The map is tab 3. It is ready once its GoogleMap has been delivered.
        return tab(a, 3, MapsFragment.class, m -> m.googleMap != null);
    }

    static String headers(SectionAdapter adapter) {
        StringBuilder out = new StringBuilder();
        // Joins the header titles, each followed by ';', giving strings such as "2020;2017;2014;".
        for (ListEntry e : adapter.sections) if (e.header) out.append(e.title).append(';');
        return out.toString();
    }

    static int row(SectionAdapter adapter, String title) {
        // Returns the index of the first entry with this title, or fails with the title as the
        // message.
        for (int i = 0; i < adapter.sections.size(); i++) if (title.equals(adapter.sections.get(i).title)) return i;
        throw new AssertionError(title);
    }

    static void tap(PagerFragment page, int position) {
        RecyclerView rv = page.getView().findViewById(R.id.recycler_view);
        // The RecyclerView binds holders only for rows on screen, so the row is scrolled into view
        // before its holder is looked up.
        rv.scrollToPosition(position);
        waitFor("row shown", () -> rv.findViewHolderForAdapterPosition(position) != null);
        ((BaseMediaViewHolder) rv.findViewHolderForAdapterPosition(position)).headerView.performClick();
    }

    static Intent started(MainActivity a) {
        idle();
        Intent last = null;
        // Drains the queue of started activities and keeps the last one, or null if nothing was
        // started. The tests call this once before an action to discard earlier starts, so the
        // next call returns only what that action started.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) last = i;
        return last;
    }

    static String screen(Intent intent) {
        // Strips everything up to the last dot, so "a.b.DetailsAppActivity" becomes
        // "DetailsAppActivity".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    static void drawer(MainActivity a, int id) {
        // Runs the drawer item's action as if it had been tapped, then lets the resulting work
        // run.
        a.navigationView.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static void menu(MainActivity a, int id) {
        // The options menu is created after launch, so the helper waits until the activity holds
        // it.
        waitFor("options menu", () -> a.menu != null);
        a.menu.performIdentifierAction(id, 0);
        idle();
    }

    static boolean checked(MainActivity a, int id) {
        return a.navigationView.getMenu().findItem(id).isChecked();
    }

    static View text(View v, String text) {
        // Depth-first search for the first TextView whose text equals the argument. Returns null
        // when none is found.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (text(((ViewGroup) v).getChildAt(i), text) != null) return text(((ViewGroup) v).getChildAt(i), text);
        return null;
    }

    /** The main screen of a build whose R.string.disabledPages lists the page ids 1 and 2 (Date, Rating). */
    public static class WithoutDateAndRating extends FlavorSpecificMainAppActivity {
        /**
         * Built on first use and then cached, so every call returns the same wrapper.
         */
        Resources resources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // Wraps the same assets, metrics and configuration, and changes only the text of
            // R.string.disabledPages.
            if (resources == null) resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public CharSequence getText(int id) {
                    return id == R.string.disabledPages ? "1,2" : super.getText(id);
                }
            };
            return resources;
        }
    }

    static String titles(MainActivity a) {
        StringBuilder out = new StringBuilder();
        // Joins the pager's titles with spaces. In icon tab layout a title is null and appends as
        // "null".
        for (int i = 0; i < a.pagerAdapter.getCount(); i++) out.append(a.pagerAdapter.getPageTitle(i)).append(' ');
        return out.toString().trim();
    }

    @Test
    public void tabsStartOnTheChosenPageAndDisabledPagesAreRemovedById() throws Exception {
        // With the last active page stored as "2", the screen opens on the Rating tab.
        MainActivity a = start("pref_last_active_page", "2");
        assertEquals("Folders Date Rating Map", titles(a));
        assertEquals(2, a.viewPager.getCurrentItem());
        a.viewPager.setCurrentItem(0);
        // Changing tab stores the new position as the string "0".
        assertEquals("0", prefs().getString("pref_last_active_page", null));

        // The last active page is now "0" and the default page is "3". The new screen opens on 3,
        // so a set default page wins.
        prefs().edit().putString("pref_default_page", "3").commit();
        ActivityController<FlavorSpecificMainAppActivity> other = Robolectric.buildActivity(FlavorSpecificMainAppActivity.class).setup();
        assertEquals(3, other.get().viewPager.getCurrentItem());
        other.destroy(); // its load, still running, would otherwise lay out its four tabs while the next screen has two
        // Page ids 1 and 2 are removed, leaving only Folders and Map.
        ActivityController<WithoutDateAndRating> two = Robolectric.buildActivity(WithoutDateAndRating.class).setup();
        assertEquals("Folders Map", titles(two.get()));
        two.destroy(); // its pager would otherwise still lay out two tabs in the next test
    }

    @Test
    public void galleryPagesShowSectionsAndOpenDetailsAndSubsets() throws Exception {
        MainActivity a = start("pref_date_group", "year", "pref_num_columns", "1", "pref_date_compact_view_mode", "true");
        // Folder headers are folder paths with a leading slash, in A..Z order by default.
        assertEquals("/Family;/Holidays;", headers(page(a, 0).adapter));
        PagerFragment dates = page(a, 1);
        SectionAdapter adapter = dates.adapter;
        // Year groups run newest first by default.
        assertEquals("2020;2017;2014;", headers(adapter));
        // compact: one item of 2020 shown, the other two behind "show more"
        assertEquals(2, adapter.sections.get(2).children.size());
        // The sticky header is a separate holder whose title tracks the section at the top of the
        // list.
        TextView sticky = adapter.headerHolder.titleText;
        waitFor("sticky header shows the first section", () -> "2020".contentEquals(sticky.getText()));

        // The index button opens a dialog of sections. Position 1 is the second section, 2017.
        dates.getView().findViewById(R.id.button_index).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitFor("index jumped to 2017", () -> "2017".contentEquals(sticky.getText()));
        // Scrolling back to the top brings the sticky title back to the first section.
        dates.getView().<RecyclerView>findViewById(R.id.recycler_view).smoothScrollToPosition(0);
        waitFor("sticky header follows the scroll", () -> "2020".contentEquals(sticky.getText()));

        // Clears earlier starts so the next call sees only the tap's result.
        started(a);
        tap(dates, row(adapter, "hills.jpg"));
        Intent details = started(a);
        assertEquals("DetailsAppActivity", screen(details));
        // Details opens with the date page's id (1, matching the Date id that WithoutDateAndRating
        // removes) and with initPosition as an index into that page's items.
        assertEquals(1, details.getIntExtra("dataHolderId", -1));
        assertEquals("hills.jpg", PageRegistry.datePage.getItems().get(details.getIntExtra("initPosition", -1)).getName());
        // Tapping a section header opens a preview of that section instead of the details screen.
        tap(dates, row(adapter, "2020"));
        assertEquals("SubsetPreviewAppActivity", screen(started(a)));
        // Emptying the subset proves that the next tap refills it.
        PageRegistry.subsetPage.setItems(null);
        // Row 2 is 2020's show-more entry. Opening it fills the subset with all three 2020 photos,
        // not only the two that were hidden.
        tap(dates, 2);
        assertEquals("SubsetPreviewAppActivity", screen(started(a)));
        assertEquals(3, PageRegistry.subsetPage.getItems().size());

        ArrayList<ListEntry> more = new ArrayList<>(adapter.sections);
        more.add(new ListEntry("1999", "", true, null, false));
        // Compares the current sections with a copy that has one extra header at the end.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffCallback(adapter, more));
        int inserted = 0;
        // convertNewPositionToOld returns NO_POSITION (-1) for an inserted row. Exactly one such
        // row shows that the callback matches every existing entry to itself.
        for (int i = 0; i < more.size(); i++) if (diff.convertNewPositionToOld(i) < 0) inserted++;
        assertEquals(1, inserted);
    }

    @Test
    public void compactListOfOneColumnKeepsTheRestOfASectionBehindShowMore() throws Exception {
        // These are the same settings as the previous test plus list mode, which changes how many
        // items a compact section shows.
        MainActivity a = start("pref_date_group", "year", "pref_num_columns", "1", "pref_date_compact_view_mode", "true",
                "pref_date_view_mode", "list");
        SectionAdapter adapter = page(a, 1).adapter;
        assertEquals("2020;2017;2014;", headers(adapter));
        // a limit of (1 * 2 - 1) / 2 = 0: the one entry of 2020 shown is its "show more" of all three
        assertTrue(adapter.sections.get(1).loaded);
        assertEquals(3, adapter.sections.get(1).children.size());
    }

    @Test
    public void drawerOptionsWriteTheirPreferenceAndChangeThePageOrTheMap() throws Exception {
        MainActivity a = start("pref_date_group", "year");
        PagerFragment dates = page(a, 1);
        RecyclerView rv = dates.getView().findViewById(R.id.recycler_view);
        // Grid view and newest-first are checked in the drawer before anything changes.
        assertTrue(checked(a, R.id.pref_date_view_mode_grid) && checked(a, R.id.pref_date_sort_order_desc));
        drawer(a, R.id.pref_date_view_mode_list);
        // List mode swaps out the GridLayoutManager.
        waitFor("list view", () -> !(rv.getLayoutManager() instanceof GridLayoutManager));
        assertTrue(checked(a, R.id.pref_date_view_mode_list) && !checked(a, R.id.pref_date_view_mode_grid));
        drawer(a, R.id.pref_date_sort_order_asc);
        // Ascending order reverses the year sections.
        waitFor("oldest first", () -> headers(dates.adapter).equals("2014;2017;2020;"));
        drawer(a, R.id.pref_date_group_day);
        // Day grouping still gives three sections, because the three 2020 photos are at most two
        // hours apart and share a day, but the titles are no longer bare years.
        waitFor("by day", () -> !headers(dates.adapter).startsWith("2014;") && headers(dates.adapter).split(";").length == 3);
        // Changing the grouping keeps the ascending order chosen earlier.
        assertTrue(checked(a, R.id.pref_date_group_day) && checked(a, R.id.pref_date_sort_order_asc));
        drawer(a, R.id.pref_date_compact_view_mode);
        assertTrue(prefs().getBoolean("pref_date_compact_view_mode", false) && checked(a, R.id.pref_date_compact_view_mode));

        PagerFragment folders = page(a, 0);
        drawer(a, R.id.pref_folders_sort_order_desc);
        // The folder sort order applies to the Folders page headers.
        waitFor("folders Z..A", () -> headers(folders.adapter).equals("/Holidays;/Family;"));
        drawer(a, R.id.pref_hidden_folders);
        // The hidden-folders item opens a dialog instead of toggling a setting.
        assertNotNull(ShadowDialog.getLatestDialog());

        MapsFragment map = map(a);
        drawer(a, R.id.pref_map_type_SATELLITE);
        // The map type is applied to the live map at once.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.googleMap.getMapType());
        drawer(a, R.id.pref_map_item_size_large);
        drawer(a, R.id.pref_map_heatmap);
        // The item size is stored as the string "LARGE".
        assertEquals("LARGE", prefs().getString("pref_map_item_size", null));
        assertTrue(checked(a, R.id.pref_map_type_SATELLITE) && checked(a, R.id.pref_map_item_size_large) && checked(a, R.id.pref_map_heatmap));
        drawer(a, R.id.pref_map_min_rating);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // Picking list position 3 stores the string "3".
        assertEquals("3", prefs().getString("pref_map_min_rating", null));
    }

    static String shown(SectionAdapter adapter) {
        StringBuilder out = new StringBuilder();
        // Joins the names of non-header entries, so a page showing only the Family photo gives
        // "cake.jpg;".
        for (ListEntry e : adapter.sections) if (!e.header) out.append(e.item.getName()).append(';');
        return out.toString();
    }

    @Test
    public void aHiddenFolderIsLeftOutOfEveryPageUntilShownAgain() throws Exception {
        MainActivity a = start();
        assertEquals("/Family;/Holidays;", headers(page(a, 0).adapter));
        drawer(a, R.id.pref_hidden_folders);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With nothing hidden, the dialog lists /Family first and /Holidays at position 1.
        assertEquals("/Holidays", dialog.getListView().getAdapter().getItem(1));
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pages 0 to 2 are Folders, Date and Rating, and each must drop all four Holidays photos.
        for (int p = 0; p < 3; p++) {
            PagerFragment page = page(a, p);
            waitFor("only Family on page " + p, () -> shown(page.adapter).equals("cake.jpg;"));
        }
        MapsFragment map = map(a);
        // Both located photos are in Holidays, so hiding it leaves the map with no markers.
        waitFor("no markers", () -> map.googleMap.getMarkers().isEmpty());

        drawer(a, R.id.pref_hidden_folders);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Once hidden, /Holidays is listed at position 0 and already ticked, so tapping it unticks
        // it.
        assertEquals("/Holidays", dialog.getListView().getAdapter().getItem(0));
        assertTrue(dialog.getListView().isItemChecked(0));
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PagerFragment folders = page(a, 0);
        waitFor("Holidays shown again", () -> headers(folders.adapter).equals("/Family;/Holidays;"));
    }

    @Test
    public void searchFromTheToolbarOpensTheResultsOrSaysThereAreNone() throws Exception {
        MainActivity a = start();
        waitFor("options menu", () -> a.menu != null);
        SearchView search = (SearchView) a.menu.findItem(R.id.menu_item_search).getActionView();
        // Clears earlier starts so that peekNextStartedActivity reports only the search.
        started(a);
        search.setQuery("hills", true);
        // Results open after the search completes, so the test waits for the start instead of
        // checking straight away.
        waitFor("results opened", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent results = started(a);
        assertEquals("SubsetAppActivity", screen(results));
        // The results screen shows the subset page, which now holds the match.
        assertEquals(PageRegistry.subsetPage.getId(), results.getIntExtra("dataHolderId", -1));
        assertEquals("hills.jpg", PageRegistry.subsetPage.getItems().get(0).getName());

        // With no match, only a toast appears and no screen starts.
        search.setQuery("nothing-like-this", true);
        waitFor("no results", () -> a.getString(R.string.search_no_results).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, started(a));
    }

    @Test
    public void backClosesTheDrawerThenZoomsTheMapOutThenAsksForASecondPress() throws Exception {
        MainActivity a = start();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is already fully open.
        drawer.openDrawer(GravityCompat.START, false);
        // The toast count before the press shows that closing the drawer does not also show the
        // press-again toast.
        int toasts = ShadowToast.shownToastCount();
        a.onBackPressed();
        waitFor("drawer closed", () -> {
            drawer.computeScroll(); // what each drawn frame does while the drawer slides
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertEquals(toasts, ShadowToast.shownToastCount());

        MapsFragment map = map(a);
        // Fits the camera to a small box around Paris (400 by 400 px, no padding), so Rome is
        // outside the visible region.
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(48.8, 2.3), new LatLng(48.9, 2.4)), 400, 400, 0));
        waitFor("Rome out of view", () -> !map.googleMap.getProjection().getVisibleRegion().latLngBounds.contains(ROME));
        // On the map page, back first zooms out to include every item instead of leaving.
        a.onBackPressed();
        waitFor("zoomed out to all items", () -> map.googleMap.getProjection().getVisibleRegion().latLngBounds.contains(ROME));

        // The press-again toast is checked from a gallery page, away from the map.
        page(a, 1);
        a.onBackPressed();
        idle();
        assertEquals(a.getString(R.string.click_back_again), ShadowToast.getTextOfLatestToast());
        // The first press only warns; the second press moves the task to the back.
        assertFalse(shadowOf(a).isTaskMovedToBack());
        a.onBackPressed();
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }

    @Test
    public void appearanceSettingsRecreateTheScreenWithTheNewTheme() throws Exception {
        MainActivity a = start();
        // Changing appearance preferences while the screen runs makes it recreate itself.
        // MainActivity.instance then points to the new screen.
        prefs().edit().putString("pref_color", "red").putBoolean("pref_dark_theme", true).commit();
        waitFor("recreated", () -> MainActivity.instance != null && MainActivity.instance != a);
        MainActivity b = MainActivity.instance;
        // Red colour with the dark theme gives AppThemeRed_Dark.
        assertEquals(R.style.AppThemeRed_Dark, (int) shadowOf(b).callGetThemeResId());
        // The "icon" tab layout gives tabs an icon and no title.
        prefs().edit().putString("pref_tab_layout", "icon").commit();
        waitFor("recreated", () -> MainActivity.instance != null && MainActivity.instance != b);
        assertNotNull(MainActivity.instance.tabLayout.getTabAt(0).getIcon());
        assertEquals(null, MainActivity.instance.pagerAdapter.getPageTitle(0));
    }

    @Test
    public void menuAndDrawerItemsOpenTheirScreensAndApps() throws Exception {
        MainActivity a = start();
        // Discards the start from launch so each started(a) below returns only its own action's
        // screen.
        started(a);
        drawer(a, R.id.action_all_settings);
        assertEquals("PreferencesAppActivity", screen(started(a)));
        menu(a, R.id.action_preferences);
        assertEquals("PreferencesAppActivity", screen(started(a)));
        menu(a, R.id.wallpaper_slideshow);
        assertEquals("WallpaperSlideshowAppActivity", screen(started(a)));
        // Tapping the progress bar opens the background-process screen.
        a.progressBar.performClick();
        assertEquals("CloudBackgroundProcsDialogActivity", screen(started(a)));

        drawer(a, R.id.action_feedback);
        // Feedback starts a chooser, and the mail intent is carried inside it as EXTRA_INTENT.
        Intent mail = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mailto:developer@example.com", mail.getAction() + " " + Uri.decode(mail.getDataString()));
        menu(a, R.id.menu_item_rating);
        // Rating opens the store page for the app's own package.
        assertEquals("market://details?id=" + a.getPackageName(), started(a).getDataString());
        menu(a, R.id.action_more_apps);
        assertEquals("https://play.google.com/store/apps/dev?id=developer", started(a).getDataString());
        menu(a, R.id.action_revoke_google_api_permission);
        assertEquals(a.getString(R.string.revoke_google_api_permission_url), started(a).getDataString());
        menu(a, R.id.action_open_external_app);
        assertEquals(a.getString(R.string.external_app_url), started(a).getDataString());

        menu(a, R.id.menu_item_about);
        Dialog about = ShadowDialog.getLatestDialog();
        // The about dialog is searched for the version text anywhere in its view tree.
        assertNotNull(text(about.getWindow().getDecorView(), "Version 1.0"));
        text(about.getWindow().getDecorView(), a.getString(R.string.action_libraries)).performClick();
        // The libraries link opens a second dialog that is showing.
        assertTrue(ShadowDialog.getLatestDialog() != about && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cameraButtonOpensTheCameraAppUnlessTheSettingsHideIt() throws Exception {
        MainActivity a = start();
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Main");
        // Registers an activity that handles IMAGE_CAPTURE, so the camera button has an app to
        // find.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(camera, new IntentFilter("android.media.action.IMAGE_CAPTURE"));
        started(a);
        a.fab.performClick();
        Intent opened = started(a);
        assertEquals(camera, opened.getComponent());
        // The camera app is started by its resolved component with ACTION_MAIN, not with a capture
        // request.
        assertEquals(Intent.ACTION_MAIN, opened.getAction());

        drawer(a, R.id.action_all_settings);
        // The settings screen is built from the intent the drawer started.
        PreferencesAppActivity settings = Robolectric.buildActivity(PreferencesAppActivity.class, started(a)).setup().get();
        ((CheckBoxPreference) settings.findPreference("pref_hide_fabs2")).setChecked(true);
        // the settings screen also stores its defaults (pref_color...), so the main screen may be recreated
        waitFor("camera button hidden", () -> MainActivity.instance.fab.isOrWillBeHidden());
        // The button stays hidden after the page changes.
        MainActivity.instance.viewPager.setCurrentItem(0);
        idle();
        assertTrue(MainActivity.instance.fab.isOrWillBeHidden());
    }

    @Test
    public void proIsOfferedWhileUnpaidAndHiddenOnceOwned() throws Exception {
        MainActivity a = start();
        waitFor("options menu", () -> a.menu != null);
        // While unpaid, the banner is visible and pro appears in both the options menu and the
        // drawer.
        assertTrue(a.adView.getVisibility() == View.VISIBLE && a.menu.findItem(R.id.action_pro).isVisible());
        assertTrue(a.navigationView.getMenu().findItem(R.id.action_pro).isVisible());
        drawer(a, R.id.action_pro);
        // Both the drawer entry and the banner lead to a toast mentioning Billing.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Billing"));
        // Clearing toasts makes the next check come only from the banner tap.
        ShadowToast.reset();
        a.adView.performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Billing"));

        // Once pro is owned, a new screen hides the banner and the pro items in both menus.
        BillingProcessor.markOwnedForTest(a.getString(R.string.inAppPurchaseProId));
        MainActivity owned = Robolectric.buildActivity(FlavorSpecificMainAppActivity.class).setup().get();
        waitFor("banner hidden", () -> owned.adView.getVisibility() == View.GONE);
        waitFor("options menu", () -> owned.menu != null && !owned.menu.findItem(R.id.action_pro).isVisible());
        assertFalse(owned.navigationView.getMenu().findItem(R.id.action_pro).isVisible());
    }

    // the rules the pages rest on: section headers, sort orders, view modes, search matching

    final Context c = RuntimeEnvironment.getApplication();

    /**
     * A string-only version of start's preference writing, committed at once so the next sort or
     * read sees it.
     */
    static void set(String... keyValues) {
        SharedPreferences.Editor e = prefs().edit();
        for (int i = 0; i < keyValues.length; i += 2) e.putString(keyValues[i], keyValues[i + 1]);
        e.commit();
    }

    static MediaItem item(String name, String folder, int year, int month, int rating) {
        // Month is 1-based here and converted to Calendar's 0-based month. Each item is dated the
        // 10th at noon, and year 0 gives no date.
        Calendar date = year == 0 ? null : new GregorianCalendar(year, month - 1, 10, 12, 0);
        // Every item carries "France" and "Sunset", which the search test matches.
        return new MediaItem(name, name, null, (byte) 1, false, folder, date, 1L, null, (short) rating, "France", "Sunset");
    }

    String header(SortMode mode, MediaItem item, String dateGroup) {
        // Fixes now and yesterday one day apart, so item(..., 2021, 3, ...), dated the 10th of
        // month index 2, is "Today".
        Calendar now = new GregorianCalendar(2021, 2, 10), yesterday = new GregorianCalendar(2021, 2, 9);
        return MediaItemSorter.getHeaderKey(c, now, yesterday, mode, item, dateGroup);
    }

    String sorted(PageRegistry.PageDefinition page, MediaItem... items) {
        // Sorts a copy with the page's own sort mode, then joins the names in the resulting order.
        CopyOnWriteArrayList<MediaItem> list = new CopyOnWriteArrayList<>(items);
        MediaItemSorter.sortItems(c, page, page.getSortMode(), list);
        StringBuilder names = new StringBuilder();
        for (MediaItem m : list) names.append(m.getName()).append(' ');
        return names.toString().trim();
    }

    @Test
    public void sectionHeadersFollowTheSortModeAndTheDateGroup() {
        MediaItem may = item("a", "Trips", 2019, 5, 4);
        assertEquals("2019", header(SortMode.DATE, may, "year"));
        // Day grouping uses the formatted date as the title.
        assertEquals(DateFormatter.formatDate(c, may.getDateTaken()), header(SortMode.DATE, may, "day"));
        // The same day as now reads "Today" even under year grouping.
        assertEquals("Today", header(SortMode.DATE, item("b", "x", 2021, 3, 0), "year"));
        // Moving now one day later turns the same item into "Yesterday".
        assertEquals("Yesterday", MediaItemSorter.getHeaderKey(c, new GregorianCalendar(2021, 2, 11),
                new GregorianCalendar(2021, 2, 10), SortMode.DATE, item("b", "x", 2021, 3, 0), "year"));
        // An item without a date goes under "Unknown".
        assertEquals("Unknown", header(SortMode.DATE, item("b", "x", 0, 0, 0), "year"));
        // Title mode groups by folder name, and an empty folder name gives "Unknown".
        assertEquals("Trips", header(SortMode.TITLE, may, null));
        assertEquals("Unknown", header(SortMode.TITLE, item("b", "", 0, 0, 0), null));
        // Rating 4 gives four filled stars out of five, and a rating of -1 gives "Unknown".
        assertEquals("★★★★☆", header(SortMode.RATING, may, null));
        assertEquals("Unknown", header(SortMode.RATING, item("b", "x", 0, 0, -1), null));
    }

    @Test
    public void sortOrdersComeFromEachPagesPreferences() {
        MediaItem old = item("old", "B", 2015, 1, 1), mid = item("mid", "A", 2019, 6, 5), late = item("late", "A", 2019, 8, 3);
        // defaults: newest first, folders A..Z with their newest item first, best rating first
        assertEquals("late mid old", sorted(PageRegistry.datePage, old, mid, late));
        assertEquals("late mid old", sorted(PageRegistry.folderPage, old, mid, late));
        // The ratings are mid 5, late 3 and old 1, so best-first gives mid, late, old.
        assertEquals("mid late old", sorted(PageRegistry.ratingPage, old, mid, late));
        set("pref_date_sort_order", "asc", "pref_date_item_sort_order", "asc", "pref_folder_sort_order", "desc",
                "pref_folder_item_sort_mode", "title", "pref_folder_item_sort_order", "asc", "pref_rating_sort_order", "asc");
        assertEquals("old mid late", sorted(PageRegistry.datePage, old, mid, late));
        // Folder B comes first under Z..A, then folder A in ascending title order, so late comes
        // before mid.
        assertEquals("old late mid", sorted(PageRegistry.folderPage, old, mid, late));
        assertEquals("old late mid", sorted(PageRegistry.ratingPage, old, mid, late));
        // what ties depends on the date group: in a year the item order decides, in a month group the month first
        set("pref_date_group", "year", "pref_date_sort_order", "desc");
        // The two 2019 items share a year group. Within it, the item order set above (ascending)
        // puts June's mid before August's late.
        assertEquals("mid late old", sorted(PageRegistry.datePage, old, mid, late));
        set("pref_date_group", "month");
        // Month groups split them, and descending order puts August before June.
        assertEquals("late mid old", sorted(PageRegistry.datePage, old, mid, late));
        // items without a date go after the dated ones, which stay newest first, in a list of any size
        MediaItem[] many = new MediaItem[64];
        // Each name starts with the item's year. Every third item has no date (year 0), and the
        // rest get 2000 + (i * 7 % 20); for example, i = 4 gives 2008.
        for (int i = 0; i < many.length; i++) many[i] = item((i % 3 == 0 ? 0 : 2000 + i * 7 % 20) + "_" + i, "A", i % 3 == 0 ? 0 : 2000 + i * 7 % 20, 1, 0);
        int previous = Integer.MAX_VALUE;
        // Years must never increase along the list, so the undated items, with year 0, can only
        // come last.
        for (String name : sorted(PageRegistry.datePage, many).split(" ")) {
            int year = Integer.parseInt(name.substring(0, name.indexOf('_')));
            assertTrue(name, year <= previous);
            previous = year;
        }
    }

    @Test
    public void theFirstItemAddedToAnEmptyLibraryIsOnceOnAPageShownEmpty() {
        // After the reset, the folder page starts empty.
        assertTrue(PageRegistry.folderPage.getItems().isEmpty());
        PageRegistry.addItem(item("first", "A", 2020, 1, 0));
        // The first added item appears exactly once, not twice.
        assertEquals(1, PageRegistry.folderPage.getItems().size());
    }

    @Test
    public void eachPageShowsTheViewModeOfItsOwnPreference() {
        set("pref_folder_view_mode", "list", "pref_rating_view_mode", "list");
        // The date page has no preference set here, so it shows the grid.
        assertEquals("list grid list", PageRegistry.folderPage.getViewMode(c) + " "
                + PageRegistry.datePage.getViewMode(c) + " " + PageRegistry.ratingPage.getViewMode(c));
    }

    @Test
    public void searchMatchesNameFolderCountryDateAndKeywordsIgnoringCase() {
        MediaItem photo = item("Beach.JPG", "Holidays", 2019, 5, 0);
        // Matches are partial and ignore case ("HOLI" finds Holidays), and they also cover
        // country, keyword and the formatted date.
        for (String match : new String[]{"beach", "HOLI", "france", "sunset", DateFormatter.formatDate(c, photo.getDateTaken())})
            assertTrue(match, SearchMatcher.matchesSearch(c, photo, match));
        assertFalse(SearchMatcher.matchesSearch(c, photo, "mountain"));
    }
}
