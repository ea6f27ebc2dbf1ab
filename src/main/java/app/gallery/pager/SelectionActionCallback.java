/*
 * Drives the contextual action bar for a multi-selection in the sectioned gallery list. On each
 * menu tap it reads the selected media items from the SelectionManager and routes them to one
 * handler per entry. Editing actions may first open a dialog, then run a task through a
 * ProgressTask that receives the item count. Other actions launch a screen, share or set a
 * wallpaper and finish the action mode themselves. Destroying the mode ends selection mode and
 * clears the selection.
 */
package app.gallery.pager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.details.DetailsAppActivity;
import com.obvevex.photos.wallpaper_slideshow.WallpaperSlideshowAlarm;
import com.obvevex.photos.wallpaper_slideshow.WallpaperSlideshowAppActivity;

import app.data.sort.PageRegistry;
import app.ui.dialog.confirm.DeleteConfirmDialog;
import app.dialog.fix.FixDateDialog;
import app.dialog.fix.FixPositionDialog;
import app.dialog.input.TextInputDialog;
import app.ui.dialog.rating.RatingDialog;
import app.dialog.rename.RenameDialog;
import app.progress.ProgressTask;
import app.share.ShareIntents;
import app.subset.SubsetLauncher;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SelectionActionCallback implements ActionMode.Callback {
    /**
     * Context for dialogs, progress tasks, string lookups and launched activities; stored as a
     * plain Activity although the constructor requires an AppCompatActivity.
     */
    public Activity activity;
    /**
     * Supplies the sections and headers for Select all, and has its isLoaded flag set by Set
     * location.
     */
    public SectionAdapter adapter;
    /**
     * Read for the selected items on every tap, and the target of the select-all and clear calls.
     */
    public SelectionManager selection;

    public SelectionActionCallback(AppCompatActivity activity, SectionAdapter adapter, SelectionManager selection) {
        this.activity = activity;
        this.adapter = adapter;
        this.selection = selection;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Ends selection mode before clearing it, whether the user closed the mode or an action
        // called finish.
        SelectionManager.finishActionMode();
        selection.clearSelection();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the action mode be shown with the inflated menu.
        mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False reports the menu as unchanged, since nothing here depends on the current
        // selection.
        return false;
    }

    /**
     * Asks for one keyword, then runs the keyword task on the whole selection, passing the
     * ActionMode on to the task.
     */
    public final void addKeyword(CopyOnWriteArrayList<MediaItem> items, ActionMode mode) {
        new TextInputDialog(activity, keyword -> new ProgressTask(activity, new AddKeywordTask(this, items, keyword, mode), items.size(), R.string.action_changing, true).start(), R.string.add_keyword);
    }

    public final void changeRating(final CopyOnWriteArrayList<MediaItem> items, final ActionMode mode) {
        new RatingDialog(activity, rating -> new ProgressTask(activity, new RatingExifTask(this, items, rating, mode), items.size(), R.string.action_changing, true).start());
    }

    /**
     * The delete task starts only from the confirmation dialog's click callback, not directly from
     * the menu tap.
     */
    public final void deleteItems(final CopyOnWriteArrayList<MediaItem> items, final ActionMode mode) {
        new DeleteConfirmDialog(activity, (dialog, which) -> new ProgressTask(activity, new DeleteMediaTask(this, items, mode), items.size(), R.string.action_deleting, true).start());
    }

    /**
     * Unlike the dialog-driven actions, duplicating and erasing EXIF start their tasks at once,
     * with no prompt.
     */
    public final void duplicateItems(CopyOnWriteArrayList<MediaItem> items, ActionMode mode) {
        new ProgressTask(activity, new CopyMediaTask(this, items, mode), items.size(), R.string.action_duplicating, true).start();
    }

    public final void eraseExif(CopyOnWriteArrayList<MediaItem> items, ActionMode mode) {
        new ProgressTask(activity,  new EraseExifTask(this, items, mode), items.size(), R.string.action_changing, true).start();
    }

    /**
     * Date and position fixes both wait for their dialog's click callback before starting the
     * task.
     */
    public final void fixDate(final CopyOnWriteArrayList<MediaItem> items, final ActionMode mode) {
        new FixDateDialog(activity, (dialog, which) -> new ProgressTask(activity, new FixDateTask(this, items, mode), items.size(), R.string.action_fixing, true).start());
    }

    public final void fixPosition(final CopyOnWriteArrayList<MediaItem> items, final ActionMode mode) {
        new FixPositionDialog(activity, (dialog, which) -> new ProgressTask(activity, new FixPositionTask(this, items, mode), items.size(), R.string.action_fixing, true).start());
    }

    public final void moveItems(CopyOnWriteArrayList<MediaItem> items, ActionMode mode) {
        File sdcard = Environment.getExternalStorageDirectory();
        File pictures = new File(sdcard, "Pictures");
        // Opens the picker in the Pictures folder of external storage if that folder exists,
        // otherwise at the storage root. For example, with no Pictures folder the initial path is
        // the root itself.
        String initial = pictures.exists() ? pictures.getAbsolutePath() : sdcard.getAbsolutePath();

        DirectoryChooserConfig.Builder builder = DirectoryChooserConfig.builder();
        builder.newDirectoryName( "New Folder");
        builder.allowNewDirectoryNameModification( true);
        builder.initialDirectory( initial);
        DirectoryChooserFragment dialog = DirectoryChooserFragment.newInstance(builder.build());
        // The chosen folder is handled by a MoveDialogCallback, which also receives the dialog
        // itself.
        dialog.setDirectoryChooserListener(new MoveDialogCallback(this, items, mode, dialog));
        dialog.show(activity.getFragmentManager(), null);
    }

    public final void openExternalApp(CopyOnWriteArrayList<MediaItem> items, ActionMode mode) {
        try {
            ArrayList<String> filenames = new ArrayList<>();
            for (MediaItem f : items) {
                filenames.add(f.getTitle());
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Joins the item titles with OR into a single query and inserts it into the resource
            // URL template; titles a.jpg and b.jpg become a.jpg OR b.jpg.
            intent.setData(Uri.parse(String.format(activity.getString(R.string.external_app_url_open_items_s), String.join(" OR ", filenames))));
            activity.startActivity(intent);

            // Reached only when startActivity did not throw; on failure the exception goes to the
            // app handler and the action mode stays open.
            mode.finish();
        } catch (Exception e) {
            MyApplication.handleException(e);
        }
    }

    public final void removeKeyword(CopyOnWriteArrayList<MediaItem> items, ActionMode mode) {
        new TextInputDialog(activity, keywords -> new ProgressTask(activity, new RemoveKeywordTask(this, items, keywords, mode), items.size(), R.string.action_changing, true).start(), R.string.remove_keyword);
    }

    public final void rename(final CopyOnWriteArrayList<MediaItem> items, final ActionMode mode) {
        // The first selected item seeds the rename dialog, while the single new name is passed to
        // the task together with the whole selection.
        new RenameDialog(activity, items.get(0), (oldname, newname) -> new ProgressTask(activity, new RenameMediaTask(this, items, newname, mode), items.size(), R.string.action_renaming, true).start());
    }

    public final void selectAll(CopyOnWriteArrayList<MediaItem> items, ActionMode mode) {
        // Selects group by group: indexOf finds each header's adapter position through
        // ListEntry.equals, so it returns the first entry with the same hash code.
        for (ListEntry entry : adapter.getSectionHeaders()) {
            int index = adapter.sections.indexOf(entry);
            selection.toggleSelection(index, true);
        }
    }

    public final void setAsWallpaper(CopyOnWriteArrayList<MediaItem> items, ActionMode mode) {
        // Only the first selected item is used, and the action mode ends right after the call.
        WallpaperSlideshowAlarm.loadAndSetWallpaper(activity, items.get(0).getUri(), items.get(0).getName(), null, null);
        mode.finish();
    }

    public final void setLocation(CopyOnWriteArrayList<MediaItem> items, ActionMode mode) {
        MediaItem m = items.get(0);
        // Sets the adapter's isLoaded flag, then opens the details screen at the first item's
        // position; the action mode is not finished here.
        adapter.isLoaded = true;
        DetailsAppActivity.openAtPosition(activity, m.getPosition());
    }

    public final void share(CopyOnWriteArrayList<MediaItem> items, ActionMode mode) {
        try {
            ShareIntents.shareItems(activity, items);
        } catch (Exception e) {
            MyApplication.handleException(e);
        }
        // Finishes the action mode even when sharing threw.
        mode.finish();
    }

    public final void showOnMap(CopyOnWriteArrayList<MediaItem> items, ActionMode mode) {
        // The shared subset page gets its date sort and the selected items before it is launched
        // by its id.
        PageRegistry.subsetPage.setSortMode(MediaItemSorter.SortMode.DATE);
        PageRegistry.subsetPage.setItems(items);
        SubsetLauncher.launchFull(activity, PageRegistry.subsetPage.getId());
        mode.finish();
    }

    public final void startWallpaperSlideshow(CopyOnWriteArrayList<MediaItem> items, ActionMode mode) {
        // Stores the selected items before the slideshow screen is started.
        WallpaperSlideshowAlarm.storeMediaPaths(activity, items);
        activity.startActivity(new Intent(activity, WallpaperSlideshowAppActivity.class));
        mode.finish();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        CopyOnWriteArrayList<MediaItem> items = selection.getSelectedItems();
        // Every action except Select all needs a selection. With none, an error message is shown
        // and the click is still reported as handled.
        if (items.size() == 0 && item.getItemId() != R.id.action_select_all) {
            MyApplication.showMessage(R.string.no_media_items_selected, "error");
            return true;
        }

        switch (item.getItemId()) {
            case R.id.action_add_keyword:
                addKeyword(items, mode);
                return true;

            case R.id.action_change_rating:
                changeRating(items, mode);
                return true;

            case R.id.action_delete:
                deleteItems(items, mode);
                return true;

            case R.id.action_duplicate:
                duplicateItems(items, mode);
                return true;

            case R.id.action_erase_exif:
                eraseExif(items, mode);
                return true;

            case R.id.action_fix_date:
                fixDate(items, mode);
                return true;

            case R.id.action_fix_position:
                fixPosition(items, mode);
                return true;

            case R.id.action_move:
                moveItems(items, mode);
                return true;

            case R.id.action_open_external_app:
                openExternalApp(items, mode);
                return true;

            case R.id.action_remove_keyword:
                removeKeyword(items, mode);
                return true;

            case R.id.action_rename:
                rename(items, mode);
                return true;

            case R.id.action_select_all:
                selectAll(items, mode);
                return true;

            case R.id.action_set_as_wallpaper:
                setAsWallpaper(items, mode);
                return true;

            case R.id.action_set_location:
                setLocation(items, mode);
                return true;

            case R.id.action_share:
                share(items, mode);
                return true;

            case R.id.action_show_on_map:
                showOnMap(items, mode);
                return true;

            case R.id.action_wallpaper_task:
                startWallpaperSlideshow(items, mode);
                return true;

            // Unknown ids return false, so the click is not consumed here.
            default:
                return false;
        }
    }

    /**
     * Static accessor for the given callback's activity field.
     */
    public static Activity getActivity(SelectionActionCallback callback) {
        return callback.activity;
    }
}
