/*
 * Immutable description of one slideshow interval: a stable name, a string resource for its label,
 * and the interval in milliseconds that getNextChangeTime adds to the current time.
 */
package app.slideshow.mode;

import android.content.Context;

public class SlideshowMode {

    private final String name;
    private final int titleId;
    private final long intervalMillis;

    public SlideshowMode(String name, int titleId, long intervalMillis) {
        this.name = name;
        this.titleId = titleId;
        this.intervalMillis = intervalMillis;
    }

    public String getName() {
        return name;
    }

    /**
     * Resolved on each call, so the label follows the context's current resources.
     */
    public CharSequence getTitle(Context context) {
        return context.getString(titleId);
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    // the first change comes one interval from now
    public long getNextChangeTime(Context context) {
        return System.currentTimeMillis() + intervalMillis;
    }
}
