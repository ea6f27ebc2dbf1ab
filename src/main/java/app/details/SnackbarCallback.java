/*
 * Records in preferences that the fullscreen brightness snackbar was dismissed, whatever the
 * dismissal reason.
 */
package app.details;

import com.google.android.material.snackbar.Snackbar;
import com.obvevex.photos.details.DetailsAppActivity;

import app.prefs.PreferenceUtils;

public class SnackbarCallback extends Snackbar.Callback {

    public final DetailsAppActivity activity;

    public SnackbarCallback(DetailsAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShown(Snackbar sb) {
    }

    @Override
    public void onDismissed(Snackbar transientBottomBar, int event) {
        // The event is not checked, so a timeout, swipe or action all set the flag.
        PreferenceUtils.setPreference(activity, "pref_fullscreen_brightness_snackbar_dismissed", true);
    }
}
