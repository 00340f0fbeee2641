/*
 * Holds the int resource ids that the app passes to Android resource lookups, such as
 * Context.getString in AppData and Resources.getString in AppState, to read preference keys,
 * default values and request parameters. Most fields take their value in the declaration, while
 * twelve are declared blank and assigned in the static block at the end. Fields are listed in
 * alphabetical order, and the class has no methods, so it is only read through its static fields.
 */
package app.data;

/**
 * Final and without a declared constructor, so the default public constructor remains; an instance
 * would carry no state, since every field is static.
 */
public final class ResourceIds {

    /**
     * Values in this run rise by one per field, from 2131755049 to 2131755075; each is an inline
     * constant expression, so it can label a switch case and its value is copied into the code
     * that reads it.
     */
    public static final int abc_action_bar_home_description = 2131755049;
    public static final int abc_action_bar_up_description = 2131755050;
    public static final int abc_action_menu_overflow_description = 2131755051;
    public static final int abc_action_mode_done = 2131755052;
    public static final int abc_activity_chooser_view_see_all = 2131755053;
    public static final int abc_activitychooserview_choose_application = 2131755054;
    public static final int abc_capital_off = 2131755055;
    public static final int abc_capital_on = 2131755056;
    public static final int abc_menu_alt_shortcut_label = 2131755057;
    public static final int abc_menu_ctrl_shortcut_label = 2131755058;
    public static final int abc_menu_delete_shortcut_label = 2131755059;
    public static final int abc_menu_enter_shortcut_label = 2131755060;
    public static final int abc_menu_function_shortcut_label = 2131755061;
    public static final int abc_menu_meta_shortcut_label = 2131755062;
    public static final int abc_menu_shift_shortcut_label = 2131755063;
    public static final int abc_menu_space_shortcut_label = 2131755064;
    public static final int abc_menu_sym_shortcut_label = 2131755065;
    public static final int abc_prepend_shortcut_label = 2131755066;
    public static final int abc_search_hint = 2131755067;
    public static final int abc_searchview_description_clear = 2131755068;
    public static final int abc_searchview_description_query = 2131755069;
    public static final int abc_searchview_description_search = 2131755070;
    public static final int abc_searchview_description_submit = 2131755071;
    public static final int abc_searchview_description_voice = 2131755072;
    public static final int abc_shareactionprovider_share_with = 2131755073;
    public static final int abc_shareactionprovider_share_with_application = 2131755074;
    public static final int abc_toolbar_collapse_description = 2131755075;
    /**
     * Blank final, given its value only in the static block. Unlike the inline ids, it is not a
     * constant expression, so it cannot label a switch case, and reading it from another class
     * first triggers initialization of ResourceIds.
     */
    public static final int aes_bytes;
    public static final int aes_key_bytes;
    /**
     * Read by AppState.getBaseParams to fill the build parameter, but only while appData.build is
     * still null.
     */
    public static final int app_build;
    /**
     * Read by AppState.getBaseParams for the appexternalid parameter the first time
     * appData.appExternalId is null.
     */
    public static final int app_external_id;
    /**
     * Values jump between runs, for example from 2131755075 to 2131758671, so no id can be worked
     * out from its neighbour.
     */
    public static final int app_name = 2131758671;
    public static final int appbar_scrolling_view_behavior = 2131758673;
    public static final int bottom_sheet_behavior = 2131758792;
    public static final int character_counter_content_description = 2131758985;
    public static final int character_counter_overflowed_content_description = 2131758986;
    public static final int character_counter_pattern = 2131758987;
    public static final int chip_text = 2131759001;
    public static final int clear_text_end_icon_content_description = 2131759002;
    public static final int common_google_play_services_enable_button = 2131759004;
    public static final int common_google_play_services_enable_text = 2131759005;
    public static final int common_google_play_services_enable_title = 2131759006;
    public static final int common_google_play_services_install_button = 2131759007;
    public static final int common_google_play_services_install_text = 2131759008;
    public static final int common_google_play_services_install_title = 2131759009;
    public static final int common_google_play_services_notification_channel_name = 2131759010;
    public static final int common_google_play_services_notification_ticker = 2131759011;
    public static final int common_google_play_services_unknown_issue = 2131759012;
    public static final int common_google_play_services_unsupported_text = 2131759013;
    public static final int common_google_play_services_update_button = 2131759014;
    public static final int common_google_play_services_update_text = 2131759015;
    public static final int common_google_play_services_update_title = 2131759016;
    public static final int common_google_play_services_updating_text = 2131759017;
    public static final int common_google_play_services_wear_update_text = 2131759018;
    public static final int common_open_on_phone = 2131759019;
    public static final int common_signin_button_text = 2131759020;
    public static final int common_signin_button_text_long = 2131759021;
    public static final int copy = 2131759025;
    /**
     * AppData.getSegment writes this string under preference_key_segment the first time no segment
     * has been saved. Later calls read the saved value, so changing this resource does not affect
     * installs that already stored one.
     */
    public static final int default_segment;
    public static final int error_icon_content_description = 2131759255;
    public static final int expand_button_title = 2131759258;
    public static final int exposed_dropdown_menu_content_description = 2131759259;
    public static final int fab_transformation_scrim_behavior = 2131759268;
    public static final int fab_transformation_sheet_behavior = 2131759269;
    public static final int gcm_fallback_notification_channel_label = 2131759432;
    public static final int hide_bottom_view_on_scroll_behavior = 2131759598;
    /**
     * Read once by AppData.getHrtServiceVersionId and then cached in hrtServiceVersionId.
     */
    public static final int hrt_serviceversion_id;
    public static final int icon_content_description = 2131759605;
    public static final int loans_serviceversionid;
    public static final int mtrl_badge_numberless_content_description = 2131760074;
    public static final int mtrl_chip_close_icon_content_description = 2131760075;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131760076;
    public static final int mtrl_picker_a11y_next_month = 2131760077;
    public static final int mtrl_picker_a11y_prev_month = 2131760078;
    public static final int mtrl_picker_announce_current_selection = 2131760079;
    public static final int mtrl_picker_cancel = 2131760080;
    public static final int mtrl_picker_confirm = 2131760081;
    public static final int mtrl_picker_date_header_selected = 2131760082;
    public static final int mtrl_picker_date_header_title = 2131760083;
    public static final int mtrl_picker_date_header_unselected = 2131760084;
    public static final int mtrl_picker_day_of_week_column_header = 2131760085;
    public static final int mtrl_picker_invalid_format = 2131760086;
    public static final int mtrl_picker_invalid_format_example = 2131760087;
    public static final int mtrl_picker_invalid_format_use = 2131760088;
    public static final int mtrl_picker_invalid_range = 2131760089;
    public static final int mtrl_picker_navigate_to_year_description = 2131760090;
    public static final int mtrl_picker_out_of_range = 2131760091;
    public static final int mtrl_picker_range_header_only_end_selected = 2131760092;
    public static final int mtrl_picker_range_header_only_start_selected = 2131760093;
    public static final int mtrl_picker_range_header_selected = 2131760094;
    public static final int mtrl_picker_range_header_title = 2131760095;
    public static final int mtrl_picker_range_header_unselected = 2131760096;
    public static final int mtrl_picker_save = 2131760097;
    public static final int mtrl_picker_text_input_date_hint = 2131760098;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131760099;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131760100;
    public static final int mtrl_picker_text_input_day_abbr = 2131760101;
    public static final int mtrl_picker_text_input_month_abbr = 2131760102;
    public static final int mtrl_picker_text_input_year_abbr = 2131760103;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131760104;
    public static final int mtrl_picker_toggle_to_day_selection = 2131760105;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131760106;
    public static final int mtrl_picker_toggle_to_year_selection = 2131760107;
    public static final int mtrl_slider_range_content_description = 2131760108;
    public static final int not_set = 2131760112;
    public static final int password_toggle_content_description = 2131760152;
    public static final int path_password_eye = 2131760153;
    public static final int path_password_eye_mask_strike_through = 2131760154;
    public static final int path_password_eye_mask_visible = 2131760155;
    public static final int path_password_strike_through = 2131760156;
    public static final int preference_copied = 2131760269;
    public static final int preference_default_language = 2131760272;
    /**
     * AppData.getDid resolves this id to a preference key and keeps a random UUID under it, so the
     * did stays the same across launches. If this resource changed, prefs.contains would fail and
     * a new UUID would be generated.
     */
    public static final int preference_key_did;
    public static final int preference_key_language = 2131760280;
    /**
     * AppData.getSegment checks this key with SharedPreferences.contains and writes the
     * default_segment value under it only when the key is absent.
     */
    public static final int preference_key_segment;
    public static final int search_menu_title = 2131760527;
    /**
     * Read both by AppData.getServiceVersionId and by AppState.getBaseParams, and each fills
     * appData.serviceVersionId only when it is null. Whichever runs first sets the value that the
     * other reuses.
     */
    public static final int service_version_id;
    public static final int status_bar_notification_info_overflow = 2131760731;
    public static final int summary_collapsed_preference_list = 2131760735;
    public static final int transactions_serviceversionid;
    public static final int transfers_serviceversionid;
    public static final int v7_preference_off = 2131760842;
    public static final int v7_preference_on = 2131760843;

    static {
        // Runs once when ResourceIds is initialized. The language requires each blank final above
        // to be assigned exactly once here, so a new blank field needs its own line in this block.
        aes_bytes = 2131755117;
        aes_key_bytes = 2131755118;
        app_build = 2131758669;
        app_external_id = 2131758670;
        default_segment = 2131759158;
        hrt_serviceversion_id = 2131759601;
        loans_serviceversionid = 2131759676;
        preference_key_did = 2131760279;
        preference_key_segment = 2131760291;
        service_version_id = 2131760531;
        transactions_serviceversionid = 2131760784;
        // Last of the twelve assignments, matching the twelve blank declarations above one for
        // one.
        transfers_serviceversionid = 2131760818;
    }

}
