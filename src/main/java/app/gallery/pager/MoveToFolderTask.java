/*
 * Moves the selected media into a chosen folder as the work of a ProgressTask, then refreshes the
 * views. onTaskStarted walks the shared item list and moves each file through ExifEditor. It then
 * points the item's key at the new file Uri and advances the progress. Cancelling or an SD card
 * access request ends the loop; other failures are reported and that item is skipped.
 * onTaskFinished closes selection mode unless cancelled, dismisses the chooser, shows the counts,
 * clears the folder page and posts a data-changed event.
 */
package app.gallery.pager;

import android.net.Uri;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.exceptions.WriteAccessSDCardAsked;

import app.data.sort.PageRegistry;
import app.exif.ExifEditor;
import app.model.event.DataChangedEventCopy;
import app.progress.ProgressTask;
import app.progress.TaskListener;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class MoveToFolderTask implements TaskListener {
    public final String folderName;
    public final MoveDialogCallback dialogHost;

    public MoveToFolderTask(MoveDialogCallback dialogHost, String folderName) {
        this.dialogHost = dialogHost;
        this.folderName = folderName;
    }
    @Override
    public void onTaskStarted(ProgressTask task) {
        for (Object obj: dialogHost.items) {
            if (task.cancelled) break;
            try {
                String path = ExifEditor.moveToFolder(SelectionActionCallback.getActivity(dialogHost.host), (MediaItem) obj, folderName);
                ((MediaItem) obj).setKey(Uri.fromFile(new File(path)).toString());
                // Progress grows only after a successful move; failed items are not counted.
                task.increment();
            } catch (final WriteAccessSDCardAsked ex) {
                // Write access to the SD card has been requested; stop processing
                MyApplication.showMessage(MyApplication.getErrorMessage(ex), "info");
                break;
            } catch (Exception ex) {
                MyApplication.handleException(ex);
            }
        }
    }

    @Override
    public void onTaskFinished(ProgressTask task) {
        // When cancelled, the action mode stays open and the selection is kept.
        if (!task.cancelled) {
            dialogHost.callback.finish();
        }
        if (dialogHost.dialog != null) dialogHost.dialog.dismiss();
        MyApplication.showMessage(String.format(SelectionActionCallback.getActivity(dialogHost.host).getString(com.obvevex.photo_map_for_google_drive.R.string.changed_count_of), task.getProgress() - 1, task.getTotal()), "success");
        // Drops the folder page's cached items so they are loaded again after the move.
        PageRegistry.folderPage.clearItems();
        EventBus.getDefault().post(new DataChangedEventCopy(false, false, false, true, false, false));
    }
}
