/*
 * Shows a simple alert with the given message, an OK button that runs the caller's callback, and a
 * Cancel button with no listener, so Cancel only closes it.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class MessageDialog {

    public static void showMessage(Context context, String message, DialogInterface.OnClickListener okCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, okCallback);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

}
