/*
 * Switches an activity between fullscreen and normal display. The support action bar's visibility
 * is the only record of the current state, and a toggle flips three things together: the bar, a
 * caller-supplied list of views, and a stored preference.
 */
package app.details;

import android.view.View;

import androidx.appcompat.app.ActionBar;

import app.prefs.PreferenceUtils;
import app.ui.ThemedActivity;

import java.util.ArrayList;

public class FullscreenToggle {

    public ThemedActivity activity;
    public ArrayList<View> views;

    /**
     * Returns true only when an action bar exists and is hidden, so an activity without an action
     * bar always counts as not fullscreen.
     */
    public static Boolean isFullscreen(ThemedActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        return actionBar != null && !actionBar.isShowing();
    }

    public FullscreenToggle(ThemedActivity activity, ArrayList<View> views) {
        this.activity = activity;
        this.views = views;
    }

    public void toggleFullscreen() {
        // The state is read once, before any change, so the bar, the views and the stored flag all
        // flip in the same direction.
        boolean fullscreen = isFullscreen(activity);

        ActionBar actionBar = activity.getSupportActionBar();

        // Hide the action bar when it is showing, show it otherwise
        if (actionBar != null) {
            actionBar.setShowHideAnimationEnabled(true);
            if (fullscreen)
                actionBar.show();
            else
                actionBar.hide();
        }

        if (views != null)
            for (View v : views) {
                v.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
            }

        // Stores the new state, which is the inverse of the state read at the start.
        PreferenceUtils.setPreference(activity, "pref_fullscreen_active", !fullscreen);
    }
}
