/*
 * Reads and writes a fixed set of background settings through MultiprocessPreferences, converting
 * each one between its stored form and a typed value. Most values are stored as strings and parsed
 * on read. The next-change time is stored as a long and returned as a Calendar. The paths list is
 * joined into one string by StringListCodec. Any key outside this set throws
 * UnsupportedOperationException on both read and write.
 */
package app.prefs;

import android.content.Context;

import com.obvevex.photos.preferences.MultiprocessPreferences;

import java.util.ArrayList;
import java.util.Calendar;

public class PreferenceStore {

    /**
     * The caller's expected type T must match the type this key yields, because the cast is
     * unchecked. A mismatch surfaces as a ClassCastException at the call site, not here.
     */
    @SuppressWarnings("unchecked")
    static public <T> T getPreference(Context context, String key) {
        switch (key) {
            case "pref__background_activated":
                // Boolean.valueOf reads any text other than "true" (ignoring case) as false, so an
                // absent key reads false.
                return (T) Boolean.valueOf(MultiprocessPreferences.reader(context).getString(key, "false"));

            case "pref__background_next_change":
                long updateTimeInMillis = MultiprocessPreferences.reader(context).getLong(key, 0L);
                // Zero is the default for an absent key and means no change is scheduled, so null
                // is returned instead of a Calendar at the epoch.
                if(updateTimeInMillis !=0) {
                    Calendar nextUpdateTimeCalendar = Calendar.getInstance();
                    nextUpdateTimeCalendar.setTimeInMillis(updateTimeInMillis);
                    return (T) nextUpdateTimeCalendar;
                }
                return null;

            case "pref__background_time":
                // An absent key reads as 0, and stored text that is not a whole number makes
                // Integer.valueOf throw NumberFormatException.
                return (T) Integer.valueOf(MultiprocessPreferences.reader(context).getString(key, "0"));

            case "pref__background_current_index":
                return (T) Integer.valueOf(MultiprocessPreferences.reader(context).getString(key, "0"));

            case "pref__background_paths_list":
                // An absent key gives an empty string, which split turns into an empty list.
                return (T) StringListCodec.split(MultiprocessPreferences.reader(context).getString(key, ""));

            case "pref__background_taken_last_country":
                return (T) MultiprocessPreferences.reader(context).getString(key, "").toString();

            case "pref__bacground_google_photos_location_history_path_to_folder":
                return (T) MultiprocessPreferences.reader(context).getString(key, "").toString();

            default:
                throw new UnsupportedOperationException(String.format("Key '%s' not supported to read preferences!", key));
        }
    }

    static public <T> void setPreference(Context context, String key, T value) {
        // Every write goes through this one writer and is committed only by save at the end. An
        // unknown key throws before save, so nothing is stored.
        final MultiprocessPreferences.PreferenceWriter writer = MultiprocessPreferences.reader(context).edit();
        switch (key) {
            case "pref__background_activated":
                writer.putString(key, value.toString());
                break;

            case "pref__background_next_change":
                // This key must be passed a Long, matching the getLong read, and any other type
                // throws ClassCastException.
                writer.putLong(key, (Long) value);
                break;

            case "pref__background_time":
                writer.putString(key, value.toString());
                break;

            case "pref__background_current_index":
                writer.putString(key, value.toString());
                break;

            case "pref__background_paths_list":
                // The value must be an ArrayList of strings, which is joined into a single string
                // for storage.
                writer.putString(key, StringListCodec.join((ArrayList<String>) value));
                break;

            case "pref__background_taken_last_country":
                writer.putString(key, value.toString());
                break;

            case "pref__bacground_google_photos_location_history_path_to_folder":
                writer.putString(key, value.toString());
                break;

            default:
                throw new UnsupportedOperationException(String.format("Key '%s' not supported to read preferences!", key));
        }
        writer.save();
    }
}
