/*
 * Turns the stored date text back into a Calendar. The nested SavedState keeps a date string
 * across instance-state saves by writing it after the parent's parcel data.
 */
package com.obvevex.photos.utils;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.preference.Preference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.util.DatePrefSavedStateCreator;

// A date preference: the date is stored as a "yyyy.MM.dd" string under its key.
public class DatePreference {
    private static final String DATE_FORMAT = "yyyy.MM.dd";

    // Returns the stored date, or null when none is set
    public static Calendar readDate(SharedPreferences prefs, String key) {
        String value = prefs.getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            // A new SimpleDateFormat is made per call, in the default locale and time zone, and
            // the result is midnight local time of the parsed day. Text that does not fit the
            // pattern gives null rather than an exception.
            Date date = new SimpleDateFormat(DATE_FORMAT).parse(value);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    public static class SavedState extends Preference.BaseSavedState {
        public static final DatePrefSavedStateCreator CREATOR = new DatePrefSavedStateCreator();

        public String dateValue;

        public SavedState(Parcel source) {
            super(source);
            // Read in the same order that writeToParcel writes: the parent's state first, then the
            // date string.
            dateValue = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(dateValue);
        }
    }
}
