/*
 * Base activity that picks a colour theme from preferences, runs full screen without a title, and
 * controls screen rotation from a mode string. Subclasses must call setRotationMode, and
 * enableDarkTheme if wanted, before onCreate, because onCreate applies the theme and then throws
 * if no mode is set. The paused flag follows onPause and onResume, and each resume applies the
 * rotation preference again so that changed settings take effect.
 */
package app.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.PreferenceUtils;

import com.obvevex.photo_map_for_google_drive.R;

public abstract class ThemedActivity
    extends AppCompatActivity {

  public Boolean paused = false;
  /**
   * "full" and "main" follow their override preferences, "default" resets the orientation, any
   * other string leaves it as it is, and null skips applyRotation entirely.
   */
  public String rotationMode = null;
  public boolean useDarkTheme = false;

  public static void
  applyThemeColor(Activity a,
                  boolean forceDarkTheme) {
    // forceDarkTheme short-circuits, so the dark-theme preference is read only when dark is not
    // forced.
    boolean darkTheme =
        forceDarkTheme ||
            (Boolean) PreferenceUtils.getPreference(a,
                "pref_dark_theme");
    // A colour string not listed leaves the activity's current theme; a null preference throws,
    // because switch on a null String does.
    switch ((String) PreferenceUtils.getPreference(a,
        "pref_color")) {
      case "red":
        a.setTheme(darkTheme ?
            R.style.AppThemeRed_Dark :
            R.style.AppThemeRed);
        break;
      case "blue":
        a.setTheme(darkTheme ?
            R.style.AppThemeBlue_Dark :
            R.style.AppThemeBlue);
        break;
      case "yellow":
        a.setTheme(darkTheme ?
            R.style.AppThemeYellow_Dark :
            R.style.AppThemeYellow);
        break;
      case "orange":
        a.setTheme(darkTheme ?
            R.style.AppThemeOrange_Dark :
            R.style.AppThemeOrange);
        break;
      case "green":
        a.setTheme(darkTheme ?
            R.style.AppThemeGreen_Dark :
            R.style.AppThemeGreen);
        break;
      case "brown":
        a.setTheme(darkTheme ?
            R.style.AppThemeBrown_Dark :
            R.style.AppThemeBrown);
        break;
      case "grey":
        a.setTheme(darkTheme ?
            R.style.AppThemeGrey_Dark :
            R.style.AppThemeGrey);
        break;
      case "bluegrey":
        a.setTheme(darkTheme ?
            R.style.AppThemeBlueGrey_Dark :
            R.style.AppThemeBlueGrey);
        break;
    }
  }

  public void applyTheme(Activity a) {
    applyThemeColor(a, useDarkTheme);
  }

  public void setRotationMode(String mode) {
    rotationMode = mode;
  }

  public void enableDarkTheme() {
    useDarkTheme = true;
  }

  public final void applyRotation() {
    if (rotationMode == null) {
      return;
    }
    switch (rotationMode) {
      // "full" and "main" each check their own override preference; for example, "full" with
      // pref_override_screen_rotation_full true requests SCREEN_ORIENTATION_SENSOR and returns.
      case "full":
        if ((Boolean) PreferenceUtils.getPreference(this,
            "pref_override_screen_rotation_full")) {
          setRequestedOrientation(
              ActivityInfo.SCREEN_ORIENTATION_SENSOR);
          return;
        }
        break;
      case "main":
        if ((Boolean) PreferenceUtils.getPreference(this,
            "pref_override_screen_rotation_main")) {
          setRequestedOrientation(
              ActivityInfo.SCREEN_ORIENTATION_SENSOR);
          return;
        }
        break;
      case "default":
        break;
      default:
        // Unknown modes leave the orientation untouched
        return;
    }
    // Reached for "default", or for "full" or "main" when the override is false, handing
    // orientation back to the system's unspecified choice.
    setRequestedOrientation(
        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme and the window feature must be set before super.onCreate and before any content is
    // added, or the views would not pick them up.
    applyTheme(this);
    requestWindowFeature(
        Window.FEATURE_NO_TITLE);
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // The check runs after theme and window setup but before super.onCreate, so a missing mode
    // aborts creation.
    if (rotationMode == null) {
      throw new UnsupportedOperationException(
          "Please call 'setRotationMode' before " +
              "using this activity");
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onOptionsItemSelected(
      MenuItem item) {
    switch (item.getItemId()) {
      // The up button behaves like back, so an overridden onBackPressed, such as a double-press
      // exit, also governs it.
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    paused = true;
    super.onPause();
  }

  @Override
  public void onResume() {
    paused = false;
    // Rotation is applied again on each resume, after paused is cleared and before the superclass
    // resumes.
    applyRotation();
    super.onResume();
  }
}
