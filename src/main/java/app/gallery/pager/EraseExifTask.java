package app.gallery.pager;

import b.a.d.b_2;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.exceptions.WriteAccessSDCardAsked;

import app.exif.ExifEditor;
import app.model.event.DataChangedEventCopy;
import app.progress.ProgressTask;
import app.progress.TaskListener;

import java.util.concurrent.CopyOnWriteArrayList;

import l.b.a.e_2;

public class EraseExifTask implements TaskListener {
    public final SelectionActionCallback host;
    public final CopyOnWriteArrayList items;
    public final b_2 callback;

    public EraseExifTask(SelectionActionCallback host, CopyOnWriteArrayList items, b_2 callback) {
        this.host = host;
        this.items = items;
        this.callback = callback;
    }

    @Override public void doInBackground(ProgressTask task) {
        for (Object o : items) {
            MediaItem item = (MediaItem) o;
            if (task.interrupted) break;
            try {
                if (item.canStoreExif()) {
                    ExifEditor.resetExif(SelectionActionCallback.getActivity(host), item);
                    task.increment();
                } else {
                    MyApplication.showToast("No EXIF Information supported by this item", "info");
                }
            } catch (WriteAccessSDCardAsked e) {
                MyApplication.showToast(MyApplication.getErrorMessage(e), "info");
                break;
            } catch (Exception e) {
                MyApplication.handleException(e);
            }
        }
    }

    @Override public void onPostExecute(ProgressTask task) {
        if (!task.interrupted) callback.a();
        MyApplication.showToast(String.format(SelectionActionCallback.getActivity(host).getString(R.string.changed_count_of), task.getProgress() - 1, task.getTotal()), "success");
        e_2.a().a(new DataChangedEventCopy(false, false, false, false, true, true));
    }
}
