// Stand-in for the DS Photo Editor SDK's dialog helper (not served).
package app.editor.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {
    public static ProgressDialog createProgressDialog(Context context, String message, int style, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setProgressStyle(style);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
