/*
 * Checks the typed preference layer on the Robolectric application's preferences. PreferenceUtils
 * returns a typed default for each unset key, reads written values back as Boolean, Integer or
 * List, and throws UnsupportedOperationException for unknown keys. DateRestrictions yields a range
 * only once the restriction switch is on, with the earlier date first. PreferenceStore holds only
 * the slideshow keys, reads a stored long back as a Calendar and rejects any other key.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import app.util.DateRange;
import app.util.DateRestrictions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unsetPreferencesTakeTheirTypedDefaults() {
        // Each unset key returns a default of its own type: Boolean, Integer or Long. A
        // restriction date with no default gives null.
        assertEquals(Boolean.TRUE, PreferenceUtils.getPreference(context, "pref_confirm_delete"));
        assertEquals(Integer.valueOf(3), PreferenceUtils.getPreference(context, "pref_num_columns"));
        assertEquals(Long.valueOf(-1), PreferenceUtils.getPreference(context, "pref_last_reload_timestamp"));
        assertNull(PreferenceUtils.getPreference(context, "pref_restrict_start_date"));
    }

    @Test
    public void writtenPreferencesReadBackWithTheirTypes() {
        PreferenceUtils.setPreference(context, "pref_active_media_items_limit", 50);
        // A list is stored and read back as an equal list of strings.
        PreferenceUtils.setPreference(context, "pref_hidden_folders", new ArrayList<>(Arrays.asList("/a", "/b")));
        PreferenceUtils.setPreference(context, "pref_map_estimated_location", true);
        assertEquals(Boolean.TRUE, PreferenceUtils.getPreference(context, "pref_map_estimated_location"));
        assertEquals(Integer.valueOf(50), PreferenceUtils.getPreference(context, "pref_active_media_items_limit"));
        assertEquals(Arrays.asList("/a", "/b"), PreferenceUtils.getPreference(context, "pref_hidden_folders"));
        for (String key : new String[]{"pref_no_such_key"}) {
            try {
                PreferenceUtils.setPreference(context, key, true);
                // An unknown key fails on write and on read alike.
                fail("write of an unknown key");
            } catch (UnsupportedOperationException expected) {
            }
            try {
                PreferenceUtils.getPreference(context, key);
                fail("read of an unknown key");
            } catch (UnsupportedOperationException expected) {
            }
        }
    }

    @Test
    public void dateRestrictionPutsTheEarlierDateFirst() {
        // The dates are stored as "yyyy.MM.dd" text, and the end date here is earlier than the
        // start date.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_restrict_start_date", "2021.05.01")
                .putString("pref_restrict_end_date", "2020.01.31").commit();
        // While pref_restrict_date is unset, there is no range, whatever dates are stored.
        assertNull(DateRestrictions.getRestrictedRange(context));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_restrict_date", true).commit();
        DateRange range = DateRestrictions.getRestrictedRange(context);
        // Once enabled, the two dates are swapped, so the 2020 date becomes the start and the 2021
        // date the end.
        assertEquals(2020, range.start.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, range.start.get(Calendar.MONTH));
        assertEquals(2021, range.end.get(Calendar.YEAR));
    }

    @Test
    public void slideshowSettingsKeepTheirTypesInTheSharedStore() {
        // The next-change time has no default, while the activated flag defaults to false.
        assertNull(PreferenceStore.getPreference(context, "pref__background_next_change"));
        assertEquals(Boolean.FALSE, PreferenceStore.getPreference(context, "pref__background_activated"));

        PreferenceStore.setPreference(context, "pref__background_paths_list", new ArrayList<>(Arrays.asList("x.jpg", "y.jpg")));
        PreferenceStore.setPreference(context, "pref__background_current_index", 1);
        PreferenceStore.setPreference(context, "pref__background_activated", true);
        PreferenceStore.setPreference(context, "pref__background_next_change", 1234L);

        assertEquals(Arrays.asList("x.jpg", "y.jpg"), PreferenceStore.getPreference(context, "pref__background_paths_list"));
        assertEquals(Integer.valueOf(1), PreferenceStore.getPreference(context, "pref__background_current_index"));
        assertEquals(Boolean.TRUE, PreferenceStore.getPreference(context, "pref__background_activated"));
        // The stored long comes back as a Calendar at that exact millisecond.
        assertEquals(1234L, ((Calendar) PreferenceStore.getPreference(context, "pref__background_next_change")).getTimeInMillis());
        try {
            PreferenceStore.setPreference(context, "pref_color", "red");
            fail("the shared store takes only the slideshow keys");
        } catch (UnsupportedOperationException expected) {
            // The rejection message names the refused key.
            assertTrue(expected.getMessage().contains("pref_color"));
        }
    }
}
