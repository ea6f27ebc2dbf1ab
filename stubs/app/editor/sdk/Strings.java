// Stand-in for the DS Photo Editor SDK's string ids (not served), forwarding to the editor's R like app.ui.res.* does.
package app.editor.sdk;

import app.editor.core.R;

public class Strings {
    public static final int ds_photo_editor_loading_indicator_loading = R.string.ds_photo_editor_loading_indicator_loading;
}
