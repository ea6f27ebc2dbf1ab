package app.dialog.fix;

import android.content.Context;
import android.content.DialogInterface;

import b.a.a.n;

import com.obvevex.photo_map_for_google_drive.R;

public class FixPositionDialog {

    public FixPositionDialog(Context context, DialogInterface.OnClickListener listener) {
        n.a_2 builder = new n.a_2(context);
        builder.a(R.string.action_fix_position_description);
        builder.c(android.R.string.yes, listener);
        builder.a(android.R.string.cancel, null);
        builder.c();
    }
}
