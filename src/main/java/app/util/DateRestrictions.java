/*
 * Turns the date-restriction preferences into a DateRange, ordering the two stored dates so the
 * range starts at the earlier one.
 */
package app.util;

import android.content.Context;

import app.prefs.PreferenceUtils;

import java.util.Calendar;

public class DateRestrictions {
    // Returns the restricted range with the earlier date first, or null when no restriction is set.
    public static DateRange getRestrictedRange(Context context) {
        Boolean isRestricted = (Boolean) PreferenceUtils.getPreference(context, "pref_restrict_date");
        // A missing or false flag, or either date missing, yields null.
        if (isRestricted != null && isRestricted) {
            Calendar option1 = (Calendar) PreferenceUtils.getPreference(context, "pref_restrict_start_date");
            Calendar option2 = (Calendar) PreferenceUtils.getPreference(context, "pref_restrict_end_date");
            if (option1 != null && option2 != null) {
                // When the stored start is not after the stored end, option1 becomes the later
                // date; equal dates give a single-instant range.
                if (option1.compareTo(option2) <= 0) {
                    Calendar temp = option1;
                    option1 = option2;
                    option2 = temp;
                }
                return new DateRange(option2, option1);
            }
        }
        return null;
    }
}
