package app.ui.dialog.info;

import android.app.Activity;
import android.content.Context;

import b.a.a.n;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.model.MediaItem;

import app.progress.ProgressTask;

import l.a.a.a.b.l.i_2;

public class ExifInfoDialog {

    public static i_2 clipboard;


    public ExifInfoDialog(Context context, MediaItem item) {
        n.a_2 builder = new n.a_2(context);
        final ExifInfoAdapter exifInfoAdapter = new ExifInfoAdapter(context, item);

        builder.a(exifInfoAdapter, null);
        builder.b(R.string.action_info);
        builder.c(android.R.string.ok, null);
        addShowAllExifButton(context, item, builder);
        builder.c();
    }

    public static i_2 getClipboard() {
        return clipboard;
    }

    public static i_2 setClipboard(i_2 clipboard) {
        ExifInfoDialog.clipboard = clipboard;
        return clipboard;
    }

    public final void addShowAllExifButton(Context context, MediaItem item, n.a_2 builder) {
        final i_2[] exifHolder = new i_2[]{null};
        builder.b(R.string.action_show_all_exif, (dialog, which) -> {
            final ProgressTask task = new ProgressTask((Activity) context, new ExifTaskCallback(this, exifHolder, context, item), item.getName(), R.string.loading_ratings, true);
            task.start2();
        });
    }

}
