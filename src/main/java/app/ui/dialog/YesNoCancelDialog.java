package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import b.a.a.n;

import com.obvevex.photo_map_for_google_drive.R;

public class YesNoCancelDialog {

    public static void showYesNoCancel(Context context, String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener, DialogInterface.OnClickListener cancelListener) {
        n.a_2 builder = new n.a_2(context);
        builder.a(message);
        builder.c(R.string.yes, yesListener);
        builder.a(R.string.no, noListener);
        builder.b(android.R.string.cancel, cancelListener);
        builder.a().show();
    }

}
