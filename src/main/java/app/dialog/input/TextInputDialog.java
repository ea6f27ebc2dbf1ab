/*
 * Shows a titled dialog holding a single text field and passes the trimmed entry to the listener
 * when OK is pressed.
 */
package app.dialog.input;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public class TextInputDialog {

    public TextInputDialog(Context context, TextInputListener listener, int titleId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        EditText editText = new EditText(context);
        builder.setTitle(titleId);
        builder.setView(editText);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String text = editText.getText().toString().trim();
            // Empty or whitespace-only input is dropped silently, so the listener never receives
            // an empty string.
            if(text.length() > 0) {
                listener.onTextEntered(text);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        Dialog dialog = builder.create();
        // Asks for the soft keyboard to open along with the dialog; it is set on the created
        // dialog before show.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }
}
