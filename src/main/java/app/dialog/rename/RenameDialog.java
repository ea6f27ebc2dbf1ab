/*
 * Shows an edit field prefilled with the item's current name. The listener gets the old and new
 * names only when OK is pressed and the name really changed.
 */
package app.dialog.rename;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.model.MediaItem;

public class RenameDialog {

    public RenameDialog(Context context, MediaItem item, RenameListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        EditText editText = new EditText(context);
        String oldName = item.getName();
        editText.setText(oldName);
        // Posted so that it runs after the text is in place, leaving the cursor at the end of the
        // name so the user can append to it.
        editText.post(() -> editText.setSelection(editText.getText().length()));
        builder.setTitle(R.string.action_rename);
        builder.setView(editText);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String newName = editText.getText().toString().trim();
            // Trimmed input that is empty or equal to the old name is ignored; for example, "a.jpg
            // " trims to "a.jpg" and counts as unchanged.
            if(!oldName.equals(newName) && newName.length() > 0) {
                listener.onItemRenamed(oldName, newName);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        Dialog dialog = builder.create();
        // Asks for the soft keyboard to open with the dialog so editing can start at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }
}
