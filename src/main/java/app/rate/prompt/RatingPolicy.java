/*
 * Keeps two values in the default preferences: a first-start timestamp, recorded lazily by
 * shouldShowPrompt, and a shown flag, set by markShown.
 */
package app.rate.prompt;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obvevex.photos.MyApplication;

/**
 * Decides when the "rate this app" prompt is due: once, a week after the main screen was first opened.
 */
public class RatingPolicy {
    public static final String KEY_SHOWN = "rating_prompt_shown";
    public static final String KEY_FIRST_START = "rating_prompt_first_start";
    public static final long DAYS_BEFORE_PROMPT = 7;

    public static boolean shouldShowPrompt() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        if (prefs.getBoolean(KEY_SHOWN, false)) {
            return false;
        }
        long now = System.currentTimeMillis();
        long firstStart = prefs.getLong(KEY_FIRST_START, 0);
        // 0 means unset, so the first check stores now and answers false. Example: if it is stored
        // on day 0, a call on day 7 or later returns true.
        if (firstStart == 0) {
            prefs.edit().putLong(KEY_FIRST_START, now).apply();
            return false;
        }
        // 7 * 24 * 60 * 60 * 1000 = 604800000 ms; because DAYS_BEFORE_PROMPT is a long, the
        // product is computed in long arithmetic.
        return now - firstStart >= DAYS_BEFORE_PROMPT * 24 * 60 * 60 * 1000;
    }

    public static void markShown(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_SHOWN, true).apply();
    }
}
