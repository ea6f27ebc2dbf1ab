/*
 * Builds and immediately shows a multi-choice dialog listing the hidden-folder preference entries
 * pre-checked, followed by the page's header keys unchecked. Each toggle edits the list object
 * read from preferences, and the OK button hands that list to the listener.
 */
package app.dialog.folder;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.sort.MediaItemSorter;

import app.data.sort.PageRegistry;
import app.prefs.PreferenceUtils;

import java.util.ArrayList;

public class HiddenFoldersDialog {

    public HiddenFoldersDialog(Context context, PageRegistry.PageDefinition page, HiddenFoldersListener listener) {
        // Assumes the preference yields a non-null list; its entries go first so each index in
        // allFolders matches checkedItems.
        ArrayList<String> hiddenFolders = (ArrayList) PreferenceUtils.getPreference(context, "pref_hidden_folders");
        ArrayList<String> allFolders = new ArrayList<>();
        ArrayList<Boolean> isChecked = new ArrayList<>();

        // add hidden folders
        for(String folder: hiddenFolders) {
            allFolders.add(folder);
            isChecked.add(true);
        }

        // add rest of folders
        for(String folder: MediaItemSorter.getHeaderKeys(context, page.getSortMode(), page.getItems())) {
            allFolders.add(folder);
            isChecked.add(false);
        }

        CharSequence[] choiceItems = allFolders.toArray(new CharSequence[allFolders.size()]);
        boolean[] checkedItems = toBooleanArray(isChecked);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMultiChoiceItems(choiceItems, checkedItems, (dialog, which, checked) -> {
            // which indexes allFolders, whose order matches choiceItems.
            String folder = allFolders.get(which);
            if(checked) {
                hiddenFolders.add(folder);
            } else {
                if(hiddenFolders.contains(folder)) {
                    hiddenFolders.remove(folder);
                }
            }
        });
        builder.setTitle(R.string.action_hidden_folders);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            listener.onHiddenFoldersChanged(hiddenFolders);
            dialog.dismiss();
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Copies the list into a primitive array in order.
     */
    public final boolean[] toBooleanArray(ArrayList<Boolean> list) {
        boolean[] bool = new boolean[list.size()];
        int i = 0;
        for(Boolean val: list) {
            bool[i] = val;
            i++;
        }
        return bool;
    }
}
