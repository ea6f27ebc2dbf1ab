package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import b.a.a.n;

public class MessageDialog {

    public static void showMessage(Context context, String message, DialogInterface.OnClickListener okCallback) {
        n.a_2 builder = new n.a_2(context);
        builder.a(message);
        builder.c(android.R.string.ok, okCallback);
        builder.a(android.R.string.cancel, null);
        builder.a().show();
    }

}
