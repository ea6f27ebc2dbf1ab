/*
 * Acts as the progress-task listener that resets EXIF metadata on a batch of selected media items,
 * then closes the selection action mode and announces the change. onTaskStarted walks the shared
 * list and counts each reset item on the task. onTaskFinished reports that count against the total
 * and posts a data-changed event on the default EventBus.
 */
package app.gallery.pager;

import androidx.appcompat.view.ActionMode;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.exceptions.WriteAccessSDCardAsked;

import app.exif.ExifEditor;
import app.model.event.DataChangedEventCopy;
import app.progress.ProgressTask;
import app.progress.TaskListener;

import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class EraseExifTask implements TaskListener {
    public final SelectionActionCallback host;
    public final CopyOnWriteArrayList items;
    public final ActionMode callback;

    public EraseExifTask(SelectionActionCallback host, CopyOnWriteArrayList items, ActionMode callback) {
        this.host = host;
        this.items = items;
        this.callback = callback;
    }

    @Override public void onTaskStarted(ProgressTask task) {
        for (Object o : items) {
            MediaItem item = (MediaItem) o;
            // Cancellation is checked before each item, so a cancel takes effect between items and
            // items already reset stay reset.
            if (task.cancelled) break;
            try {
                if (item.canStoreExif()) {
                    ExifEditor.resetExif(SelectionActionCallback.getActivity(host), item);
                    // Progress advances only for items that were actually reset; unsupported items
                    // show a message without being counted.
                    task.increment();
                } else {
                    MyApplication.showMessage("No EXIF Information supported by this item", "info");
                }
            } catch (WriteAccessSDCardAsked e) {
                MyApplication.showMessage(MyApplication.getErrorMessage(e), "info");
                // A request for SD card write access ends the whole batch, while any other
                // exception is reported and the loop moves on to the next item.
                break;
            } catch (Exception e) {
                MyApplication.handleException(e);
            }
        }
    }

    @Override public void onTaskFinished(ProgressTask task) {
        // The action mode is closed only when the batch ran to completion, so a cancelled run
        // leaves the selection open.
        if (!task.cancelled) callback.finish();
        MyApplication.showMessage(String.format(SelectionActionCallback.getActivity(host).getString(R.string.changed_count_of), task.getProgress() - 1, task.getTotal()), "success");
        EventBus.getDefault().post(new DataChangedEventCopy(false, false, false, false, true, true));
    }
}
