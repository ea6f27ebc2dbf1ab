/*
 * Robolectric tests of writing a photo's rating to a removable card. A shadowed context reports a
 * second external files dir inside a temporary card folder. One provider class answers for both
 * the media store and the card's documents provider. Before each test, two photos are placed on
 * the card. Their MediaStore URIs can be read but throw on write, while the matching
 * documents-tree URIs write the same files. The tests rate through the main screen's selection,
 * then check the explanation dialog and the tour it opens, the keeping of a granted tree, and a
 * later write through the stored tree.
 */
package com.obvevex.photos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.exif.StoragePermissions;
import app.gallery.pager.PagerFragment;
import app.gallery.pager.SelectionManager;
import app.prefs.PreferenceUtils;

import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.tours.StorageAccessAndSDCardHelpActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import photos.exif.ExifReader;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp", shadows = SdCardAccessTest.DeviceWithCard.class)
public class SdCardAccessTest {

    /**
     * Static because the shadow and the provider, which Robolectric creates itself, can reach it
     * only this way; each test's setup points it at a new temporary folder.
     */
    static File card;
    /**
     * A tree URI whose encoded root document id is "CARD:"; the provider reads any document id
     * "CARD:<path>" as that path under the card folder.
     */
    static final String TREE = "content://com.android.externalstorage.documents/tree/CARD%3A";

