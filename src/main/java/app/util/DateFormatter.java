/*
 * Turns Calendar values into locale-formatted display strings, each rendered in the calendar's own
 * time zone. Every method returns an empty string for a null calendar. The date, date-time and
 * medium-date methods build a fresh formatter on each call. formatMonthYear keeps static state
 * shared by all callers: the device's date-field order and the month names are loaded once, and
 * the last key and result pair is reused for repeated months.
 */
package app.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

public class DateFormatter {
    public static String[] monthNames;
    public static char[] dateOrder;
    public static String cachedKey;
    public static String cachedResult;
    public static String formatDate(Context context, Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        Date date = calendar.getTime();
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        // Without this the formatter would use the default zone, and a time near midnight could
        // show as the neighbouring day.
        dateFormat.setTimeZone(calendar.getTimeZone());
        return dateFormat.format(date);
    }
    public static String formatDateTime(Context context, Calendar calendar, Boolean withSeconds) {
        if (calendar == null) {
            return "";
        }
        Date date = calendar.getTime();
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        java.text.DateFormat timeInstance = null;
        // withSeconds is a Boolean that is unboxed here, so null throws a NullPointerException.
        // True selects the default time style, which shows seconds; false selects SHORT, which
        // hides them.
        if (withSeconds) {
            timeInstance = java.text.DateFormat.getTimeInstance();
        } else {
            timeInstance = DateFormat.getTimeInstance(DateFormat.SHORT);
        }
        dateFormat.setTimeZone(calendar.getTimeZone());
        timeInstance.setTimeZone(calendar.getTimeZone());
        // The date and time parts are joined as "date - time".
        return dateFormat.format(date) + " - " + timeInstance.format(date);
    }
    public static String formatMediumDate(Context context, Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        Date date = calendar.getTime();
        // The medium style gives a longer, locale-dependent date than getDateFormat.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        dateFormat.setTimeZone(calendar.getTimeZone());
        return dateFormat.format(date);
    }

    // The last result is cached per year and month.
    public static String formatMonthYear(Context context, Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        // The key is the year, an underscore and the zero-based month, so May gives "<year>_4".
        String newKey = String.format("%s_%s", calendar.get(Calendar.YEAR), String.valueOf(calendar.get(Calendar.MONTH)));
        // The key holds no locale or context, so text cached before a locale change is still
        // returned for the same month.
        if (cachedKey != null && cachedResult != null && cachedKey.equals(newKey)) {
            return cachedResult;
        }
        if (dateOrder == null) {
            try {
                // This is read only once; if the device format cannot be parsed, the order falls
                // back to month then year.
                dateOrder = android.text.format.DateFormat.getDateFormatOrder(context);
            } catch (IllegalArgumentException e) {
                dateOrder = new char[]{'M', 'y'};
            }
        }
        if (monthNames == null) {
            // These are default-locale month names, indexed 0 to 11 exactly like Calendar.MONTH.
            monthNames = new DateFormatSymbols().getMonths();
        }
        StringBuilder dateText = new StringBuilder();
        // Only 'M' and 'y' add text, but a space is still put before every entry after the first.
        for (int i = 0; i < dateOrder.length; i++) {
            if (i != 0) {
                dateText.append(" ");
            }
            switch (dateOrder[i]) {
                case 'M':
                    dateText.append(monthNames[calendar.get(Calendar.MONTH)]);
                    break;
                case 'y':
                    dateText.append(calendar.get(Calendar.YEAR));
                    break;
            }
        }
        // The key and result are stored only after the text is built, so a thrown exception leaves
        // the previous cache untouched.
        cachedKey = newKey;
        cachedResult = dateText.toString();
        return cachedResult;
    }
}
