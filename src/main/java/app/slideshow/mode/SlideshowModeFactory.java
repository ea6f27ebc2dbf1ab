/*
 * Builds the fixed list of slideshow intervals from AlarmManager's interval constants; forTime
 * picks one of them by list position.
 */
package app.slideshow.mode;

import android.app.AlarmManager;

import com.obvevex.photo_map_for_google_drive.R;

import java.util.ArrayList;

public class SlideshowModeFactory {

    public static ArrayList<SlideshowMode> getAll() {
        // A new list is built on each call. forTime indexes into it by position, so the order must
        // match the list the user picks from: 0 is 15 minutes and 4 is one day.
        ArrayList<SlideshowMode> modes = new ArrayList<>();
        modes.add(new SlideshowMode("15 minutes", R.string.slideshow_mode_15_minutes, AlarmManager.INTERVAL_FIFTEEN_MINUTES));
        modes.add(new SlideshowMode("30 minutes", R.string.slideshow_mode_30_minutes, AlarmManager.INTERVAL_HALF_HOUR));
        modes.add(new SlideshowMode("1 hour", R.string.slideshow_mode_1_hour, AlarmManager.INTERVAL_HOUR));
        modes.add(new SlideshowMode("12 hours", R.string.slideshow_mode_12_hours, AlarmManager.INTERVAL_HALF_DAY));
        modes.add(new SlideshowMode("1 day", R.string.slideshow_mode_1_day, AlarmManager.INTERVAL_DAY));
        return modes;
    }

    // time = the position picked in the WallpaperDialog list
    public static SlideshowMode forTime(Integer time) {
        // A position outside 0..4 throws IndexOutOfBoundsException, and a null Integer throws on
        // unboxing.
        return getAll().get(time);
    }
}
