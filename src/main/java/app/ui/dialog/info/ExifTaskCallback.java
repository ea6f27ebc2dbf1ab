package app.ui.dialog.info;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import app.exif.ExifEditor;
import photos.exif.ExifReader;
import app.model.event.DataChangedEventCopy;
import app.progress.ProgressTask;
import app.progress.TaskListener;

import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.greenrobot.eventbus.EventBus;

public class ExifTaskCallback implements TaskListener {
    public final ExifInfoDialog parent;
    public final TiffImageMetadata[] exifHolder;
    public final Context context;
    public final MediaItem item;

    public ExifTaskCallback(ExifInfoDialog parent, TiffImageMetadata[] exifHolder, Context context, MediaItem item) {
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
            for (org.apache.commons.imaging.common.ImageMetadata.ImageMetadataItem metadataItem : exifHolder[0].getItems()) {
                Log.d("LEVLOG", metadataItem.toString());
                infoTotal += metadataItem.toString() + "\r\n";
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(item.getName());
        dialog.setMessage(infoTotal);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialogInterface, which) -> dialogInterface.dismiss());
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Copy", (dialogInterface, which) -> {
            try {
                ExifInfoDialog.setClipboard(exifHolder[0]);
                MyApplication.showMessage("Exif information copied from media item", "success");
            } catch (Exception ex) {
                MyApplication.handleException(ex);
            }
            dialogInterface.dismiss();
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Paste", (dialogInterface, which) -> {
            try {
                if (ExifInfoDialog.getClipboard() == null)
                    MyApplication.showMessage("Please first copy the exif information from another item", "error");
                else {

                    ExifEditor.writeExifFromMetadata(context, item, ExifInfoDialog.getClipboard());
                    MyApplication.showMessage("Exif information pasted to media item", "success");
                    EventBus.getDefault().post(new DataChangedEventCopy(false, false, true, false, true, true));
                }
            } catch (Exception ex) {
                MyApplication.handleException(ex);
            }
            dialogInterface.dismiss();
        });
        dialog.show();
    }

}
