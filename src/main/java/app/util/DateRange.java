/*
 * Holds a start and end Calendar; the one-argument constructor ends the range at the current
 * moment.
 */
package app.util;

import java.util.Calendar;

public class DateRange {
    public Calendar start;
    public Calendar end;

    public DateRange(Calendar start) {
        this.start = start;
        this.end = CalendarUtils.now();
    }

    public DateRange(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
    }
}
