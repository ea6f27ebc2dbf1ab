/*
 * Reads the position for each selected media item through ExifEditor, acting as a progress-task
 * listener, and warns about any item that cannot store EXIF data. onTaskStarted counts each
 * handled item on the task. onTaskFinished closes the selection mode unless cancelled, reports the
 * count and posts a change event with its sixth flag set.
 */
package app.gallery.pager;

import androidx.appcompat.view.ActionMode;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.exceptions.WriteAccessSDCardAsked;

import app.exif.ExifEditor;
import app.model.event.DataChangedEventCopy;
import app.progress.ProgressTask;
import app.progress.TaskListener;

import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class FixPositionTask implements TaskListener {
    public final CopyOnWriteArrayList items;
    public final SelectionActionCallback host;
    public final ActionMode callback;

    public FixPositionTask(SelectionActionCallback host, CopyOnWriteArrayList objs, ActionMode callback) {
        this.host = host;
        this.items = objs;
        this.callback = callback;
    }
    @Override
    public void onTaskStarted(ProgressTask task) {
        for (Object obj: items) {
            if (task.cancelled) break;
            try {
                // Items that cannot store EXIF data get one warning each and are left out of the
                // progress count.
                if (((MediaItem)obj).canStoreExif()) {
                    ExifEditor.readPosition(SelectionActionCallback.getActivity(host), (MediaItem) obj);
                    task.increment();
                } else {
                    MyApplication.showMessage("No EXIF Information supported by this item", "warning");
                }
            } catch (final WriteAccessSDCardAsked ex) {
                // Write access to the SD card has been requested; stop processing
                MyApplication.showMessage(MyApplication.getErrorMessage(ex), "info");
                // Ends the loop; items after this one are not processed.
                break;
            } catch (Exception ex) {
                MyApplication.handleException(ex);
            }
        }
    }

    @Override
    public void onTaskFinished(ProgressTask task) {
        if (!task.cancelled) {
            callback.finish();
        }
        // Unsupported and failed items never called increment, so they are absent from the
        // progress shown here.
        MyApplication.showMessage(String.format(SelectionActionCallback.getActivity(host).getString(com.obvevex.photo_map_for_google_drive.R.string.changed_count_of), task.getProgress() - 1, task.getTotal()), "success");
        EventBus.getDefault().post(new DataChangedEventCopy(false, false, false, false, false, true));
    }
}
