package com.obvevex.photos.preferences;

import android.content.Context;
import android.content.SharedPreferences;

// Preferences shared by the app and the wallpaper slideshow alarm: one named SharedPreferences file,
// opened with MODE_MULTI_PROCESS so that a receiver in another process sees the values written here.
public class MultiprocessPreferences {
    private static final String PREFERENCES_NAME = "multiprocess_preferences";

    private final SharedPreferences preferences;

    private MultiprocessPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @SuppressWarnings("deprecation")
    public static MultiprocessPreferences reader(Context context) {
        return new MultiprocessPreferences(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS));
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public PreferenceWriter edit() {
        return new PreferenceWriter(preferences.edit());
    }

    public static class PreferenceWriter {
        private final SharedPreferences.Editor editor;

        PreferenceWriter(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public void putString(String key, String value) {
            editor.putString(key, value);
        }

        public void putLong(String key, long value) {
            editor.putLong(key, value);
        }

        // Written at once, so that another process reading the file afterwards sees the values
        public void save() {
            editor.commit();
        }
    }
}
