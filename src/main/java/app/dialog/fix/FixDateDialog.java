/*
 * Shows a fix-date confirmation message as soon as it is constructed; the caller's listener runs
 * only on the positive button, and cancel just closes the dialog.
 */
package app.dialog.fix;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.obvevex.photo_map_for_google_drive.R;

public class FixDateDialog {

    public FixDateDialog(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.action_fix_date_description);
        builder.setPositiveButton(android.R.string.yes, listener);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
