/*
 * Builds and shows, on construction, a titled dialog listing the libraries through
 * LibrariesAdapter, with only an OK button to close it.
 */
package app.dialog.about;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.obvevex.photo_map_for_google_drive.R;

public class LibrariesDialog {

    public LibrariesDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null item listener leaves taps to each row's own click handler.
        builder.setAdapter(new LibrariesAdapter(context), null);
        builder.setTitle(R.string.action_libraries);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }
}
