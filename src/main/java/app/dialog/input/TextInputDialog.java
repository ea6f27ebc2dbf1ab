package app.dialog.input;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.EditText;

import b.a.a.n;

public class TextInputDialog {

    public TextInputDialog(Context context, TextInputListener listener, int titleId) {
        n.a_2 builder = new n.a_2(context);
        EditText editText = new EditText(context);
        builder.b(titleId);
        builder.b(editText);
        builder.c(android.R.string.ok, (dialog, which) -> {
            String text = editText.getText().toString().trim();
            if(text.length() > 0) {
                listener.onTextEntered(text);
            }
        });
        builder.a(android.R.string.cancel, null);

        Dialog dialog = builder.a();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }
}
