// Stand-in for the DS Photo Editor SDK's icon settings (not served): the host asks for custom icons with an intent extra.
package app.editor.core.util;

import android.app.Activity;

public class IconSettings {
    public static boolean useCustomIcons(Activity activity) {
        return activity.getIntent().getBooleanExtra("ds_photo_editor_custom_icons", false);
    }
}
