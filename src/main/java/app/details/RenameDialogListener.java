package app.details;

import android.net.Uri;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.details.DetailsAppActivity;

import app.data.sort.PageRegistry;
import app.exif.ExifEditor;
import app.model.event.DataChangedEventFlags;

import i.a.a.a.q;

import java.io.File;

import l.b.a.e_2;

public class RenameDialogListener implements q.a_2 {

    public final DetailsAppActivity activity;
    public final MediaItem item;
    public final q dialog;

    public RenameDialogListener(DetailsAppActivity activity, MediaItem item, q dialog) {
        this.activity = activity;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void a() {
        dialog.dismiss();
    }

    @Override
    public void a(String newName) {
        try {
            String newPath = ExifEditor.moveToFolder(activity, item, newName);

            // update the key to reflect the new path
            item.setKey(Uri.fromFile(new File(newPath)).toString());

            // invalidate folder view
            PageRegistry.folderPage.clearItems();
            e_2.a().a(new DataChangedEventFlags(false, false, false, true, false, false));
            MyApplication.showMessage(String.format("%s %s --> %s", item.getName(), activity.getString(R.string.changed), newName), "success");
            DetailsAppActivity.reloadPageAt(activity, DetailsAppActivity.getViewPager(activity).getCurrentItem());
        } catch (Exception e) {
            MyApplication.logError(e);
        }
        dialog.dismiss();
    }
}
