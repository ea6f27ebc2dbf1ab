/*
 * Callback that receives the updated list of hidden folders.
 */
package app.dialog.folder;

import java.util.ArrayList;

public interface HiddenFoldersListener {

    void onHiddenFoldersChanged(ArrayList<String> strings);
}
