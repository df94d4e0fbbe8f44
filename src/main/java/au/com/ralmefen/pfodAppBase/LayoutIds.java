/*
 * Assigns a fixed int to each layout name, with no methods or state, so other code reads the
 * fields directly. All 92 values share the upper half 0x7f03, and their lower half rises by one in
 * the order the names are listed, which is alphabetical: from 0x0000 for abc_action_bar_title_item
 * up to 0x005b for x_slider_input. Each field is a static final int with a constant initializer,
 * so the compiler copies its value into every class that uses it. A changed value reaches those
 * classes only after they are recompiled.
 */
package au.com.ralmefen.pfodAppBase;

/**
 * Declared final and holding only static constants, so a caller uses LayoutIds.name and never
 * needs an instance or a subclass.
 */
public final class LayoutIds {
    /**
     * Entries are in alphabetical order, and the abc_ names sort first, so they fill the lowest
     * slots 0x0000 to 0x0018. These constants are compile-time constant expressions, so they can
     * serve as switch case labels. A switch that listed two fields with the same value would fail
     * to compile.
     */
    public static final int abc_action_bar_title_item = 0x7f030000;
    public static final int abc_action_bar_up_container = 0x7f030001;
    public static final int abc_action_bar_view_list_nav_layout = 0x7f030002;
    public static final int abc_action_menu_item_layout = 0x7f030003;
    public static final int abc_action_menu_layout = 0x7f030004;
    public static final int abc_action_mode_bar = 0x7f030005;
    public static final int abc_action_mode_close_item_material = 0x7f030006;
    public static final int abc_activity_chooser_view = 0x7f030007;
    public static final int abc_activity_chooser_view_list_item = 0x7f030008;
    public static final int abc_alert_dialog_button_bar_material = 0x7f030009;
    public static final int abc_alert_dialog_material = 0x7f03000a;
    public static final int abc_dialog_title_material = 0x7f03000b;
    public static final int abc_expanded_menu_layout = 0x7f03000c;
    public static final int abc_list_menu_item_checkbox = 0x7f03000d;
    public static final int abc_list_menu_item_icon = 0x7f03000e;
    public static final int abc_list_menu_item_layout = 0x7f03000f;
    public static final int abc_list_menu_item_radio = 0x7f030010;
    public static final int abc_popup_menu_item_layout = 0x7f030011;
    public static final int abc_screen_content_include = 0x7f030012;
    public static final int abc_screen_simple = 0x7f030013;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f030014;
    public static final int abc_screen_toolbar = 0x7f030015;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f030016;
    public static final int abc_search_view = 0x7f030017;
    public static final int abc_select_dialog_material = 0x7f030018;
    /**
     * about_layout follows the 25 abc_ entries, so its lower half is 25, written 0x0019. Worked
     * trace: 0x7f030000 + 25 = 0x7f030019. ViewIds has a field with this same name but a different
     * value (0x7f0b0058), so code that imports both classes must name the class to pick the right
     * one.
     */
    public static final int about_layout = 0x7f030019;
    public static final int base_layout = 0x7f03001a;
    public static final int ble_device_item_list = 0x7f03001b;
    public static final int boarder_line_layout = 0x7f03001c;
    public static final int capture = 0x7f03001d;
    public static final int connection_row = 0x7f03001e;
    public static final int connections_button_layout = 0x7f03001f;
    public static final int connections_list = 0x7f030020;
    public static final int connections_quit_button_layout = 0x7f030021;
    public static final int connections_row = 0x7f030022;
    public static final int debug_view = 0x7f030023;
    /**
     * device_name also appears in ViewIds with a different value (0x7f0b005b), so the unqualified
     * name alone does not say which table it came from.
     */
    public static final int device_list = 0x7f030024;
    public static final int device_name = 0x7f030025;
    public static final int disabled_row = 0x7f030026;
    public static final int edit_connections_button_layout = 0x7f030027;
    public static final int edit_connections_list = 0x7f030028;
    public static final int error_toast_layout = 0x7f030029;
    public static final int help = 0x7f03002a;
    public static final int left_quit_button_layout = 0x7f03002b;
    public static final int left_refresh_quit_button_layout = 0x7f03002c;
    public static final int multiselection_list = 0x7f03002d;
    public static final int multiselection_row = 0x7f03002e;
    public static final int navigation_row = 0x7f03002f;
    public static final int new_ble_connection_layout = 0x7f030030;
    public static final int new_bluetooth_connection_layout = 0x7f030031;
    public static final int new_connection_button_layout = 0x7f030032;
    public static final int new_sms_connection_layout = 0x7f030033;
    public static final int new_text_ignore_row = 0x7f030034;
    public static final int new_wifi_connection_layout = 0x7f030035;
    public static final int newmenu_list = 0x7f030036;
    public static final int notification_media_action = 0x7f030037;
    public static final int notification_media_cancel_action = 0x7f030038;
    public static final int notification_template_big_media = 0x7f030039;
    public static final int notification_template_big_media_narrow = 0x7f03003a;
    public static final int notification_template_lines = 0x7f03003b;
    public static final int notification_template_media = 0x7f03003c;
    public static final int notification_template_part_chronometer = 0x7f03003d;
    public static final int notification_template_part_time = 0x7f03003e;
    /**
     * plot_layout repeats a ViewIds name as well; there it is 0x7f0b00c8, while here it is
     * 0x7f03003f, the 64th entry counting from zero at 0x0000.
     */
    public static final int plot_layout = 0x7f03003f;
    public static final int seek_bar_ignore_row = 0x7f030040;
    public static final int seek_bar_row = 0x7f030041;
    public static final int seek_text_bar_ignore_row = 0x7f030042;
    public static final int seek_text_bar_row = 0x7f030043;
    public static final int seek_two_text_bar_ignore_row = 0x7f030044;
    public static final int seek_two_text_bar_row = 0x7f030045;
    public static final int select_dialog_item_material = 0x7f030046;
    public static final int select_dialog_multichoice_material = 0x7f030047;
    public static final int select_dialog_singlechoice_material = 0x7f030048;
    public static final int singleselection_row = 0x7f030049;
    public static final int sms_await_connection_layout = 0x7f03004a;
    public static final int streaming_raw_data = 0x7f03004b;
    public static final int support_simple_spinner_dropdown_item = 0x7f03004c;
    public static final int text_ignore_row = 0x7f03004d;
    public static final int text_input = 0x7f03004e;
    public static final int text_row = 0x7f03004f;
    public static final int toolbar_indermediate_progress = 0x7f030050;
    public static final int v2_image_row = 0x7f030051;
    public static final int v2_label_row = 0x7f030052;
    public static final int v2_menu_list = 0x7f030053;
    public static final int v2_navigation_row = 0x7f030054;
    public static final int v2_seek_text_bar_label_row = 0x7f030055;
    public static final int v2_seek_text_bar_text_row = 0x7f030056;
    public static final int v2_seek_two_text_button_row = 0x7f030057;
    public static final int v2_seek_two_text_label_row = 0x7f030058;
    public static final int v2_text_row = 0x7f030059;
    public static final int waiting_to_connect_dialog = 0x7f03005a;
    /**
     * This is the last entry: 0x005b is 91, and counting from 0 gives 92 fields. Any entry whose
     * lower half broke the step of one would stand out against this run.
     */
    public static final int x_slider_input = 0x7f03005b;
}
