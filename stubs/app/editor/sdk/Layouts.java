// Stand-in for the DS Photo Editor SDK's layout ids (not served), forwarding to the editor's R like app.ui.res.* does.
package app.editor.sdk;

import app.editor.core.R;

public class Layouts {
    public static final int activity_ds_photo_editor_featured_apps = R.layout.activity_ds_photo_editor_featured_apps;
}
