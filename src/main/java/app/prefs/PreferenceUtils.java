/*
 * Reads and writes app settings in the default SharedPreferences through two static methods that
 * dispatch on the key string. getPreference maps each known key to its stored type and a fallback,
 * usually taken from a boolean or string resource, and returns it through an unchecked generic
 * cast, so the caller's assignment picks the result type. setPreference writes with the putter
 * that matches the key's stored type and applies the edit asynchronously. Several numeric settings
 * are stored as strings and parsed on read, and the hidden folders list is joined into one string
 * on write and split on read through StringListCodec. An unknown key throws
 * UnsupportedOperationException in either direction, and the read and write switches do not list
 * the same keys.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.utils.DatePreference;

import java.util.ArrayList;

/**
 * Holds no state; every call fetches the default SharedPreferences from the context it is given,
 * so callers may use any Context of the app.
 */
public class PreferenceUtils {
    /**
     * The cast to T is unchecked, so asking for the wrong type does not fail here but with a
     * ClassCastException where the caller assigns the result. Resource defaults are looked up
     * again on every call.
     */
    public static <T extends Object> T getPreference(final Context context, final String key) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A null key throws NullPointerException, because a switch on a String calls hashCode on
        // it.
        switch (key) {

            case "skip_prefs_trigger":
                // This key has no resource default, so false is returned until something stores
                // true.
                return (T) (Boolean) prefs.getBoolean(key, false);
            case "pref_first_run_date":
                // -1 comes back when nothing was ever stored, so callers can tell an unset value
                // apart from a real timestamp.
                return (T) (Long) prefs.getLong(key, -1);
            case "pref_last_reload_timestamp":
                return (T) (Long) prefs.getLong(key, -1);
            case "pref_active_media_items_limit":
                // The value is stored as a string because setPreference writes it with toString,
                // so an Integer 200 is saved as "200" and parsed back to 200. A non-numeric stored
                // string throws NumberFormatException.
                return (T) (Integer) Integer.parseInt(prefs.getString(key, "-1"));
            case "pref_dark_theme":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_dark_theme_default));
            case "pref_grayscale_mode":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_grayscale_mode_default));
            case "pref_color":
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_color_default));
            case "pref_tab_layout":
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_tab_layout_default));
            case "pref_confirm_delete":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_confirm_delete_default));
            case "pref_override_screen_rotation_main":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_override_screen_rotation_main_default));
            case "pref_override_screen_rotation_full":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_override_screen_rotation_full_default));
            case "pref_hide_fabs2":
                // The stored key and the resource default name differ and are used as written;
                // renaming either changes which value is read.
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_hide_fabs_default));
            case "pref_auto_fix_missing_position":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_auto_fix_missing_position_default));
            case "higher_screen_brightness_in_fullscreen":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_higher_screen_brightness_in_fullscreen_default));

            case "pref_restrict_date":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_restrict_date_default));
            case "pref_restrict_start_date":
                // Both date bounds are read by DatePreference.readDate, which gets the prefs and
                // the key, so the stored format and the fallback are decided there.
                return (T) DatePreference.readDate(prefs, key);
            case "pref_restrict_end_date":
                return (T) DatePreference.readDate(prefs, key);

            case "pref_default_page":
                // The resource default is a string as well and goes through the same parse, so it
                // must hold a valid integer or every read of an unset value throws.
                return (T) (Integer) Integer.parseInt(prefs.getString(key, context.getResources().getString(R.string.pref_default_page_default)));
            case "pref_num_columns":
                return (T) (Integer) Integer.parseInt(prefs.getString(key, context.getResources().getString(R.string.pref_num_column_default)));
            case "pref_show_photo_stream":
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_show_photo_stream_default));

            case "pref_folder_view_mode":
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_folder_view_mode_default));
            case "pref_folder_compact_view_mode":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_folder_compact_view_mode_default));
            case "pref_folder_sort_order":
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_folder_sort_order_default));
            case "pref_folder_item_sort_mode":
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_folder_item_sort_mode_default));
            case "pref_folder_item_sort_order":
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_folder_item_sort_order_default));

            case "pref_date_view_mode":
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_date_view_mode_default));
            case "pref_date_compact_view_mode":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_date_compact_view_mode_default));
            case "pref_date_group":
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_date_group_default));
            case "pref_date_sort_order":
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_date_sort_order_default));
            case "pref_date_item_sort_mode":
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_date_item_sort_mode_default));
            case "pref_date_item_sort_order":
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_date_item_sort_order_default));

            case "pref_rating_view_mode":
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_rating_view_mode_default));
            case "pref_rating_compact_view_mode":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_rating_compact_view_mode_default));
            case "pref_rating_sort_order":
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_rating_sort_order_default));
            case "pref_rating_item_sort_mode":
                // The rating item sort mode and order fall back to the date item sort defaults, so
                // changing those resources changes both screens.
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_date_item_sort_mode_default));
            case "pref_rating_item_sort_order":
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_date_item_sort_order_default));

            case "pref_hidden_folders":
                // A missing value becomes the empty string before splitting; it is the counterpart
                // of the join in setPreference.
                return (T) StringListCodec.split(prefs.getString(key, ""));
            case "pref_map_type":
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_map_type_default));
            case "pref_map_never_cluster_diff_countries":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_map_never_cluster_diff_countries_default));
            case "pref_map_min_rating":
                // The rating is written with toString, so a Short 3 is stored as "3" and read back
                // as 3; text outside the short range throws NumberFormatException.
                return (T) (Short) Short.parseShort(prefs.getString(key, context.getResources().getString(R.string.pref_map_min_rating_default)));
            case "pref_open_zoom_switch":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_open_zoom_switch_default));
            case "pref_map_estimated_location":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_map_estimated_location_default));
            case "pref_increase_image_quality_color_depth":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_increase_image_quality_color_depth_default));
            case "pref_map_items":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_map_items_default));
            case "pref_map_heatmap":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_map_heatmap_default));
            case "pref_reload_every_time_or_cache_only":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_reload_every_time_or_cache_only_default));
            case "pref_load_favorites_only":
                // shares the default of the reload mode preference
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_reload_every_time_or_cache_only_default));
            case "pref_load_favorites_only_q_asked_5":
                return (T) (Boolean) prefs.getBoolean(key, false);
            case "pref_load_favorites_only_forced_i_displayed":
                return (T) (Boolean) prefs.getBoolean(key, false);
            case "pref_map_item_size":
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_map_item_size_default));
            case "pref_folder_to_scan":
                // The trim applies to both the stored value and the resource default, so a stored
                // " /DCIM " is returned as "/DCIM".
                return (T) prefs.getString(key, context.getResources().getString(R.string.pref_folder_to_scan_default)).trim();
            case "pref_uri_sd_card":
                // A null fallback lets callers tell a missing value from an empty one.
                return (T) prefs.getString(key, null);
            case "pref_fullscreen_active":
                return (T) (Boolean) prefs.getBoolean(key, false);
            case "pref_fullscreen_brightness_snackbar_dismissed":
                return (T) (Boolean) prefs.getBoolean(key, false);
            case "pref_key_missing_location_photos_snackbar_showed":
                return (T) (Boolean) prefs.getBoolean(key, false);

            case "pref_disable_taken_photos_notifications":
                return (T) (Boolean) prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_disable_taken_photos_notifications_default));

            case "pref_last_active_page":
                // With nothing stored, the first read returns page 1.
                return (T) (Integer) Integer.parseInt(prefs.getString(key, "1"));
            // This key has no case in setPreference; it only reads what was written under
            // pref_last_active_page.
            case "pref_last_active_page_raw":
                // reads the last active page with -1 as default instead of 1
                return (T) (Integer) Integer.parseInt(prefs.getString("pref_last_active_page", "-1"));

            case "pref_key_last_subset_sort_mode":
                // Null when no sort mode has been saved yet.
                return (T) prefs.getString(key,null);

            case "pref_key_dropbox_access_token":
                return (T) prefs.getString(key, null);
            case "pref_google_photos_location_history_path_to_folder":
                return (T) prefs.getString(key, null);
            default:
                // An unlisted key fails at once rather than silently returning a default.
                throw new UnsupportedOperationException(String.format("Key '%s' not supported to read preferences!", key));
        }
    }

    /**
     * The value must match the stored type of the key: a wrong type throws ClassCastException, and
     * a null value throws NullPointerException, either when a Boolean or Long is unboxed or when
     * toString is called.
     */
    public static <T extends Object> void setPreference(final Context context, final String key, final T value) {
        // A fresh editor is used for each call, and nothing is visible to readers until the apply
        // at the end.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        switch (key) {
            case "skip_prefs_trigger":
            case "pref_disable_taken_photos_notifications":
            case "pref_map_never_cluster_diff_countries":
            case "pref_open_zoom_switch":
            case "pref_map_items":
            case "pref_map_heatmap":
            case "pref_reload_every_time_or_cache_only":
            case "pref_load_favorites_only":
            case "pref_load_favorites_only_q_asked_5":
            case "pref_load_favorites_only_forced_i_displayed":
            case "pref_fullscreen_active":
            case "pref_fullscreen_brightness_snackbar_dismissed":
            case "pref_key_missing_location_photos_snackbar_showed":
            case "higher_screen_brightness_in_fullscreen":
            case "pref_auto_fix_missing_position":
            case "pref_folder_compact_view_mode":
            case "pref_date_compact_view_mode":
            case "pref_rating_compact_view_mode":
            case "pref_map_estimated_location":
            case "pref_increase_image_quality_color_depth":
                // Casting to Boolean and unboxing into putBoolean means only Boolean values are
                // accepted here.
                editor.putBoolean(key, (Boolean) value);
                break;

            // Every key in this group is stored as text through toString, which keeps the Integer
            // and Short settings readable by the parsing in getPreference, and keeps the list of
            // accepted types open for plain strings.
            case "pref_last_active_page" :
            case "pref_date_group":
            case "pref_folder_sort_order":
            case "pref_key_last_subset_sort_mode":
            case "pref_date_view_mode":
            case "pref_active_media_items_limit":
            case "pref_folder_view_mode":
            case "pref_date_sort_order":
            case "pref_rating_view_mode":
            case "pref_rating_sort_order":
            case "pref_map_type":
            case "pref_map_min_rating":
            case "pref_map_item_size":
            case "pref_folder_to_scan":
            case "pref_uri_sd_card":
            case "pref_key_dropbox_access_token":
            case "pref_google_photos_location_history_path_to_folder":
                editor.putString(key, value.toString());
                break;
            case "pref_hidden_folders":
                // The cast to ArrayList is unchecked for the element type, so the list passed in
                // must hold strings for the join to work as the split expects.
                editor.putString(key, StringListCodec.join((ArrayList<String>) value));
                break;

            case "pref_first_run_date":
            case "pref_last_reload_timestamp":
                // These keys need a Long; passing an Integer such as 5 instead of 5L throws
                // ClassCastException.
                editor.putLong(key, (Long) value);
                break;

            default:
                // The throw comes before apply, so the editor is discarded and nothing is written.
                throw new UnsupportedOperationException(String.format("Key '%s' not supported to write preferences!", key));
        }
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // method returns nothing and does not report a failed disk write.
        editor.apply();
    }
}
