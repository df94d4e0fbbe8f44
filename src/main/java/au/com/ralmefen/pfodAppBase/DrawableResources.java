/*
 * Holds int identifiers for drawable resources, one public static final field per drawable, so
 * code can name an image by field rather than by number. Fields with initializers are compile-time
 * constants. The eight black_ and white_ arrow fields are blank finals set in the static block
 * below, which runs once at class initialization, so other classes read those eight at run time.
 * Values run from 2130837504 to 2130837623 with none repeated, and no field here holds 2130837608.
 */
package au.com.ralmefen.pfodAppBase;

/**
 * Final, with only static members, so no instance is ever needed to read a value.
 */
public final class DrawableResources {
    /**
     * In the abc_ group, values rise by one per line in declaration order, from 2130837504 here to
     * 2130837580 at abc_textfield_search_material, 77 fields in all.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2130837504;
    public static final int abc_action_bar_item_background_material = 2130837505;
    public static final int abc_btn_borderless_material = 2130837506;
    public static final int abc_btn_check_material = 2130837507;
    public static final int abc_btn_check_material_light = 2130837508;
    public static final int abc_btn_check_to_on_mtrl_000 = 2130837509;
    public static final int abc_btn_check_to_on_mtrl_015 = 2130837510;
    public static final int abc_btn_colored_material = 2130837511;
    public static final int abc_btn_default_mtrl_shape = 2130837512;
    public static final int abc_btn_radio_material = 2130837513;
    public static final int abc_btn_radio_material_light = 2130837514;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2130837515;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2130837516;
    public static final int abc_btn_rating_star_off_mtrl_alpha = 2130837517;
    public static final int abc_btn_rating_star_on_mtrl_alpha = 2130837518;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2130837519;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2130837520;
    public static final int abc_cab_background_internal_bg = 2130837521;
    public static final int abc_cab_background_top_material = 2130837522;
    public static final int abc_cab_background_top_mtrl_alpha = 2130837523;
    public static final int abc_control_background_material = 2130837524;
    public static final int abc_dialog_material_background_dark = 2130837525;
    public static final int abc_dialog_material_background_light = 2130837526;
    public static final int abc_edit_text_material = 2130837527;
    public static final int abc_ic_ab_back_mtrl_am_alpha = 2130837528;
    public static final int abc_ic_clear_mtrl_alpha = 2130837529;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2130837530;
    public static final int abc_ic_go_search_api_mtrl_alpha = 2130837531;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2130837532;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2130837533;
    public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 2130837534;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2130837535;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2130837536;
    public static final int abc_ic_menu_share_mtrl_alpha = 2130837537;
    public static final int abc_ic_search_api_mtrl_alpha = 2130837538;
    public static final int abc_ic_star_black_16dp = 2130837539;
    public static final int abc_ic_star_black_36dp = 2130837540;
    public static final int abc_ic_star_half_black_16dp = 2130837541;
    public static final int abc_ic_star_half_black_36dp = 2130837542;
    public static final int abc_ic_voice_search_api_mtrl_alpha = 2130837543;
    public static final int abc_item_background_holo_dark = 2130837544;
    public static final int abc_item_background_holo_light = 2130837545;
    public static final int abc_list_divider_mtrl_alpha = 2130837546;
    public static final int abc_list_focused_holo = 2130837547;
    public static final int abc_list_longpressed_holo = 2130837548;
    public static final int abc_list_pressed_holo_dark = 2130837549;
    public static final int abc_list_pressed_holo_light = 2130837550;
    public static final int abc_list_selector_background_transition_holo_dark = 2130837551;
    public static final int abc_list_selector_background_transition_holo_light = 2130837552;
    public static final int abc_list_selector_disabled_holo_dark = 2130837553;
    public static final int abc_list_selector_disabled_holo_light = 2130837554;
    public static final int abc_list_selector_holo_dark = 2130837555;
    public static final int abc_list_selector_holo_light = 2130837556;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2130837557;
    public static final int abc_popup_background_mtrl_mult = 2130837558;
    public static final int abc_ratingbar_full_material = 2130837559;
    public static final int abc_ratingbar_indicator_material = 2130837560;
    public static final int abc_ratingbar_small_material = 2130837561;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2130837562;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2130837563;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2130837564;
    public static final int abc_scrubber_primary_mtrl_alpha = 2130837565;
    public static final int abc_scrubber_track_mtrl_alpha = 2130837566;
    public static final int abc_seekbar_thumb_material = 2130837567;
    public static final int abc_seekbar_track_material = 2130837568;
    public static final int abc_spinner_mtrl_am_alpha = 2130837569;
    public static final int abc_spinner_textfield_background_material = 2130837570;
    public static final int abc_switch_thumb_material = 2130837571;
    public static final int abc_switch_track_mtrl_alpha = 2130837572;
    public static final int abc_tab_indicator_material = 2130837573;
    public static final int abc_tab_indicator_mtrl_alpha = 2130837574;
    public static final int abc_text_cursor_material = 2130837575;
    public static final int abc_textfield_activated_mtrl_alpha = 2130837576;
    public static final int abc_textfield_default_mtrl_alpha = 2130837577;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2130837578;
    public static final int abc_textfield_search_default_mtrl_alpha = 2130837579;
    public static final int abc_textfield_search_material = 2130837580;
    /**
     * Compile-time constant: a class that references add_ble gets 2130837581 built into its own
     * bytecode, so a change here reaches it only after that class is recompiled.
     */
    public static final int add_ble = 2130837581;
    public static final int add_ble_rounded = 2130837582;
    public static final int add_bluetooth = 2130837583;
    public static final int add_bluetooth_rounded = 2130837584;
    public static final int add_fi_rounded = 2130837585;
    public static final int add_sms = 2130837586;
    public static final int add_sms_rounded = 2130837587;
    public static final int add_wifi = 2130837588;
    /**
     * Blank final with no initializer; its value, 2130837589, comes from the static block. Because
     * it is not a constant expression, it cannot be a switch case label, and references from other
     * classes load it at run time.
     */
    public static final int black_down_arrow;
    public static final int black_left_arrow;
    public static final int black_right_arrow;
    public static final int black_up_arrow;
    /**
     * Numbering resumes after the four black arrows: content_undo takes 2130837593, one past
     * black_up_arrow's 2130837592.
     */
    public static final int content_undo = 2130837593;
    public static final int custom_ignore_thumb_state_default = 2130837594;
    public static final int custom_ignore_thumb_state_pressed = 2130837595;
    public static final int custom_ignore_thumb_state_selected = 2130837596;
    public static final int custom_seek_bar = 2130837597;
    public static final int custom_thumb_state_default = 2130837598;
    public static final int custom_thumb_state_pressed = 2130837599;
    public static final int custom_thumb_state_selected = 2130837600;
    public static final int custom_thumb_two_ignore_state_default = 2130837601;
    public static final int custom_two_seek_bar = 2130837602;
    public static final int customborder = 2130837603;
    public static final int down_arrow = 2130837604;
    public static final int ic_abc_btn_check_to_on_mtrl_000 = 2130837605;
    public static final int ic_action_accept = 2130837606;
    public static final int ic_action_save = 2130837607;
    /**
     * Values jump from ic_action_save's 2130837607 to 2130837609 here; no field in this class
     * holds 2130837608, so a lookup by that number finds no name in this class.
     */
    public static final int ic_menu_refresh = 2130837609;
    public static final int left_arrow = 2130837610;
    public static final int navigation_accept = 2130837611;
    public static final int navigation_refresh = 2130837612;
    /**
     * Placed by name rather than by value: notification_template_icon_bg holds 2130837623, the
     * highest value in the class and one past white_up_arrow_temp's 2130837622.
     */
    public static final int notification_template_icon_bg = 2130837623;
    public static final int right_arrow = 2130837613;
    public static final int seek_bar_ignore_thumb = 2130837614;
    public static final int seek_bar_thumb = 2130837615;
    public static final int seek_bar_two_ignore_thumb = 2130837616;
    public static final int up_arrow = 2130837617;
    /**
     * As with the black arrows, the four white arrows are assigned in the static block, 2130837618
     * through 2130837621, in down, left, right, up order.
     */
    public static final int white_down_arrow;
    public static final int white_left_arrow;
    public static final int white_right_arrow;
    public static final int white_up_arrow;
    public static final int white_up_arrow_temp = 2130837622;

    static {
        black_down_arrow = 2130837589;
        black_left_arrow = 2130837590;
        black_right_arrow = 2130837591;
        black_up_arrow = 2130837592;
        white_down_arrow = 2130837618;
        white_left_arrow = 2130837619;
        white_right_arrow = 2130837620;
        white_up_arrow = 2130837621;
    }
}
