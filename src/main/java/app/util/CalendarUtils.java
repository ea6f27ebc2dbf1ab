/*
 * Static helpers for millisecond differences and for Calendar values in the default time zone and
 * locale.
 */
package app.util;

import java.util.Calendar;

public class CalendarUtils {
    
    public static long absDifference(long milis1, long milis2) {
        return Math.abs(milis1 - milis2);
    }
    public static Calendar now() {
        return Calendar.getInstance();
    }
    /**
     * A null millis throws NullPointerException when it is unboxed.
     */
    public static Calendar fromMillis(Long millis) {
        Calendar calendar = now();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
    /**
     * Each field is read in that calendar's own time zone.
     */
    public static boolean isSameDay(Calendar cal, Calendar cal2) {
        return cal.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }
    /**
     * Division truncates before the absolute value is taken, so 2,500 ms apart gives 2.
     */
    public static long secondsBetween(long milis1, long milis2) {
        return Math.abs((milis1 - milis2) / 1000);
    }
    
}