    /** The device has a removable card besides its own storage: its app folder is the second external files dir. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class DeviceWithCard extends ShadowContextImpl {
        /**
         * The first entry keeps the shadow's usual primary dir; the second puts the app's folder
         * on the card, so the app sees two storage volumes.
         */
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            return new File[]{getExternalFilesDir(type), new File(card, "Android/data/app/files/" + type)};
        }
    }

    /**
     * The device's MediaStore ("media") and external-storage documents provider over the card, as far as the app
     * queries them: a file's path, a document's children and name. Their streams are registered in cardWithTwoPhotos.
     */
    public static class CardProvider extends ContentProvider {
        /**
         * For the "media" authority it answers with one DATA column whatever the projection; for
         * example a URI ending in "2" gives the path of DCIM/photo2.jpg on the card.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getAuthority().equals("media")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
                cursor.addRow(new Object[]{new File(card, "DCIM/photo" + uri.getLastPathSegment() + ".jpg").getPath()});
                return cursor;
            }
            String id = uri.getPathSegments().get(3);
            File file = new File(card, id.substring(id.indexOf(':') + 1));
            MatrixCursor cursor = new MatrixCursor(projection);
            // A children query lists the folder's files; any other query returns a single row for
            // the document itself.
            for (File f : uri.getLastPathSegment().equals("children") ? file.listFiles() : new File[]{file}) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // Only the document id is computed, as "CARD:" plus the path relative to the
                    // card (the extra one skips the separator); every other requested column gets
                    // the file name.
                    row[i] = projection[i].equals(DocumentsContract.Document.COLUMN_DOCUMENT_ID)
                            ? "CARD:" + f.getPath().substring(card.getPath().length() + 1) : f.getName();
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The remaining members are stubs: onCreate reports success so the provider can be
         * registered, and nothing is ever typed, inserted, deleted or updated.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Filled by the setup in id order, so items.get(0) is photo1.
     */
    final List<MediaItem> items = new CopyOnWriteArrayList<>();

    @Before
    public void cardWithTwoPhotos() throws Exception {
        card = Files.createTempDirectory("card").toFile();
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        for (String id : new String[]{"1", "2"}) {
            File file = AppStartTest.photo(new File(card, "DCIM"), "photo" + id + ".jpg", 1_500_000_000_000L);
            MediaItem item = new MediaItem(id, "photo" + id, (byte) 1, file.getName());
            items.add(item);
            // MediaStore reads the file but refuses to write it; the card's documents tree writes it
            resolver.registerInputStreamSupplier(item.getUri(), () -> stream(file, false));
            resolver.registerOutputStreamSupplier(item.getUri(), () -> { throw new SecurityException("on the card"); });
            // "CARD:DCIM/photoN.jpg" is the id the provider reports for this file, so a write
            // resolved through the stored tree opens this stream, which truncates and rewrites the
            // photo.
            resolver.registerOutputStreamSupplier(DocumentsContract.buildDocumentUriUsingTree(Uri.parse(TREE),
                    "CARD:DCIM/" + file.getName()), () -> stream(file, true));
        }
        // Registered after the files exist; both authorities use the same class, which tells them
        // apart by authority in query.
        Robolectric.setupContentProvider(CardProvider.class, "media");
        Robolectric.setupContentProvider(CardProvider.class, "com.android.externalstorage.documents");
    }

    @SuppressWarnings("unchecked")
    static <T extends java.io.Closeable> T stream(File file, boolean write) {
        try {
            return (T) (write ? new FileOutputStream(file) : new FileInputStream(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Rates the items five stars as the main screen's selection does (Change rating, the stars), until the toast. */
    static Activity rateFiveStars(List<MediaItem> items, String finished) throws Exception {
        PagerFragment page = WallpaperSlideshowTest.startAndSelect();
        // The rating is started on the selection's callback directly, with a copy of the given
        // items and the current action mode.
        page.adapter.selection.callback.changeRating(new CopyOnWriteArrayList<>(items), SelectionManager.actionMode);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        // The list click before this picks position 4, the fifth entry and the five-star choice;
        // waiting for the given summary toast lets the whole batch finish before callers assert.
        WallpaperSlideshowTest.waitFor(() -> ShadowToast.showedToast(finished));
        return page.getActivity();
    }

    /** The dialogs shown that explain the card's write access. */
    static List<AlertDialog> explanations() {
        // Dialogs without a standard message view are skipped; matching is by the message's
        // leading text only.
        List<AlertDialog> explained = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().startsWith("Please follow the instructions")) explained.add((AlertDialog) dialog);
        }
        return explained;
    }

    /**
     * Depth-first search for the first view of the type whose text equals the given text, or any
     * such view when text is null; with a text, the type must be a TextView kind or the cast
     * throws. Returns null when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aWriteOnTheCardExplainsOnceOpensTheTourAndStopsTheBatch() throws Exception {
        // The second photo's bytes, kept to prove below that the batch never wrote it.
        byte[] second = Files.readAllBytes(new File(card, "DCIM/photo2.jpg").toPath());
        // "0 of 2": the first write fails on the card and the batch stops there, so the second
        // item is neither tried nor counted.
        Activity main = rateFiveStars(items, "Changed 0 of 2");

        List<AlertDialog> explained = explanations();
        assertEquals(1, explained.size());
        assertTrue(ShadowToast.showedToast("Changed 0 of 2"));
        assertTrue(ShadowToast.showedToast("Exception while changing the rating of the file 'photo1'! No write access"));
        assertArrayEquals(second, Files.readAllBytes(new File(card, "DCIM/photo2.jpg").toPath()));

        // Drains the activities started so far, so the next one read is the one the positive
        // button starts.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        explained.get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StorageAccessAndSDCardHelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTourShowsFourSlidesAndDoneAsksForTheCardFolder() {
        StorageAccessAndSDCardHelpActivity tour = Robolectric.buildActivity(StorageAccessAndSDCardHelpActivity.class).setup().get();
        View root = tour.findViewById(android.R.id.content);
        ViewPager pager = find(root, ViewPager.class, null);
        Button done = find(root, Button.class, "Done");
        assertEquals(4, pager.getAdapter().getCount());
        // On the first slide, both Skip and Done are hidden.
        assertEquals(View.INVISIBLE, find(root, Button.class, "Skip").getVisibility());
        assertEquals(View.INVISIBLE, done.getVisibility());

        // Index 3 is the last of the four slides, where Done appears and asks for a document tree.
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(tour).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.intent.getAction());
        // The same request code delivers the answer in the next test.
        assertEquals(2, asked.requestCode);
    }

    @Test
    public void theAnswerIsKeptWithItsPermissionAndAsksForARetry() {
        StorageAccessAndSDCardHelpActivity tour = Robolectric.buildActivity(StorageAccessAndSDCardHelpActivity.class).setup().get();
        // Records a pending request with this intent, so receiveResult below can match the answer
        // to it.
        tour.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 2);
        Intent answer = new Intent().setData(Uri.parse(TREE))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shadowOf(tour).receiveResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), Activity.RESULT_OK, answer);
        // Idles the main looper so work queued by the result runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(TREE, PreferenceUtils.getPreference(tour, "pref_uri_sd_card"));
        assertEquals(Uri.parse(TREE), tour.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertTrue(ShadowToast.showedToast("Write access accepted, please retry"));
        assertTrue(tour.isFinishing());
    }

    @Test
    public void aLaterWriteGoesThroughTheStoredCardFolder() throws Exception {
        // With the tree already stored, the write should go through the documents URI registered
        // in setup instead of MediaStore, which throws.
        PreferenceUtils.setPreference(RuntimeEnvironment.getApplication(), "pref_uri_sd_card", Uri.parse(TREE));
        rateFiveStars(items.subList(0, 1), "Changed 1 of 1");

        assertTrue(ShadowToast.showedToast("Changed 1 of 1"));
        // The rating read back from photo1's file shows that the write reached the card.
        assertEquals(5, (short) ExifReader.readRating(RuntimeEnvironment.getApplication(), items.get(0)));
        assertTrue(explanations().isEmpty());
    }

    @Test
    public void aFolderThatCannotBeMadeOnTheCardGivesNoDocument() {
        // the card's documents provider here makes no documents, as a full or read-only card
        File inNewFolder = new File(card, "Trip/photo1.jpg");
        // No Trip folder exists on the card, so reaching the file needs a folder to be made first.
        assertNull(StoragePermissions.findDocumentFile(RuntimeEnvironment.getApplication(), inNewFolder, false, Uri.parse(TREE), true));
    }
}
