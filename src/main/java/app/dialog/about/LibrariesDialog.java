package app.dialog.about;

import android.content.Context;

import b.a.a.n;

import com.obvevex.photo_map_for_google_drive.R;

public class LibrariesDialog {

    public LibrariesDialog(Context context) {
        n.a_2 builder = new n.a_2(context);
        builder.a(new LibrariesAdapter(context), null);
        builder.b(R.string.action_libraries);
        builder.c(android.R.string.ok, null);
        builder.c();
    }
}
