// Stand-in for the DS Photo Editor SDK's view ids (not served), forwarding to the editor's R like app.ui.res.* does.
package app.editor.sdk;

import app.editor.core.R;

public class ViewIds {
    public static final int ds_photo_editor_apps_web_view = R.id.ds_photo_editor_apps_web_view;
    public static final int ds_photo_editor_apps_top_button_back = R.id.ds_photo_editor_apps_top_button_back;
}
