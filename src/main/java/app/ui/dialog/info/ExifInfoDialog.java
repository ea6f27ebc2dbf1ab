/*
 * Builds and shows an info dialog as soon as it is constructed, listing the item's fields through
 * ExifInfoAdapter. A neutral button starts a progress task that loads the item's full metadata. A
 * static clipboard holds one metadata object copied from such a load, so it outlives the dialog
 * and can be pasted onto another item.
 */
package app.ui.dialog.info;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.model.MediaItem;

import app.progress.ProgressTask;

import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;

public class ExifInfoDialog {

    public static TiffImageMetadata clipboard;


    public ExifInfoDialog(Context context, MediaItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final ExifInfoAdapter exifInfoAdapter = new ExifInfoAdapter(context, item);

        builder.setAdapter(exifInfoAdapter, null);
        builder.setTitle(R.string.action_info);
        builder.setPositiveButton(android.R.string.ok, null);
        addShowAllExifButton(context, item, builder);
        builder.show();
    }

    public static TiffImageMetadata getClipboard() {
        return clipboard;
    }

    public static TiffImageMetadata setClipboard(TiffImageMetadata clipboard) {
        ExifInfoDialog.clipboard = clipboard;
        return clipboard;
    }

    public final void addShowAllExifButton(Context context, MediaItem item, AlertDialog.Builder builder) {
        // This one-element array is shared with every callback the button creates. The callback
        // stores the loaded metadata in it and reads it back when the task finishes.
        final TiffImageMetadata[] exifHolder = new TiffImageMetadata[]{null};
        builder.setNeutralButton(R.string.action_show_all_exif, (dialog, which) -> {
            // The context must be an Activity for this cast to succeed.
            final ProgressTask task = new ProgressTask((Activity) context, new ExifTaskCallback(this, exifHolder, context, item), item.getName(), R.string.loading_exif, true);
            task.start();
        });
    }

}
