package com.obvevex.photos.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.obvevex.photo_map_for_google_drive.R;

/**
 * The settings screen: the preferences that no other screen sets, stored in the default SharedPreferences
 * (read by app.prefs.PreferenceUtils).
 */
public class PreferencesAppActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
