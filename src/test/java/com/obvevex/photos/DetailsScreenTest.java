/*
 * Exercises the details screen, reached either by tapping an item in the main screen's gallery or
 * by its own intent over items placed in PageRegistry's subset details page. It also covers the
 * standalone viewer and the video player. Geocoder and the MediaStore provider give fixed answers,
 * and dialogs, toasts, menus and started intents are read through Robolectric shadows. Rating,
 * keyword, move and paste actions are checked both on screen and in the files' EXIF, which is read
 * back with Commons Imaging. Every details screen built is remembered in a static list and
 * destroyed after each test.
 */
package com.obvevex.photos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.details.DetailsAppActivity;
import com.obvevex.photos.details.details_standalone.DetailsStandaloneAppActivity;
import com.obvevex.photos.video.VideoPlayerAppActivity;

import app.data.sort.PageRegistry;
import app.gallery.pager.ListEntry;
import app.gallery.pager.PagerFragment;
import app.main.MainActivity;
import app.prefs.PreferenceUtils;
import app.util.DateFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.MicrosoftTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

/** The details screen (DetailsAppActivity) and what it opens: the standalone screen and the video player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class DetailsScreenTest {

    /** The platform geocoder, which the host lacks: every position is in Nice. */
    @Implements(Geocoder.class)
    public static class NiceGeocoder {
        /**
         * Ignores its arguments and returns the same single address, Nice in France, on every
         * call.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.FRANCE);
            address.setLocality("Nice");
            address.setCountryName("France");
            return Collections.singletonList(address);
        }
    }

    /**
     * Runs queued main-looper messages in five rounds with 20 ms pauses, about 100 ms in all. This
     * gives background work time to post its results and then runs them.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A JPEG with the given EXIF. */
    static File photo(File folder, String name, TiffOutputSet exif) throws Exception {
        // A plain JPEG is written under a prefixed name and rewritten with the EXIF into the
        // requested name. The plain file is then deleted, so the folder holds only the requested
        // photo. The new file's modification time is the write time, not the plain file's.
        File plain = AppStartTest.photo(folder, "plain-" + name, 1_500_000_000_000L);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            new ExifRewriter().updateExifMetadataLossless(plain, out, exif);
        }
        plain.delete();
        return file;
    }

    /** A plain JPEG in a new folder. */
    static File photo(String folder, String name) throws Exception {
        // Each call makes a fresh temporary folder whose name starts with the given text, so each
        // photo sits alone in its own folder.
        return AppStartTest.photo(Files.createTempDirectory(folder).toFile(), name, 1L);
    }

    static TiffImageMetadata exif(File file) throws Exception {
        // Assumes a JPEG and reads its EXIF directory for the assertions on written tags.
        return ((JpegImageMetadata) Imaging.getMetadata(file)).getExif();
    }

    /** The main screen on the folder, started as in a new process: what an earlier test of this JVM loaded is dropped. */
    static MainActivity start(File root) throws Exception {
        // These resets come before AppLauncher.start, whose own reset covers only the flag.
        PageRegistry.initialized = false;
        PageRegistry.clearItems();
        PageRegistry.clearUnusedPages();
        return AppLauncher.start(root);
    }

    /**
     * Returns the tab's page only once its fragment exists and has an adapter. It returns null
     * until then, so callers retry.
     */
    static PagerFragment page(MainActivity main, int tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PagerFragment && ((PagerFragment) f).adapter != null && ((PagerFragment) f).pagePosition == tab) return (PagerFragment) f;
        }
        return null;
    }

    /**
     * Gives the adapter position of the first non-header entry with that name, or -1 when the page
     * is null or lacks the entry.
     */
    static int entry(PagerFragment page, String name) {
        for (int p = 0; page != null && p < page.adapter.sections.size(); p++) {
            ListEntry entry = page.adapter.sections.get(p);
            if (!entry.header && entry.item != null && name.equals(entry.item.getName())) return p;
        }
        return -1;
    }

    /** Taps the named item on a gallery tab of the main screen and starts the screen that the tap asks for. */
    static DetailsAppActivity tap(MainActivity main, int tab, String name) throws Exception {
        main.viewPager.setCurrentItem(tab);
        RecyclerView.ViewHolder holder = null;
        // Tries up to 200 rounds. The list binds a holder only for laid-out rows, so the row is
        // scrolled into view before its holder is looked up. A row that is never found leaves
        // holder null, and the click below then throws.
        for (int i = 0; i < 200 && holder == null; i++) {
            idle();
            int position = entry(page(main, tab), name);
            if (position < 0) continue;
            page(main, tab).adapter.recyclerView.scrollToPosition(position);
            idle();
            holder = page(main, tab).adapter.recyclerView.findViewHolderForAdapterPosition(position);
        }
        holder.itemView.performClick();
        // The tap only records the started intent on the main screen's shadow; the details screen
        // is then built from that intent.
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** The details screens opened by this test; each still takes the strip taps (EventBus) of later ones until destroyed. */
    static final List<ActivityController<DetailsAppActivity>> opened = new ArrayList<>();

    static DetailsAppActivity open(Intent intent) throws Exception {
        // setup() runs the lifecycle through resume. The controller is kept so the screen can be
        // destroyed after the test.
        opened.add(Robolectric.buildActivity(DetailsAppActivity.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    @After
    public void closeDetailsScreens() {
        // Destroying every screen built here stops earlier screens from reacting during the next
        // test.
        opened.forEach(ActivityController::destroy);
        opened.clear();
    }

    /** An item of a photo stored as a file. */
    static MediaItem fileItem(File file) {
        // Built from the file URI, the file's name, its parent folder's name, the current time and
        // the file length.
        return new MediaItem(Uri.fromFile(file).toString(), file.getName(), null, (byte) 1, file.getName(),
                file.getParentFile().getName(), Calendar.getInstance(), file.length());
    }

    /** The device's MediaStore, which the host lacks: it takes every change and holds nothing. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * onCreate returns true so the provider starts. Queries give no cursor, inserts give no
         * URI, and deletes and updates touch zero rows.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The details screen started by its own intent on the items of a subset's details page (id 5). */
    static DetailsAppActivity open(MediaItem... items) throws Exception {
        // The provider is registered before the screen starts, so the screen's resolver calls on
        // the MediaStore authority reach it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreStandIn());
        PageRegistry.subsetDetailsPage.setItems(new CopyOnWriteArrayList<>(items));
        return open(new Intent(RuntimeEnvironment.getApplication(), DetailsAppActivity.class).putExtra("dataHolderId", 5));
    }

    /** A view of the page shown now. */
    static <T extends View> T view(DetailsAppActivity details, int id) {
        // Pages share view ids, so the search starts from the parent of the shown page's info view
        // and cannot hit a neighbouring page.
        return ((View) details.pagerAdapter.infoViews.get(details.viewPager.getCurrentItem()).getParent()).findViewById(id);
    }

    static String text(DetailsAppActivity details, int id) {
        return ((TextView) view(details, id)).getText().toString();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static AlertDialog nextDialog(AlertDialog before) throws Exception {
        // Idles up to 100 rounds until a dialog other than before is the latest, and returns the
        // latest either way.
        for (int i = 0; i < 100 && latestDialog() == before; i++) idle();
        return latestDialog();
    }

    @Test
    @Config(shadows = NiceGeocoder.class)
    public void aTappedPhotoShowsWithItsPlaceAndSwipesWithTheStrip() throws Exception {
        File root = Files.createTempDirectory("drive").toFile();
        TiffOutputSet gps = new TiffOutputSet();
        // This sets longitude 7.26 and latitude 43.7, as Commons Imaging takes longitude first.
        gps.setGPSInDegrees(7.26, 43.7);
        // The rewrite gave the file the current time, so the time is set here, making beach newer
        // than hills.
        photo(new File(root, "Holidays"), "beach.jpg", gps).setLastModified(1_600_000_000_000L);
        AppStartTest.photo(new File(root, "Holidays"), "hills.jpg", 1_500_000_000_000L);

        DetailsAppActivity details = tap(start(root), 0, "beach.jpg");
        // The pager order is not assumed: beach is at 0 or 1, and 1 - beach is hills.
        int beach = details.viewPager.getCurrentItem();
        ImageView photo = view(details, R.id.photoView);
        // Waits until both the geocoded text and the loaded image are present.
        for (int i = 0; i < 100 && (text(details, R.id.textViewResolvedLocation).isEmpty() || photo.getDrawable() == null); i++) idle();
        assertEquals("beach.jpg", text(details, R.id.textViewTitle));
        assertEquals("/Holidays", text(details, R.id.textViewFolder));
        assertEquals(DateFormatter.formatDateTime(details, details.getCurrentItem().getDateTaken(), false), text(details, R.id.textViewDate));
        // The locality and country from NiceGeocoder, joined with a dash.
        assertEquals("Nice - France", text(details, R.id.textViewResolvedLocation));
        assertNotNull(photo.getDrawable());

        details.viewPager.setCurrentItem(1 - beach);
        idle();
        // The title counts from 1. With beach at 0, hills is at 1 and the title reads 2 / 2; with
        // beach at 1 it reads 1 / 2.
        assertEquals((2 - beach) + " / 2", details.getSupportActionBar().getTitle());
        assertEquals("hills.jpg", text(details, R.id.textViewTitle));
        assertEquals(1 - beach, details.overviewAdapter.selectedPosition);

        // Tapping beach's thumbnail in the strip must move both the pager and the strip's
        // selection back to it.
        details.overviewRecyclerView.findViewHolderForAdapterPosition(beach).itemView.findViewById(R.id.overviewImageView).performClick();
        idle();
        assertEquals(beach, details.viewPager.getCurrentItem());
        assertEquals(beach, details.overviewAdapter.selectedPosition);
    }

    @Test
    public void aTapTogglesFullScreenAndTheBrightnessHintShowsOnce() throws Exception {
        // With this preference on, entering full screen raises the window brightness to 1.0.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("higher_screen_brightness_in_fullscreen", true).commit();
        DetailsAppActivity details = open(fileItem(photo("photos", "a.jpg")));
        View info = details.pagerAdapter.infoViews.get(0);
        PhotoView photo = view(details, R.id.photoView);

        // The photo's tap listener is called directly rather than through a touch event.
        photo.getOnViewTapListener().onViewTap(photo, 20, 20);
        idle();
        assertFalse(details.getSupportActionBar().isShowing());
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(1.0f, details.getWindow().getAttributes().screenBrightness, 0);
        assertTrue((Boolean) PreferenceUtils.getPreference(details, "pref_fullscreen_active"));
        assertFalse((Boolean) PreferenceUtils.getPreference(details, "pref_fullscreen_brightness_snackbar_dismissed"));
        // The brightness hint is marked dismissed only after 10 seconds of looper time have
        // passed, which idleFor advances without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue((Boolean) PreferenceUtils.getPreference(details, "pref_fullscreen_brightness_snackbar_dismissed"));

        // A second tap leaves full screen and shows the bar and the info view again.
        photo.getOnViewTapListener().onViewTap(photo, 20, 20);
        idle();
        assertTrue(details.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, info.getVisibility());
    }

    @Test
    public void theHeartRatesAndTheChipsEditTheKeywordsOfTheFile() throws Exception {
        File file = photo("photos", "a.jpg");
        DetailsAppActivity details = open(fileItem(file));

        view(details, R.id.img_rating).performClick();
        // The dialog list is zero-based: item 3 is the fourth entry, and the screen and the file's
        // EXIF then carry rating 4.
        latestDialog().getListView().performItemClick(null, 3, 3);
        idle();
        assertEquals("4", text(details, R.id.txt_rating));
        assertEquals(4, exif(file).findField(MicrosoftTagConstants.EXIF_TAG_RATING).getIntValue());

        ChipGroup chips = view(details, R.id.chipGroupKeywords);
        // Clicking the first chip opens a text input dialog. Its EditText is the first child of
        // the dialog's custom view container.
        chips.getChildAt(0).performClick();
        AlertDialog input = latestDialog();
        ((EditText) ((ViewGroup) input.findViewById(R.id.custom)).getChildAt(0)).setText("sea");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The new keyword's chip takes the first slot and the original chip moves to second. The
        // file's XP keywords then hold just that word.
        assertEquals(2, chips.getChildCount());
        assertEquals("sea", ((Chip) chips.getChildAt(0)).getText().toString());
        assertEquals("sea", exif(file).getFieldValue(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS));

        ((Chip) chips.getChildAt(0)).performCloseIconClick();
        idle();
        assertEquals(1, chips.getChildCount());
        // Closing the keyword's chip leaves the keywords tag empty rather than removing it.
        assertEquals("", exif(file).getFieldValue(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS));
    }

    @Test
    public void theShownItemMovesToTheChosenFolder() throws Exception {
        // The confirmed destination is expected to be Pictures under external storage, so that
        // folder is created first.
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        File file = photo("camera", "a.jpg");
        DetailsAppActivity details = open(fileItem(file));

        shadowOf(details).clickMenuItem(R.id.action_move);
        idle();
        // The chooser is a platform fragment, so it is found through getFragmentManager, and its
        // confirm button is pressed.
        for (android.app.Fragment fragment : details.getFragmentManager().getFragments()) {
            if (fragment instanceof DirectoryChooserFragment) fragment.getView().findViewById(R.id.btnConfirm).performClick();
        }
        idle();

        assertFalse(file.exists());
        assertTrue(new File(pictures, "a.jpg").exists());
        // After the move, the item's key is the new file's URI and the folder line shows Pictures.
        assertEquals(Uri.fromFile(new File(pictures, "a.jpg")).toString(), details.getCurrentItem().getKey());
        assertEquals("Pictures", text(details, R.id.textViewFolder));
    }

    @Test
    public void theMenuShowsExifInfoCopiesAndPastesItAndShares() throws Exception {
        File folder = Files.createTempDirectory("photos").toFile();
        TiffOutputSet rated = new TiffOutputSet();
        rated.getOrCreateRootDirectory().add(MicrosoftTagConstants.EXIF_TAG_RATING, (short) 5);
        // Photo a carries a rating of 5, an original date and a GPS position, while b carries no
        // EXIF.
        rated.getOrCreateExifDirectory().add(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL, "2019:05:01 10:00:00");
        rated.setGPSInDegrees(7.26, 43.7);
        File a = photo(folder, "a.jpg", rated), b = AppStartTest.photo(folder, "b.jpg", 1L);
        DetailsAppActivity details = open(fileItem(a), fileItem(b));

        shadowOf(details).clickMenuItem(R.id.action_info);
        AlertDialog info = latestDialog();
        assertEquals(8, info.getListView().getAdapter().getCount());
        info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog all = nextDialog(info);
        assertTrue(((TextView) all.findViewById(android.R.id.message)).getText().toString().contains("Rating: 5"));
        all.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        details.viewPager.setCurrentItem(1);
        idle();
        shadowOf(details).clickMenuItem(R.id.action_info);
        info = latestDialog();
        info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral buttons on a's dialogs, then the negative button on b's second dialog, write
        // a's EXIF into b. b's file then gets rating 5, and its item gets a's latitude 43.7.
        nextDialog(info).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(5, exif(b).findField(MicrosoftTagConstants.EXIF_TAG_RATING).getIntValue());
        assertEquals(43.7, details.getCurrentItem().getPosition().latitude, 1e-6);

        shadowOf(details).clickMenuItem(R.id.action_share);
        // With b shown, sharing starts a chooser around an ACTION_SEND whose text is b's file URI.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(b).toString(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theMenuShowsTheItemOnTheMapAndInItsGalleryTab() throws Exception {
        File root = Files.createTempDirectory("drive").toFile();
        for (String folder : new String[]{"A", "B", "C", "D", "E"}) {
            // Five folders of three photos each, with distinct times, make the first tab long
            // enough that A1's row is off screen while E1 is tapped.
            for (int i = 1; i <= 3; i++) AppStartTest.photo(new File(root, folder), folder + i + ".jpg", 1_500_000_000_000L + i);
        }
        MainActivity main = start(root);

        DetailsAppActivity details = tap(main, 0, "E1.jpg");
        shadowOf(details).clickMenuItem(R.id.action_show_on_map);
        idle();
        // Showing the item on the map closes the details screen and switches the main pager to the
        // location tab.
        assertTrue(details.isFinishing());
        assertEquals((int) PageRegistry.getTabPosition(PageRegistry.locationTab), main.viewPager.getCurrentItem());

        details = tap(main, 0, "E1.jpg");
        RecyclerView list = page(main, 0).adapter.recyclerView;
        int a1 = entry(page(main, 0), "A1.jpg");
        // A1 has no bound row yet, because the list was scrolled to E1.
        assertNull(list.findViewHolderForAdapterPosition(a1));
        // The details pager is moved to A1 before asking for the gallery, so the main list must
        // bring A1's row into view.
        for (int i = 0; i < details.pagerAdapter.getCount(); i++) {
            if (details.pagerAdapter.items.get(i).getName().equals("A1.jpg")) details.viewPager.setCurrentItem(i);
        }
        shadowOf(details).clickMenuItem(R.id.action_show_in_gallery);
        idle();
        assertTrue(details.isFinishing());
        assertEquals(0, main.viewPager.getCurrentItem());
        assertNotNull(list.findViewHolderForAdapterPosition(a1));
    }

    @Test
    public void theStandaloneScreenShowsTheFileItIsGiven() throws Exception {
        File file = photo("maps", "snapshot.png");
        // The file arrives as the intent's data with an image type, and the screen's title is the
        // file's name.
        DetailsStandaloneAppActivity standalone = Robolectric.buildActivity(DetailsStandaloneAppActivity.class,
                new Intent().setDataAndType(Uri.fromFile(file), "image/*")).setup().get();
        // Waits up to 100 rounds for the image to load.
        for (int i = 0; i < 100 && standalone.photoView.getDrawable() == null; i++) idle();
        assertEquals("snapshot.png", standalone.getSupportActionBar().getTitle());
        assertNotNull(standalone.photoView.getDrawable());
    }

    @Test
    public void thePlayerPlaysTheGivenVideoAndItsCallbackShowsTheToolbar() throws Exception {
        VideoPlayerAppActivity activity = Robolectric.buildActivity(VideoPlayerAppActivity.class,
                new Intent().putExtra("uri", "file:///sdcard/clip.mp4")).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // EasyVideoPlayer's first child is taken as the VideoView, whose shadow exposes the set
        // URI and the listeners.
        VideoView video = (VideoView) ((EasyVideoPlayer) activity.findViewById(R.id.player)).getChildAt(0);
        assertEquals("file:///sdcard/clip.mp4", shadowOf(video).getVideoURIString());

        // Calling the prepared listener directly hides the toolbar, and a click on the player
        // shows it.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, toolbar.getVisibility());
        activity.player.performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        activity.player.performClick();
        // Completion shows the toolbar again, whatever the second click did.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // The error toast carries both codes and the video URI.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals("Playback error 1 (0) for file:///sdcard/clip.mp4", ShadowToast.getTextOfLatestToast());
    }
}
