/*
 * Asks the user to confirm a delete before running the caller's listener. When the confirm-delete
 * preference is off, it runs the listener at once.
 */
package app.ui.dialog.confirm;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.obvevex.photo_map_for_google_drive.R;

import app.prefs.PreferenceUtils;

public class DeleteConfirmDialog {

    public DeleteConfirmDialog(Context context, DialogInterface.OnClickListener onConfirm) {
        // Confirmation disabled in the preferences: delete right away
        if (!(boolean)PreferenceUtils.getPreference(context, "pref_confirm_delete")) {
            // Here the listener receives a null dialog and 0 as the button, so it must not rely on
            // either argument.
            onConfirm.onClick(null, 0);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.delete);
        builder.setPositiveButton(android.R.string.yes, onConfirm);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

}
