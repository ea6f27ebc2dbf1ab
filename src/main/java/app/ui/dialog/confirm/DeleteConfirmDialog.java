package app.ui.dialog.confirm;

import android.content.Context;
import android.content.DialogInterface;

import b.a.a.n;

import com.obvevex.photo_map_for_google_drive.R;

import app.prefs.PreferenceUtils;

public class DeleteConfirmDialog {

    public DeleteConfirmDialog(Context context, DialogInterface.OnClickListener onConfirm) {
        // Confirmation disabled in the preferences: delete right away
        if (!(boolean)PreferenceUtils.getPreference(context, "pref_confirm_delete")) {
            onConfirm.onClick(null, 0);
            return;
        }

        n.a_2 builder = new n.a_2(context);
        builder.a(R.string.delete);
        builder.c(android.R.string.yes, onConfirm);
        builder.a(android.R.string.cancel, null);
        builder.c();
    }

}
