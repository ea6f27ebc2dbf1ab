/*
 * Handles the directory chooser's results. Cancelling only dismisses the dialog. Choosing a folder
 * starts a ProgressTask sized by the number of selected items and running MoveToFolderTask. That
 * task reads this object's items, host, action mode and dialog when it moves the files and when it
 * finishes.
 */
package app.gallery.pager;

import androidx.appcompat.view.ActionMode;

import com.obvevex.photo_map_for_google_drive.R;

import app.progress.ProgressTask;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import java.util.concurrent.CopyOnWriteArrayList;

public class MoveDialogCallback implements DirectoryChooserFragment.OnFragmentInteractionListener {
    public final SelectionActionCallback host;
    /**
     * The selected MediaItems, passed as a raw list; MoveToFolderTask casts each element while
     * iterating.
     */
    public final CopyOnWriteArrayList items;
    public final ActionMode callback;
    public final DirectoryChooserFragment dialog;

    public MoveDialogCallback(SelectionActionCallback host, CopyOnWriteArrayList objs, ActionMode callback, DirectoryChooserFragment dialog) {
        this.host = host;
        this.items = objs;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onCancelChooser() {
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void onSelectDirectory(String folderName) {
        // The progress total is the selection size, so each successful move advances the bar one
        // step.
        new ProgressTask(SelectionActionCallback.getActivity(host),
                new MoveToFolderTask(this, folderName),
                items.size(),
                R.string.action_moving,
                true).start();
    }
}
