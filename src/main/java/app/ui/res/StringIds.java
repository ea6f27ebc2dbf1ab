/*
 * Republishes string resource IDs from R as public constants, with each field holding the value of
 * the R.string field of the identical name, so callers can reach these IDs through StringIds; the
 * class has no state or behaviour beyond these copies.
 */
package app.ui.res;

/**
 * Declared final with only static fields, so it serves purely as a holder of constants.
 */
final public class StringIds {
	/**
	 * Fields from here through abc_toolbar_collapse_description take their values from the
	 * abc_-prefixed entries of R.string, keeping R's names unchanged.
	 */
	public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
	public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
	public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
	public static final int abc_action_mode_done = R.string.abc_action_mode_done;
	public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
	public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
	public static final int abc_search_hint = R.string.abc_search_hint;
	public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
	public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
	public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
	public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
	public static final int abc_searchview_description_voice= R.string.abc_searchview_description_voice;
	public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
	public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
	public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
	/**
	 * The remaining fields keep the same one-to-one mapping for the unprefixed string resources;
	 * renaming a field here leaves the R entry untouched, and a renamed R entry stops this class
	 * compiling.
	 */
	public static final int cancel_label = R.string.cancel_label;
	public static final int confirm_label = R.string.confirm_label;
	public static final int create_folder_error = R.string.create_folder_error;
	public static final int create_folder_error_already_exists = R.string.create_folder_error_already_exists;
	public static final int create_folder_error_no_write_access = R.string.create_folder_error_no_write_access;
	public static final int create_folder_label = R.string.create_folder_label;
	public static final int create_folder_msg = R.string.create_folder_msg;
	public static final int create_folder_success = R.string.create_folder_success;
	public static final int selected_folder_label = R.string.selected_folder_label;
	public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
	public static final int up_label = R.string.up_label;
}
