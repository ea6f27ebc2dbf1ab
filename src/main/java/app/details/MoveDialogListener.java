/*
 * Reacts to a directory chooser for one media item: a chosen folder moves the file through
 * ExifEditor, re-keys the item to the new file URI, clears the folder page, posts a change event
 * and a success message, and reloads the pager's current page; cancelling just closes the dialog.
 */
package app.details;

import android.net.Uri;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.details.DetailsAppActivity;

import app.data.sort.PageRegistry;
import app.exif.ExifEditor;
import app.model.event.DataChangedEventFlags;

import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class MoveDialogListener implements DirectoryChooserFragment.OnFragmentInteractionListener {

    public final DetailsAppActivity activity;
    public final MediaItem item;
    public final DirectoryChooserFragment dialog;

    public MoveDialogListener(DetailsAppActivity activity, MediaItem item, DirectoryChooserFragment dialog) {
        this.activity = activity;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void onCancelChooser() {
        dialog.dismiss();
    }

    @Override
    public void onSelectDirectory(String folderName) {
        try {
            String newPath = ExifEditor.moveToFolder(activity, item, folderName);

            // update the key to reflect the new path
            item.setKey(Uri.fromFile(new File(newPath)).toString());

            // invalidate folder view
            PageRegistry.folderPage.clearItems();
            // The folder page's items are dropped before the change event is posted.
            EventBus.getDefault().post(new DataChangedEventFlags(false, false, false, true, false, false));
            MyApplication.showMessage(String.format("%s %s --> %s", item.getName(), activity.getString(R.string.changed), folderName), "success");
            DetailsAppActivity.reloadPageAt(activity, DetailsAppActivity.getViewPager(activity).getCurrentItem());
        } catch (Exception e) {
            MyApplication.handleException(e);
        }
        // Dismissal sits outside the try, so the dialog closes on success and failure alike.
        dialog.dismiss();
    }
}
