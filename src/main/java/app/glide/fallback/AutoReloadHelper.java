/*
 * Stores the current time in milliseconds under the last-reload preference key, using the
 * application instance as the context for the preference write.
 */
package app.glide.fallback;

import android.util.Log;

import com.obvevex.photos.MyApplication;

import app.prefs.PreferenceUtils;
import app.util.CalendarUtils;

public class AutoReloadHelper {
    public static void saveReloadTimestamp() {
        Log.d("AutoReloadLogicHelper", "Reload logic: Updating last reload timestamp");
        PreferenceUtils.setPreference(MyApplication.getInstance(), "pref_last_reload_timestamp", CalendarUtils.now().getTimeInMillis());
    }
}
