/*
 * Runs the selection action mode end to end on an app started by AppLauncher.start, with JPEGs
 * written under Pictures/Trip and added to PageRegistry. A test long-presses items, picks a menu
 * entry, answers the dialog and waits for the batch toast. It then checks the file, the cache
 * stores, the MediaItem and the page. The later tests call ExifEditor, ExifReader and the tasks
 * directly on the bare activity from setUp. Static state in SelectionManager, CacheDatabase and
 * PageRegistry is shared across tests, so forget() clears it before and after each one.
 */
package app.gallery.pager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.*;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.AppLauncher;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.exceptions.DoNotReportError;

import app.cache.db.*;
import app.data.sort.PageRegistry;
import app.exif.ExifEditor;
import app.model.event.DataChangedEventCopy;
import app.progress.*;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;
import photos.exif.ExifReader;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** The selection actions, used on the started main screen, and the EXIF rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class SelectionActionsTest {
    /**
     * setUp gives a bare activity. start() replaces it with the launched app's activity; tests
     * that never call start() work with the bare one.
     */
    AppCompatActivity activity;
    File dir;
    /**
     * The items are in the order of the names given to start() or files(), so items[0] is the
     * first name.
     */
    MediaItem[] items;
    /**
     * This test registers on the bus only at the end of start(), so the event start() posts itself
     * is not recorded here.
     */
    final List<DataChangedEventCopy> events = new ArrayList<>();
    static final String EXIF_DATE = "2019:05:04 10:20:30";
    /**
     * GregorianCalendar months start at 0, so 4 is May. TAKEN is the moment written in EXIF_DATE,
     * in the default time zone.
     */
    static final Calendar TAKEN = new GregorianCalendar(2019, 4, 4, 10, 20, 30);

    /** Robolectric has no MediaStore: this one has no rows to update or delete. */
    public static class MediaStoreStandIn extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        /**
         * Returning 0 tells the caller that no rows were deleted or updated.
         */
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * With the default posting thread mode, the event is added on whichever thread posted it.
     */
    @Subscribe
    public void onEvent(DataChangedEventCopy event) { events.add(event); }

    @Before
    public void setUp() {
        // Registering under MediaStore.AUTHORITY sends the content resolver's calls on MediaStore
        // URIs to this provider.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        forget();
        activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        // This is the folder on Robolectric's external storage where the test photos are written
        // and which items point to.
        dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
    }

    /** The app's static state outlives a test in this JVM: each test starts and leaves it empty. */
    @After
    public void forget() {
        // The default EventBus lives for the whole JVM, so a subscription left in place would
        // collect the next test's events.
        EventBus.getDefault().unregister(this);
        SelectionManager.actionMode = null;
        CacheDatabase.database = null;
        PageRegistry.clearItems();
        PageRegistry.initialized = false;
        // PageRegistry.pagesById is a SparseArray, so it is walked by index with valueAt.
        for (int i = 0; i < PageRegistry.pagesById.size(); i++) PageRegistry.pagesById.valueAt(i).clearItems();
    }

    static void waitFor(BooleanSupplier condition) {
        // The loop runs at most 400 rounds of 25 ms, about ten seconds. Each round idles the main
        // looper so that results posted from background work get applied.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // One last idle runs work that arrived during the final sleep; the assertion then fails
        // with "waited in vain" if the condition still does not hold.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    /** Starts the app on Drive photo cloud.jpg and puts the files Pictures/Trip/NAME.jpg on its pages. */
    void start(String... names) throws Exception {
        // The app is launched on a new temporary root holding Drive/cloud.jpg. That is why the
        // folder page also lists cloud.jpg next to the test's own files.
        File root = Files.createTempDirectory("drive").toFile();
        photo(new File(root, "Drive"), "cloud", null);
        activity = AppLauncher.start(root);
        items = files(names);
        for (MediaItem item : items) PageRegistry.addItem(item);
        // Posting the event after adding the items is what makes the page pick them up. The wait
        // that follows checks this by looking for the last name.
        EventBus.getDefault().post(new DataChangedEventCopy(true, false, false, false, false, false));
        waitFor(() -> shown(names[names.length - 1]));
        // Registering only now keeps the start-up event out of the events list.
        EventBus.getDefault().register(this);
    }

    MediaItem[] files(String... names) throws Exception {
        MediaItem[] files = new MediaItem[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = MediaItem.fromUri(activity, Uri.fromFile(photo(dir, names[i], null)));
            // The folder name "Trip" is the header the folder page shows these items under, until
            // a move changes it.
            files[i].setFolderName(dir.getName());
        }
        return files;
    }

    static File photo(File folder, String name, TiffOutputSet exif) throws Exception {
        folder.mkdirs();
        // Without EXIF the image goes straight to the target file. With EXIF, a plain image is
        // first written to a temporary file and then rewritten into the target.
        File file = new File(folder, name + ".jpg"), plain = exif == null ? file : Files.createTempFile("plain", ".jpg").toFile();
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", plain);
        // updateExifMetadataLossless reads the plain JPEG and writes it to the stream together
        // with the given EXIF set. Calling photo() again for an existing name therefore replaces
        // that file's metadata.
        if (exif != null) try (OutputStream os = new FileOutputStream(file)) { new ExifRewriter().updateExifMetadataLossless(plain, os, exif); }
        return file;
    }

    static TiffOutputSet exif(String date, LatLng position) throws Exception {
        TiffOutputSet set = new TiffOutputSet();
        if (date != null) set.getOrCreateExifDirectory().add(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL, date);
        // setGPSInDegrees takes longitude first and latitude second, the reverse of LatLng's field
        // order.
        if (position != null) set.setGPSInDegrees(position.longitude, position.latitude);
        return set;
    }

    SectionAdapter page(PageRegistry.PageDefinition definition) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The pager fragment shows the page whose dataHolder is that same definition object.
            // Null means that page is not attached yet, which shown() allows for.
            if (f instanceof PagerFragment && ((PagerFragment) f).dataHolder == definition) return ((PagerFragment) f).adapter;
        }
        return null;
    }

    /** The header the page shows the item under (null: not shown). */
    String headerOf(PageRegistry.PageDefinition definition, String name) {
        String header = null;
        for (ListEntry e : page(definition).sections) {
            // Sections are a flat list in which each header comes before its items, so the last
            // header seen is the one the item is listed under.
            if (e.header) header = e.title;
            else if (e.item.getName().equals(name)) return header;
        }
        return null;
    }

    boolean shown(String name) {
        return page(PageRegistry.folderPage) != null && headerOf(PageRegistry.folderPage, name) != null;
    }

    ItemHolder holder(String name) {
        SectionAdapter page = page(PageRegistry.folderPage);
        int position = 0;
        while (page.sections.get(position).header || !page.sections.get(position).item.getName().equals(name)) position++;
        // The lambda below needs an effectively final copy of the position.
        int at = position;
        page.recyclerView.scrollToPosition(at);
        // RecyclerView only has a view holder for a position once it is laid out, so the test
        // scrolls there and waits.
        waitFor(() -> page.recyclerView.findViewHolderForAdapterPosition(at) != null);
        return (ItemHolder) page.recyclerView.findViewHolderForAdapterPosition(at);
    }

    void longPress(String... names) {
        // A long press toggles an item in the selection. Pressing the same name twice leaves it
        // unselected, as the empty-selection test relies on.
        for (String name : names) holder(name).headerView.performLongClick();
    }

    void menu(int id) {
        SelectionManager.actionMode.getMenu().performIdentifierAction(id, 0);
        // Idling lets the work that the menu action posted to the main looper run before the test
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    static void answer(String text) {
        // The text goes into the EditText that is the first child of the dialog's custom view.
        // With null the field is left as it is and the dialog is only confirmed.
        if (text != null) ((EditText) ((ViewGroup) dialog().findViewById(R.id.custom)).getChildAt(0)).setText(text);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The batch showed its progress, ended the selection and told the count. */
    static void batchDone(String toast) {
        // A batch counts as done once the action mode has been cleared and the toast with the
        // given text has appeared.
        waitFor(() -> SelectionManager.actionMode == null && ShadowToast.showedToast(toast));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
    }

    /**
     * This returns null when no activity was started, which the empty-selection test checks.
     */
    Intent started() { return shadowOf(activity).getNextStartedActivity(); }

    @Test
    public void selectAllSelectsEveryItemOfThePage() throws Exception {
        start("beach");
        longPress("beach");
        menu(R.id.action_select_all);
        // The page holds beach and the Drive photo cloud.jpg, so select all reports a count of 2
        // and also checks cloud.jpg.
        assertEquals(activity.getString(R.string.selected_count, 2), SelectionManager.actionMode.getTitle());
        assertEquals(View.VISIBLE, holder("cloud.jpg").checkedIcon.getVisibility());
    }

    @Test
    public void shareSendsTheItemsToTheChooser() throws Exception {
        start("beach", "hills");
        longPress("beach", "hills");
        menu(R.id.action_share);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The extra text lists each URI followed by a newline, in selection order.
        assertEquals(items[0].getUri() + "\n" + items[1].getUri() + "\n", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(SelectionManager.actionMode);
    }

    @Test
    public void openInTheExternalAppSearchesTheItemsInDrive() throws Exception {
        start("beach", "hills");
        longPress("beach", "hills");
        menu(R.id.action_open_external_app);
        // The started URI is a Drive search whose query joins the selected names with " OR ".
        assertEquals("https://drive.google.com/drive/search?q=beach OR hills", started().getData().toString());
    }

    @Test
    public void setLocationOpensAMapAtTheFirstItemsPosition() throws Exception {
        start("beach");
        items[0].setPosition(new LatLng(48.5, 2.25));
        longPress("beach");
        menu(R.id.action_set_location);
        // The coordinates are written with six decimals, so 48.5 becomes 48.500000 and 2.25
        // becomes 2.250000.
        assertEquals("geo:48.500000,2.250000", started().getData().toString());
    }

    @Test
    public void anEmptySelectionShowsItsMessage() throws Exception {
        start("beach");
        // Pressing beach a second time unselects it, so sharing finds nothing to send and starts
        // no activity.
        longPress("beach", "beach");
        menu(R.id.action_share);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.no_media_items_selected)));
        assertNull(started());
    }

    @Test
    public void addKeywordWritesTheFileTheCacheAndTheItem() throws Exception {
        start("beach", "hills");
        // hills already carries "sun", so the added keyword is appended after a semicolon. beach
        // has no keywords and gets "sea" alone.
        ExifEditor.changeKeywords(activity, items[1], "sun");
        longPress("beach", "hills");
        menu(R.id.action_add_keyword);
        answer("sea");
        batchDone("Changed 2 of 2");
        assertEquals("sea", ExifReader.readKeywords(activity, items[0]));
        assertEquals("sun;sea", ExifReader.readKeywords(activity, items[1]));
        // The keywords cache is keyed by the item's hashCode, the same key the cache stores are
        // read with in the other tests.
        assertEquals("sun;sea", KeywordsStore.loadAll(activity).get(items[1].hashCode()));
        assertEquals("sun;sea", items[1].getKeywords());
    }

    @Test
    public void removeKeywordWritesTheFileTheCacheAndTheItem() throws Exception {
        start("beach");
        ExifEditor.changeKeywords(activity, items[0], "sun;sea");
        longPress("beach");
        menu(R.id.action_remove_keyword);
        answer("sun");
        batchDone("Changed 1 of 1");
        assertEquals("sea", ExifReader.readKeywords(activity, items[0]));
        assertEquals("sea", KeywordsStore.loadAll(activity).get(items[0].hashCode()));
        assertEquals("sea", items[0].getKeywords());
    }

    @Test
    public void changeRatingWritesTheFileTheCacheAndThePage() throws Exception {
        start("beach", "hills");
        longPress("beach", "hills");
        menu(R.id.action_change_rating);
        // The list position is one below the rating, so position 3 sets 4, just as position 1 sets
        // 2 in the unwritable-file test.
        dialog().getListView().performItemClick(null, 3, 3);
        batchDone("Changed 2 of 2");
        for (MediaItem item : items) {
            assertEquals(4, (short) ExifReader.readRating(activity, item));
            assertEquals(4, (short) RatingsStore.loadAll(activity).get(item.hashCode()));
        }
        // The page row shows the new rating as the number followed by a star.
        waitFor(() -> "4 \u2605".contentEquals(holder("hills").ratingText.getText()));
    }

    @Test
    public void deleteAsksUnlessTheSettingIsOff() throws Exception {
        start("beach", "hills");
        longPress("beach");
        menu(R.id.action_delete);
        answer(null);
        // answer(null) only presses the positive button of the confirmation dialog.
        batchDone("Deleted 1 of 1");
        assertFalse(new File(dir, "beach.jpg").exists());
        waitFor(() -> !shown("beach"));

        // With pref_confirm_delete off, the delete must run without showing a new dialog. The
        // before-and-after counts of AlertDialogs check this.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_confirm_delete", false).commit();
        long asked = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count();
        longPress("hills");
        menu(R.id.action_delete);
        // cloud.jpg must still be listed, so the page was reloaded and not emptied.
        waitFor(() -> !shown("hills") && shown("cloud.jpg"));
        assertFalse(new File(dir, "hills.jpg").exists());
        assertEquals(asked, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
    }

    @Test
    public void duplicateAddsTheCloneToThePage() throws Exception {
        start("beach");
        longPress("beach");
        menu(R.id.action_duplicate);
        batchDone("Duplicated 1 of 1");
        // The clone is written next to the source, with "_clone" added before the extension.
        assertTrue(new File(dir, "beach_clone.jpg").exists());
        waitFor(() -> shown("beach_clone") && shown("beach"));
    }

    @Test
    public void renameRenamesTheFileAndThePageEntry() throws Exception {
        start("beach");
        longPress("beach");
        menu(R.id.action_rename);
        answer("coast");
        batchDone("Changed 1 of 1");
        assertFalse(new File(dir, "beach.jpg").exists());
        // The MediaItem itself now points at coast.jpg.
        assertEquals(Uri.fromFile(new File(dir, "coast.jpg")), items[0].getUri());
        waitFor(() -> shown("coast") && !shown("beach"));
    }

    @Test
    public void moveToAFolderChosenInTheDirectoryChooser() throws Exception {
        start("beach");
        File moved = new File(dir.getParentFile(), "Moved");
        moved.mkdirs();
        longPress("beach");
        menu(R.id.action_move);
        // The chooser is a framework fragment, not a support one, so its pending transaction is
        // run before its view is looked up.
        activity.getFragmentManager().executePendingTransactions();
        View chooser = activity.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DirectoryChooserFragment).findFirst().get().getView();
        ListView folders = chooser.findViewById(net.rdrei.android.dirchooser.R.id.directoryList);
        for (int i = 0; i < folders.getCount(); i++) {
            // This clicks the list entry named Moved, the sibling folder of Trip created above.
            if (folders.getItemAtPosition(i).equals("Moved")) folders.performItemClick(null, i, i);
        }
        chooser.findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        batchDone("Changed 1 of 1");
        assertTrue(new File(moved, "beach.jpg").exists());
        // After the move, the folder page lists beach under the header of its new folder.
        waitFor(() -> "Moved".equals(headerOf(PageRegistry.folderPage, "beach")));
    }

    @Test
    public void eraseExifStripsTheFileAndResetsRatingAndPosition() throws Exception {
        start("beach");
        // The photo is rewritten after start() so that it carries a date and GPS data for erase to
        // remove.
        photo(dir, "beach", exif(EXIF_DATE, new LatLng(48.5, 2.25)));
        ExifEditor.changeRating(activity, items[0], (short) 3);
        items[0].setPosition(new LatLng(48.5, 2.25));
        longPress("beach");
        menu(R.id.action_erase_exif);
        batchDone("Changed 1 of 1");
        assertNull(ExifReader.readImageMetadata(activity, items[0]));
        // After erasing, the rating is -1 both in the cache and on the item.
        assertEquals(-1, (short) RatingsStore.loadAll(activity).get(items[0].hashCode()));
        assertEquals(-1, (short) items[0].getRating());
        assertNull(items[0].getPosition());
        // With rating -1 the row's rating text is hidden.
        waitFor(() -> holder("beach").ratingText.getVisibility() == View.GONE);
    }

    @Test
    public void fixDateTakesTheDateFromExif() throws Exception {
        start("beach");
        photo(dir, "beach", exif(EXIF_DATE, null));
        longPress("beach");
        menu(R.id.action_fix_date);
        answer(null);
        batchDone("Changed 1 of 1");
        // The date taken comes from the EXIF DateTimeOriginal written above, 2019:05:04 10:20:30.
        assertEquals(TAKEN, items[0].getDateTaken());
        // The date page must no longer list beach under the "unknown" header.
        waitFor(() -> !activity.getString(R.string.unknown).equals(headerOf(PageRegistry.datePage, "beach")));
    }

    @Test
    public void fixPositionTakesThePositionFromExifAndTellsTheMap() throws Exception {
        start("beach");
        // Negative latitude and longitude put the position in the southern and western
        // hemispheres.
        photo(dir, "beach", exif(null, new LatLng(-33.5, -70.75)));
        longPress("beach");
        menu(R.id.action_fix_position);
        answer(null);
        batchDone("Changed 1 of 1");
        assertEquals(new LatLng(-33.5, -70.75), items[0].getPosition());
        // The position change must post an event with locationChanged set; the map is told through
        // that event.
        assertTrue(events.stream().anyMatch(e -> e.locationChanged));
    }

    @Test
    public void aFileThatCannotBeWrittenShowsItsErrorAndTheBatchGoesOn() throws Exception {
        start("beach", "hills");
        longPress("beach", "hills");
        // The file is deleted after selecting but before the action runs, so the rating write
        // fails for this item alone.
        new File(dir, "beach.jpg").delete();
        menu(R.id.action_change_rating);
        dialog().getListView().performItemClick(null, 1, 1);
        // One of the two writes succeeds, so the toast reads 1 of 2. The error toast gives the
        // file name and the path from the underlying exception.
        batchDone("Changed 1 of 2");
        assertTrue(ShadowToast.showedToast("Exception while changing the rating of the file 'beach'! "
                + new File(dir, "beach.jpg") + " (No such file or directory)"));
        assertEquals(2, (short) ExifReader.readRating(activity, items[1]));
    }

    void run(TaskListener task) {
        // The task is started directly with a ProgressTask, without the menu and dialog, on the
        // activity from setUp.
        task.onTaskStarted(new ProgressTask(activity, task, 1, 0, true));
    }

    @Test
    public void keywordsMergeWithoutDoublesOrBlanksAndOnlyTheNamedOneIsRemoved() throws Exception {
        CopyOnWriteArrayList<MediaItem> photo = new CopyOnWriteArrayList<>(files("beach"));
        // A SelectionActionCallback is built with two null arguments, only as the host that the
        // tasks need.
        SelectionActionCallback host = new SelectionActionCallback(activity, null, null);
        MediaItem m = photo.get(0);
        ExifEditor.changeKeywords(activity, m, "sun;;sea");
        run(new AddKeywordTask(host, photo, "sea", null));
        // Adding "sea", which is already present, leaves the stored text as it was, blank entry
        // included.
        assertEquals("sun;;sea", ExifReader.readKeywords(activity, m));
        run(new AddKeywordTask(host, photo, "sky", null));
        // Adding a new keyword rewrites the list, dropping the blank entry and appending "sky".
        assertEquals("sun;sea;sky", ExifReader.readKeywords(activity, m));
        run(new RemoveKeywordTask(host, photo, "fog", null));
        // Removing "fog", which is absent, changes nothing. Removing "sun" leaves "sea;sky".
        run(new RemoveKeywordTask(host, photo, "sun", null));
        assertEquals("sea;sky", ExifReader.readKeywords(activity, m));
    }

    @Test
    public void aRatingIsReadBackAndTheOtherTagsAreKept() throws Exception {
        MediaItem photo = files("beach")[0];
        photo(dir, "beach", exif(EXIF_DATE, null));
        ExifEditor.changeRating(activity, photo, (short) 5);
        assertEquals(5, (short) ExifReader.readRating(activity, photo));
        // Rewriting the rating keeps the DateTimeOriginal tag written before.
        assertEquals(TAKEN, ExifReader.readDateTaken(activity, photo));
        new File(dir, "beach.jpg").setLastModified(0);
        ExifEditor.changeRating(activity, photo, (short) 5);
        // The modification time is set to 0 and must still be 0 after writing the same rating
        // again, so an unchanged rating leaves the file untouched.
        assertEquals(0, new File(dir, "beach.jpg").lastModified());
    }

    @Test
    public void clonesAreNumberedAndABatchRenameNumbersItsItems() throws Exception {
        MediaItem[] photos = files("beach", "hills");
        assertEquals(new File(dir, "beach_clone.jpg").getPath(), ExifEditor.cloneMedia(activity, photos[0]));
        // A second clone of the same item gets the suffix _2, because beach_clone.jpg already
        // exists.
        assertEquals(new File(dir, "beach_clone_2.jpg").getPath(), ExifEditor.cloneMedia(activity, photos[0]));
        run(new RenameMediaTask(new SelectionActionCallback(activity, null, null), new CopyOnWriteArrayList<>(photos), "trip", null));
        // A batch rename numbers the items in list order, from "trip (1)" upward.
        assertEquals("trip (1)", photos[0].getName());
        assertTrue(new File(dir, "trip (1).jpg").exists() && new File(dir, "trip (2).jpg").exists());
    }

    @Test
    public void exifDatesParseWithColonsOrSlashes() {
        assertEquals(TAKEN, ExifReader.parseDate(EXIF_DATE));
        assertEquals(TAKEN, ExifReader.parseDate("2019/05/04 10:20:30"));
        // A date with no time part is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ExifReader.parseDate("2019:05:04"));
    }

    @Test
    public void gpsPositionsAreWrittenAndReadWithTheirHemispheres() throws Exception {
        MediaItem photo = files("beach")[0];
        // One position from each pair of hemispheres is written and read back. Each write also
        // updates the item.
        for (LatLng position : new LatLng[]{new LatLng(-33.5, -70.75), new LatLng(48.5, 2.25)}) {
            ExifEditor.changePosition(activity, photo, position);
            assertEquals(position, ExifReader.readGeoLocation(activity, photo));
            assertEquals(position, photo.getPosition());
        }
    }

    @Test
    public void filesWithoutTheDataOrThatCannotBeReplacedAreRefused() throws Exception {
        MediaItem[] photos = files("beach", "hills");
        // The plain photo has no EXIF date or position, so both reads fail.
        assertThrows("no date", Exception.class, () -> ExifEditor.readDateTaken(activity, photos[0]));
        assertThrows("no position", DoNotReportError.class, () -> ExifEditor.readPosition(activity, photos[0]));
        // Renaming onto hills, which already exists, fails with IOException and leaves beach.jpg
        // in place, as checked below.
        assertThrows("name taken", IOException.class, () -> ExifEditor.renameMedia(activity, photos[0], "hills"));
        new File(dir, "hills.jpg").delete();
        // A file that no longer exists gives a DoNotReportError.
        assertThrows("no file", DoNotReportError.class, () -> ExifEditor.changeRating(activity, photos[1], (short) 2));
        assertTrue(new File(dir, "beach.jpg").exists());
    }

    @Test
    public void aChangedDateTakenIsWrittenInTheExifFormat() throws Exception {
        MediaItem photo = files("beach")[0];
        ExifEditor.changeDateTaken(activity, photo, TAKEN);
        // The Calendar is written back as the colon-separated EXIF text of EXIF_DATE.
        assertEquals(EXIF_DATE, ExifReader.readImageMetadata(activity, photo)
                .findField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL).getStringValue());
        assertEquals(TAKEN, ExifReader.readDateTaken(activity, photo));
    }

    @Test
    public void pastedExifWithoutAPositionOrADateIsWrittenAndTakenIn() throws Exception {
        MediaItem photo = files("beach")[0];
        // Each of the two sets carries only one of date and position; each write must still update
        // its field on the item.
        ExifEditor.writeExifData(activity, photo, exif(EXIF_DATE, null));
        assertEquals(TAKEN, photo.getDateTaken());
        ExifEditor.writeExifData(activity, photo, exif(null, new LatLng(48.5, 2.25)));
        assertEquals(new LatLng(48.5, 2.25), photo.getPosition());
    }

    @Test
    public void readingTheMetadataLeavesTheFileClosed() throws Exception {
        MediaItem photo = files("beach")[0];
        ExifReader.readDateTaken(activity, photo);
        ExifReader.readGeoLocation(activity, photo);
        ExifReader.readKeywords(activity, photo);
        ExifReader.readRating(activity, photo);
        File file = new File(dir, "beach.jpg").getCanonicalFile();
        // On Linux, /proc/self/fd lists the process's open descriptors as links, and
        // getCanonicalFile resolves them to their targets. No link may resolve to beach.jpg after
        // the reads.
        for (File fd : new File("/proc/self/fd").listFiles()) assertNotEquals(file, fd.getCanonicalFile());
    }
}
