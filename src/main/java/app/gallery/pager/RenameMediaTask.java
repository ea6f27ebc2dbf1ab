/*
 * Renames the selected media as the work of a ProgressTask, then notifies listeners. onTaskStarted
 * tries each item in order, builds its target name and renames it through ExifEditor. It then
 * rekeys the item to the new file Uri and advances the progress. Cancelling or an SD card access
 * request ends the loop, while other exceptions are reported and that item is skipped.
 * onTaskFinished ends selection mode unless cancelled, shows the changed and total counts, and
 * posts a data-changed event.
 */
package app.gallery.pager;

import android.net.Uri;

import androidx.appcompat.view.ActionMode;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.exceptions.WriteAccessSDCardAsked;

import app.exif.ExifEditor;
import app.model.event.DataChangedEventCopy;
import app.progress.ProgressTask;
import app.progress.TaskListener;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class RenameMediaTask implements TaskListener {
    public final CopyOnWriteArrayList items;
    public final SelectionActionCallback host;
    public final ActionMode callback;
    public final String newName;
    public RenameMediaTask(SelectionActionCallback host, CopyOnWriteArrayList objs, String newName, ActionMode callback) {
        this.host = host;
        this.items = objs;
        this.newName = newName;
        this.callback = callback;
    }
    @Override
    public void onTaskStarted(ProgressTask task) {
        int i = 0;
        for (Object obj: items) {
            if (task.cancelled) break;
            try {
                // Several items get a running number appended to the new name
                String finalNewName = items.size() > 1 ? newName + " (" + String.valueOf(++i) + ")" : newName;
                String path = ExifEditor.renameMedia(SelectionActionCallback.getActivity(host), (MediaItem)obj, finalNewName);
                ((MediaItem)obj).setKey(Uri.fromFile(new File(path)).toString());
                // Progress counts only the items that were renamed.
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
        if (!task.cancelled) {
            // Selection mode is ended only on a normal finish; after a cancel the user keeps the
            // selection.
            callback.finish();
        }
        MyApplication.showMessage(String.format(SelectionActionCallback.getActivity(host).getString(com.obvevex.photo_map_for_google_drive.R.string.changed_count_of), task.getProgress() - 1, task.getTotal()), "success");
        // Unlike the move task, this leaves the folder page cache alone and only posts the change
        // event.
        EventBus.getDefault().post(new DataChangedEventCopy(false, false, false, true, false, false));
    }
}
