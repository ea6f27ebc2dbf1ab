/*
 * Links files on secondary storage volumes to Storage Access Framework documents, and handles
 * getting and keeping write access to those volumes. getExternalRoots finds the root of each
 * non-primary volume from the app-specific external files dirs. findStorageRoot picks the root
 * that begins a file's canonical path. findDocumentFile then walks a tree URI one path segment at
 * a time from that root, and can create missing entries. saveSdCardUri stores the granted tree URI
 * in preferences and keeps the permission; requestAccess and showAccessHelp send the user to a
 * help screen to make that grant.
 */
package app.exif;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.tours.StorageAccessAndSDCardHelpActivity;

import app.ui.dialog.MessageDialog;
import app.prefs.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StoragePermissions {

    public static DocumentFile findDocumentFile(Context context, File file, boolean isDir, Uri uri, Boolean createFiles) {
        String root = findStorageRoot(context, file);
        if (root == null) return null;

        String path = null;
        try {
            // Removes the root and the separator after it, so root "/storage/ABCD" and file
            // "/storage/ABCD/DCIM/a.jpg" give the relative path "DCIM/a.jpg".
            path = file.getCanonicalPath().substring(root.length() + 1);
        } catch (IOException e) {
            return null;
        }

        // Path segments are resolved relative to the tree URI's document; each segment goes one
        // level deeper.
        DocumentFile document = DocumentFile.fromTreeUri(context, uri);

        String[] folderNames = path.split("\\/");
        for (int i = 0; i < folderNames.length; i++) {
            String folderName = folderNames[i];
            if (document == null) return null;
            // When creating, a missing last segment becomes a file with MIME type "image" unless
            // isDir is set. Any other missing segment becomes a directory, and existing entries
            // are reused.
            if (createFiles) {
                DocumentFile nextDocument = document.findFile(folderName);

                if (nextDocument == null) {
                    if (i >= folderNames.length - 1 && !isDir) {
                        document = document.createFile("image", folderName);
                    } else {
                        document = document.createDirectory(folderName);
                    }
                } else {
                    document = nextDocument;
                }
            } else {
                // A missing segment makes findFile return null. The check at the top of the next
                // iteration turns that into a null result, and on the last segment the null is
                // returned directly.
                document = document.findFile(folderName);
            }

        }

        return document;
    }

    /**
     * Returns the first root that is a string prefix of the file's canonical path; no match, or an
     * IOException while canonicalizing, gives null.
     */
    public static String findStorageRoot(Context context, File file) {
        String[] roots = getExternalRoots(context);
        try {
            for (String root : roots) {
                if (file.getCanonicalPath().startsWith(root)) return root;
            }
        } catch (IOException ex) {
        }
        return null;
    }

    public static void saveSdCardUri(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        // Stores the granted tree URI under the "pref_uri_sd_card" preference key.
        PreferenceUtils.setPreference(context, "pref_uri_sd_card", uri);

        // persist permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int takeFlags = intent.getFlags();
            // Keeps only the read and write grant bits from the result intent, which are the flags
            // takePersistableUriPermission accepts. The grant then lasts across restarts.
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.getContentResolver().takePersistableUriPermission(uri, takeFlags);

            MyApplication.showMessage("Write access accepted, please retry", "info");
        }
    }


    public static void showAccessHelp(Context context, File file, String root) {
        MessageDialog.showMessage(context, String.format("Please follow the instructions to give me write access to your external removable SD Card (%s)", root), (dialog, which) -> {

            context.startActivity(new Intent(context, StorageAccessAndSDCardHelpActivity.class));

        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String[] getExternalRoots(Context context) {
        List<String> roots = new ArrayList<>();

        // getExternalFilesDirs returns one app-specific dir per volume and may hold null for a
        // volume that is unavailable, hence the null check below.
        File[] externalFilesDirs = context.getExternalFilesDirs("external");

        for (File file : externalFilesDirs ) {

            // Skipping the dir equal to getExternalFilesDir leaves out the primary volume, so only
            // secondary volumes are returned.
            if (file != null && !file.equals(context.getExternalFilesDir("external"))) {

                // The root is the text before "/Android/data", e.g.
                // "/storage/ABCD/Android/data/pkg/files/external" gives "/storage/ABCD". It is
                // canonicalized to match the canonical paths that findStorageRoot compares
                // against.
                final int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.d("LEVLOG", "Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    String root = file.getAbsolutePath().substring(0, index);
                    try {
                        root = new File(root).getCanonicalPath();
                    } catch (IOException e) {
                        // Keep non-canonical path.
                    }
                    roots.add(root);
                }
            }
        }

        return roots.toArray(new String[roots.size()]);
    }

    public static void requestAccess(Context context, File file, String root) {


        // From Lollipop on, the help dialog is posted to the UI thread when context is an
        // Activity. Any other context raises ClassCastException, and the dialog is then shown on
        // the calling thread.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            // let's get access (SAF)
            try {
                ((Activity)context).runOnUiThread(() -> {
                    showAccessHelp(context, file, root);
                });

            } catch (ClassCastException ex) {
                showAccessHelp(context, file, root);
            }
        } else {
            MyApplication.showMessage("There is now way to access external removable SD Cards on Android Versions older than Lollipop", "warning");
        }
    }
}
