/*
 * Shows a three-button alert for a message and hands each button to its own caller-supplied
 * listener. Yes and No use the app's string resources, while Cancel uses the platform's own label.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.obvevex.photo_map_for_google_drive.R;

public class YesNoCancelDialog {

    public static void showYesNoCancel(Context context, String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.yes, yesListener);
        builder.setNegativeButton(R.string.no, noListener);
        // Cancel goes in the neutral slot because the positive and negative slots already hold Yes
        // and No.
        builder.setNeutralButton(android.R.string.cancel, cancelListener);
        builder.create().show();
    }

}
