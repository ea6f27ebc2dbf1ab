package app.dialog.input;

public interface TextInputListener {

    /**
     * @param text nonempty String
     */
    void onTextEntered(String text);
}
