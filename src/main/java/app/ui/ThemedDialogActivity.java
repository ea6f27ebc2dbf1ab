/*
 * Dialog-styled activity that chooses one of eight colour dialog themes, light or dark, from
 * preferences before creation, and maps the up button to back. Unlike ThemedActivity it needs no
 * rotation mode and keeps no paused state.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.PreferenceUtils;

import com.obvevex.photo_map_for_google_drive.R;

public class ThemedDialogActivity extends AppCompatActivity {

  public static void applyDialogTheme(Activity a) {
    // There is no forced-dark option here; the preference alone decides, and a null value throws
    // when it is unboxed in the choices below.
    Boolean darkTheme = (Boolean) PreferenceUtils
        .getPreference(a, "pref_dark_theme");
    // An unrecognised colour leaves the current theme unchanged, and a null colour throws in the
    // switch.
    switch ((String) PreferenceUtils
        .getPreference(a, "pref_color")) {
      case "red":
        a.setTheme(darkTheme ?
            R.style.DialogThemeRed_Dark :
            R.style.DialogThemeRed);
        break;
      case "orange":
        a.setTheme(darkTheme ?
            R.style.DialogThemeOrange_Dark :
            R.style.DialogThemeOrange);
        break;
      case "yellow":
        a.setTheme(darkTheme ?
            R.style.DialogThemeYellow_Dark :
            R.style.DialogThemeYellow);
        break;
      case "blue":
        a.setTheme(darkTheme ?
            R.style.DialogThemeBlue_Dark :
            R.style.DialogThemeBlue);
        break;
      case "green":
        a.setTheme(darkTheme ?
            R.style.DialogThemeGreen_Dark :
            R.style.DialogThemeGreen);
        break;
      case "brown":
        a.setTheme(darkTheme ?
            R.style.DialogThemeBrown_Dark :
            R.style.DialogThemeBrown);
        break;
      case "grey":
        a.setTheme(darkTheme ?
            R.style.DialogThemeGrey_Dark :
            R.style.DialogThemeGrey);
        break;
      case "bluegrey":
        a.setTheme(darkTheme ?
            R.style.DialogThemeBlueGrey_Dark :
            R.style.DialogThemeBlueGrey);
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Applied before super.onCreate so the chosen theme is in place when the window and views are
    // set up.
    applyDialogTheme(this);
    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onOptionsItemSelected(
      MenuItem item) {
    switch (item.getItemId()) {
      // The up button calls onBackPressed, so it behaves exactly like the back key.
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }
}
