/*
 * Receives the previous and new name after a confirmed rename in RenameDialog.
 */
package app.dialog.rename;

public interface RenameListener {
    void onItemRenamed(String oldName, String newName);
}
