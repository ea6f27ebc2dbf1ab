/*
 * Decides from the pref_show_photo_stream setting and the current screen orientation whether the
 * photo stream should be shown.
 */
package app.photostream;

import android.content.Context;
import android.content.res.Configuration;

import app.prefs.PreferenceUtils;

public class PhotoStreamPolicy {
    public static Boolean shouldShowPhotoStream(Context context) {
        final boolean isNever = PreferenceUtils.getPreference(context, "pref_show_photo_stream").equals("never");
        final boolean isPortrait = context.getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_PORTRAIT;
        final boolean isOnlyInPortrait = PreferenceUtils.getPreference(
            context,
            "pref_show_photo_stream"
        ).equals("only_in_portrait");

        // "never" always hides the stream, "only_in_portrait" shows it only in portrait, and any
        // other value shows it in every orientation. For example, only_in_portrait in landscape
        // gives !false && (false || false) = false.
        return !isNever && ((!isOnlyInPortrait) || isPortrait);
    }
}
