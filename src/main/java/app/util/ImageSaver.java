/*
 * Writes a bitmap as a PNG into the shared external Pictures folder, or the storage root if that
 * folder is missing. It then hands the file to ExifEditor.scanFile and shows a snackbar with the
 * path and an Open action. The Open action starts the standalone details activity with the file
 * URI and an image MIME type.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.details.details_standalone.DetailsStandaloneAppActivity;

import app.exif.ExifEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    public static String getPicturesDirPath() {
        File dir = Environment.getExternalStorageDirectory();
        File picsFolder = new File(dir, "Pictures");
        if (picsFolder.exists()) {
            return picsFolder.getAbsolutePath();
        } else {
            return dir.getAbsolutePath();
        }
    }

    public static void saveBitmapAndShowSnackbar(Activity activity, View snackbarView, Bitmap bitmap, String fileName) throws IOException {
        // An existing file with the same name is truncated and overwritten by the
        // FileOutputStream.
        File file = new File(getPicturesDirPath(), fileName);
        // try-with-resources closes the stream even if compress fails. An IOException reaches the
        // caller before the scan or snackbar happens.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ExifEditor.scanFile(activity, file.getAbsolutePath(), "image/*");
        Snackbar snackbar = Snackbar.make(snackbarView, file.getAbsolutePath(), Snackbar.LENGTH_LONG);
        snackbar.setAction(activity.getString(R.string.open), view -> {
            // The Open action passes the MIME type both in the intent type and as a "mimeType"
            // extra.
            Intent intent = new Intent(activity, DetailsStandaloneAppActivity.class);
            intent.setDataAndType(Uri.fromFile(file), "image/*");
            intent.putExtra("mimeType", "image/*");
            activity.startActivity(intent);
        });
        snackbar.show();
    }
    
}
