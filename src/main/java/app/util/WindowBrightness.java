/*
 * Switches an activity window between keep-screen-on at full brightness and normal system
 * brightness, and returns the requested state.
 */
package app.util;

import android.app.Activity;
import android.view.WindowManager;

public class WindowBrightness {
    public static Boolean setFullBrightness(Activity activity, Boolean enable) {
        // A null enable is unboxed and throws a NullPointerException.
        if (enable) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
        layout.screenBrightness = enable ? 1.0f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        // The changed attributes take effect only once they are set back on the window.
        activity.getWindow().setAttributes(layout);
        return enable;
    }
}
