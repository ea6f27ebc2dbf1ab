package app.ui.dialog.info;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import b.a.a.n;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import app.exif.ExifEditor;
import photos.exif.ExifReader;
import app.model.event.DataChangedEventCopy;
import app.progress.ProgressTask;
import app.progress.TaskListener;

import l.a.a.a.b.l.i_2;
import l.b.a.e_2;

public class ExifTaskCallback implements TaskListener {
    public final ExifInfoDialog parent;
    public final i_2[] exifHolder;
    public final Context context;
    public final MediaItem item;

    public ExifTaskCallback(ExifInfoDialog parent, i_2[] exifHolder, Context context, MediaItem item) {
        this.parent = parent;
        this.exifHolder = exifHolder;
        this.context = context;
        this.item = item;
    }

    @Override
    public void onTaskStarted(ProgressTask task) {
        try {
            exifHolder[0] = ExifReader.readImageMetadata(context, item);
        } catch (Exception ex) {
            MyApplication.handleException(ex);
        }
    }

    @Override
    public void onTaskFinished(ProgressTask task) {
        if (task.cancelled)
            return;

        String infoTotal = "";

        if (exifHolder[0] != null) {
            for (l.a.a.a.a.g_2.a_2 f : exifHolder[0].a()) {
                Log.d("LEVLOG", f.toString());
                infoTotal += f.toString() + "\r\n";
            }
        }

        n dialog = new n.a_2(context).a();
        dialog.setTitle(item.getName());
        dialog.a(infoTotal);
        dialog.a(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialogInterface, which) -> dialogInterface.dismiss());
        dialog.a(DialogInterface.BUTTON_NEUTRAL, "Copy", (dialogInterface, which) -> {
            try {
                ExifInfoDialog.setClipboard(exifHolder[0]);
                MyApplication.showMessage("Exif information copied from media item", "success");
            } catch (Exception ex) {
                MyApplication.handleException(ex);
            }
            dialogInterface.dismiss();
        });
        dialog.a(DialogInterface.BUTTON_NEGATIVE, "Paste", (dialogInterface, which) -> {
            try {
                if (ExifInfoDialog.getClipboard() == null)
                    MyApplication.showMessage("Please first copy the exif information from another item", "error");
                else {

                    ExifEditor.writeExifFromMetadata(context, item, ExifInfoDialog.getClipboard());
                    MyApplication.showMessage("Exif information pasted to media item", "success");
                    e_2.a().a(new DataChangedEventCopy(false, false, true, false, true, true));
                }
            } catch (Exception ex) {
                MyApplication.handleException(ex);
            }
            dialogInterface.dismiss();
        });
        dialog.show();
    }

}
