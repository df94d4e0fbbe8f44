/*
 * Assigns a fixed int to each name, again as compile-time constants that other classes read
 * directly and that get inlined at their use sites. Every value shares the upper half 0x7f0b.
 * Unlike LayoutIds, the fields are listed by name while the values are not in that order, so the
 * position of a line says nothing about its number. The values run from 0x7f0b0000 (home) to
 * 0x7f0b00f0 (debug_data). Because some names here also appear in LayoutIds with different values,
 * a reference must name its class to be unambiguous.
 */
package au.com.ralmefen.pfodAppBase;

/**
 * Declared final with static fields only. All uses are through the class name, and no instance
 * state exists to set up or share.
 */
public final class ViewIds {

    /**
     * Capitalized names come first because the listing follows character-code order, where every
     * uppercase letter sorts before every lowercase one; AcceptButton therefore comes before
     * about. The values do not follow that order: AcceptButton is 0x85 in its lower half, while
     * BackButton, the next line, is 0x87.
     */
    public static final int AcceptButton = 0x7f0b0085;
    public static final int BackButton = 0x7f0b0087;
    public static final int ButtonBLEAdd = 0x7f0b007e;
    public static final int ButtonBluetoothAdd = 0x7f0b007d;
    public static final int ButtonConnections = 0x7f0b0073;
    public static final int ButtonDone = 0x7f0b0081;
    public static final int ButtonDown = 0x7f0b00a4;
    public static final int ButtonExit = 0x7f0b006e;
    public static final int ButtonHome = 0x7f0b009b;
    public static final int ButtonLeft = 0x7f0b0098;
    public static final int ButtonQuit = 0x7f0b0075;
    public static final int ButtonRefresh = 0x7f0b0088;
    public static final int ButtonRight = 0x7f0b009e;
    public static final int ButtonRowLayout = 0x7f0b0096;
    public static final int ButtonSMSAdd = 0x7f0b0080;
    public static final int ButtonSave = 0x7f0b00b3;
    /**
     * ButtonUp (0x91) sits beside UpButtonLayout (0x90). The same pairing of a layout name and a
     * button name one apart recurs for Left (0x97, 0x98), Home (0x9a, 0x9b), Right (0x9d, 0x9e)
     * and Down (0xa3, 0xa4).
     */
    public static final int ButtonUp = 0x7f0b0091;
    public static final int ButtonWifiAdd = 0x7f0b007f;
    public static final int DownButtonLayout = 0x7f0b00a3;
    public static final int HomeLayout = 0x7f0b009a;
    public static final int LeftButtonLayout = 0x7f0b0097;
    public static final int RightButtonLayout = 0x7f0b009d;
    public static final int UpButtonLayout = 0x7f0b0090;
    /**
     * about (0x7f0b00e7) falls in the run 0x00e5 to 0x00f0. That run also holds
     * add_edit_connections_menu, quit_menu, sound, clear_menu_cache, delete_connection_menu,
     * done_menu, progress_menu, clear_image_cache, connections_menu, raw_data and debug_data, even
     * though alphabetical order spreads them across the file.
     */
    public static final int about = 0x7f0b00e7;
    public static final int aboutTextView = 0x7f0b005a;
    public static final int about_appVersionText = 0x7f0b0059;
    /**
     * Same name as LayoutIds.about_layout, but the value differs: 0x7f0b0058 here against
     * 0x7f030019 there. Passing one where the other is expected would still compile, since both
     * are plain ints.
     */
    public static final int about_layout = 0x7f0b0058;
    public static final int action0 = 0x7f0b00bc;
    public static final int action_bar = 0x7f0b0046;
    public static final int action_bar_activity_content = 0x7f0b0003;
    public static final int action_bar_container = 0x7f0b0045;
    public static final int action_bar_root = 0x7f0b0041;
    public static final int action_bar_spinner = 0x7f0b0002;
    public static final int action_bar_subtitle = 0x7f0b0027;
    public static final int action_bar_title = 0x7f0b0026;
    public static final int action_context_bar = 0x7f0b0047;
    public static final int action_divider = 0x7f0b00c0;
    public static final int action_menu_divider = 0x7f0b0005;
    public static final int action_menu_presenter = 0x7f0b0006;
    public static final int action_mode_bar = 0x7f0b0043;
    public static final int action_mode_bar_stub = 0x7f0b0042;
    public static final int action_mode_close_button = 0x7f0b0028;
    public static final int activity_chooser_view_content = 0x7f0b0029;
    public static final int add_edit_connections_menu = 0x7f0b00e5;
    public static final int add_quit_button_layout = 0x7f0b006b;
    public static final int alertTitle = 0x7f0b0035;
    /**
     * always (0x1e), collapseActionView (0x1f), ifRoom (0x20), never (0x21) and withText (0x22)
     * form one unbroken run of values, although their names are scattered through the listing.
     */
    public static final int always = 0x7f0b001e;
    public static final int android_support_v7_widget_LinearLayoutCompat = 0x7f0b00d4;
    public static final int barcode_image_view = 0x7f0b0061;
    /**
     * beginning, end and middle take the consecutive values 0x23, 0x24 and 0x25, just above the
     * always-to-withText run.
     */
    public static final int beginning = 0x7f0b0023;
    public static final int bluetooth_address = 0x7f0b00aa;
    public static final int buttonPanel = 0x7f0b0030;
    public static final int cancel_action = 0x7f0b00bd;
    public static final int cancel_button = 0x7f0b00e1;
    public static final int checkbox = 0x7f0b003e;
    public static final int chronometer = 0x7f0b00c3;
    public static final int clear_image_cache = 0x7f0b00ed;
    public static final int clear_menu_cache = 0x7f0b00e9;
    public static final int collapseActionView = 0x7f0b001f;
    public static final int confirm = 0x7f0b00b6;
    public static final int connections_button_layout = 0x7f0b006f;
    public static final int connections_menu = 0x7f0b00ee;
    public static final int connections_text = 0x7f0b0070;
    public static final int connections_text_button = 0x7f0b006c;
    public static final int contentPanel = 0x7f0b0036;
    public static final int contents_text_view = 0x7f0b0067;
    public static final int custom = 0x7f0b003c;
    public static final int customPanel = 0x7f0b003b;
    /**
     * debug_data holds the largest value in the class, 0x7f0b00f0.
     */
    public static final int debug_data = 0x7f0b00f0;
    public static final int debug_logging = 0x7f0b00b1;
    public static final int debugdata_prompt = 0x7f0b0077;
    public static final int debugdata_scrollview = 0x7f0b0078;
    public static final int debugdata_text = 0x7f0b0079;
    /**
     * decode, decode_failed, decode_succeeded, quit, return_scan_result and wrap_content hold the
     * consecutive values 0x09 through 0x0e.
     */
    public static final int decode = 0x7f0b0009;
    public static final int decode_failed = 0x7f0b000a;
    public static final int decode_succeeded = 0x7f0b000b;
    public static final int decor_content_parent = 0x7f0b0044;
    public static final int default_activity_button = 0x7f0b002c;
    public static final int delete_connection_menu = 0x7f0b00ea;
    public static final int device_address = 0x7f0b005c;
    public static final int device_name = 0x7f0b005b;
    /**
     * disableHome through useLogo (disableHome, homeAsUp, none, showCustom, showHome, showTitle,
     * useLogo) hold the consecutive values 0x12 to 0x18. listMode, normal and tabMode take 0x0f to
     * 0x11 just below them.
     */
    public static final int disableHome = 0x7f0b0012;
    public static final int done_menu = 0x7f0b00eb;
    public static final int edit_connections_button_layout = 0x7f0b0082;
    public static final int edit_query = 0x7f0b0048;
    public static final int end = 0x7f0b0024;
    public static final int end_padder = 0x7f0b00c7;
    public static final int expand_activities_button = 0x7f0b002a;
    public static final int expanded_menu = 0x7f0b003d;
    /**
     * Names are compared as strings, so f10 to f14 come before f2. Their values still rise with
     * the number in the name: f1 0x8c, f2 0x8e, f3 0x8f, f4 0x92, f5 0x95, f7 0x99, f8 0x9c, f10
     * 0xa0, f11 0xa2, f12 0xa5, f13 0xa7, f14 0xa9. They interleave with the button and text
     * values around them.
     */
    public static final int f1 = 0x7f0b008c;
    public static final int f10 = 0x7f0b00a0;
    public static final int f11 = 0x7f0b00a2;
    public static final int f12 = 0x7f0b00a5;
    public static final int f13 = 0x7f0b00a7;
    public static final int f14 = 0x7f0b00a9;
    public static final int f2 = 0x7f0b008e;
    public static final int f3 = 0x7f0b008f;
    public static final int f4 = 0x7f0b0092;
    public static final int f5 = 0x7f0b0095;
    public static final int f7 = 0x7f0b0099;
    /**
     * f7a (0xd9) and f8a (0xda) are far from f7 (0x99) and f8 (0x9c). Instead they sit inside the
     * row_ run 0xd5 to 0xdd.
     */
    public static final int f7a = 0x7f0b00d9;
    public static final int f8 = 0x7f0b009c;
    public static final int f8a = 0x7f0b00da;
    public static final int format_text_view = 0x7f0b0062;
    public static final int frameLayout1 = 0x7f0b0074;
    public static final int frameLayout2 = 0x7f0b006d;
    public static final int help_contents = 0x7f0b0084;
    /**
     * home holds the smallest value in the class, 0x7f0b0000, and up comes next at 0x7f0b0001.
     */
    public static final int home = 0x7f0b0000;
    public static final int homeAsUp = 0x7f0b0013;
    public static final int icon = 0x7f0b002e;
    public static final int ifRoom = 0x7f0b0020;
    public static final int image = 0x7f0b002b;
    public static final int info = 0x7f0b00c6;
    public static final int lbl_your_name = 0x7f0b00e0;
    public static final int left_refresh_quit_button_layout = 0x7f0b0057;
    public static final int line1 = 0x7f0b00c1;
    public static final int line3 = 0x7f0b00c5;
    public static final int linear = 0x7f0b007c;
    public static final int linearLayout = 0x7f0b0055;
    public static final int listMode = 0x7f0b000f;
    public static final int list_item = 0x7f0b002d;
    public static final int listview = 0x7f0b0071;
    public static final int media_actions = 0x7f0b00bf;
    public static final int menu_accept_button = 0x7f0b0086;
    public static final int menu_prompt = 0x7f0b00bb;
    public static final int menu_prompt_scroll = 0x7f0b00ba;
    public static final int meta_text_view = 0x7f0b0066;
    public static final int meta_text_view_label = 0x7f0b0065;
    public static final int middle = 0x7f0b0025;
    /**
     * multiply, screen, src_atop, src_in and src_over hold the consecutive values 0x19 through
     * 0x1d.
     */
    public static final int multiply = 0x7f0b0019;
    public static final int multiselection_row = 0x7f0b008b;
    public static final int multselect_text = 0x7f0b008a;
    public static final int navigation_down_text_layout = 0x7f0b00a6;
    public static final int never = 0x7f0b0021;
    public static final int new_connection_button_layout = 0x7f0b00b2;
    public static final int new_connection_name_text = 0x7f0b00ab;
    public static final int new_connection_timeout_text = 0x7f0b00af;
    public static final int new_host_name_text = 0x7f0b00b8;
    public static final int new_password_label = 0x7f0b00ac;
    public static final int new_password_text = 0x7f0b00ae;
    public static final int new_phone_number_text = 0x7f0b00b4;
    public static final int new_port_text = 0x7f0b00b9;
    public static final int new_sms_connection_timeout_text = 0x7f0b00b5;
    public static final int new_wifi_scrollview = 0x7f0b00b7;
    public static final int none = 0x7f0b0014;
    public static final int normal = 0x7f0b0010;
    public static final int numericinput_prompt = 0x7f0b00e4;
    public static final int numericinput_text = 0x7f0b00e2;
    public static final int paired_devices = 0x7f0b007b;
    public static final int parentPanel = 0x7f0b0032;
    /**
     * Also named in LayoutIds, where it is 0x7f03003f. Here the value 0x7f0b00c8 is one below
     * plot_view (0xc9).
     */
    public static final int plot_layout = 0x7f0b00c8;
    public static final int plot_view = 0x7f0b00c9;
    public static final int preview_view = 0x7f0b005e;
    public static final int progress_circular = 0x7f0b0007;
    public static final int progress_horizontal = 0x7f0b0008;
    public static final int progress_menu = 0x7f0b00ec;
    public static final int quit = 0x7f0b000c;
    public static final int quit_menu = 0x7f0b00e6;
    public static final int radio = 0x7f0b0040;
    public static final int raw_data = 0x7f0b00ef;
    public static final int rawdata_logging = 0x7f0b00b0;
    public static final int rawdata_prompt = 0x7f0b00cf;
    public static final int rawdata_scrollview = 0x7f0b00d0;
    public static final int rawdata_text = 0x7f0b00d1;
    public static final int relative = 0x7f0b0089;
    public static final int result_button_view = 0x7f0b0068;
    public static final int result_view = 0x7f0b0060;
    public static final int return_scan_result = 0x7f0b000d;
    /**
     * The row_ fields, together with f7a and f8a, fill 0xd5 to 0xdd without a gap: row_up_text
     * 0xd5, row_up_button 0xd6, row_text_left_layout 0xd7, row_left_home_right_layout 0xd8, f7a
     * 0xd9, f8a 0xda, row_text_right_layout 0xdb, row_down_layout 0xdc and row_down_text_layout
     * 0xdd.
     */
    public static final int row_down_layout = 0x7f0b00dc;
    public static final int row_down_text_layout = 0x7f0b00dd;
    public static final int row_left_home_right_layout = 0x7f0b00d8;
    public static final int row_text_left_layout = 0x7f0b00d7;
    public static final int row_text_right_layout = 0x7f0b00db;
    public static final int row_up_button = 0x7f0b00d6;
    public static final int row_up_text = 0x7f0b00d5;
    public static final int scales_layout = 0x7f0b00de;
    public static final int scan_button = 0x7f0b00ad;
    public static final int screen = 0x7f0b001a;
    public static final int scrollIndicatorDown = 0x7f0b003a;
    public static final int scrollIndicatorUp = 0x7f0b0037;
    public static final int scrollView = 0x7f0b0038;
    /**
     * The search_ fields and submit_area fill 0x49 to 0x53 without a gap: search_bar 0x49,
     * search_badge 0x4a, search_button 0x4b, search_edit_frame 0x4c, search_mag_icon 0x4d,
     * search_plate 0x4e, search_src_text 0x4f, search_close_btn 0x50, submit_area 0x51,
     * search_go_btn 0x52 and search_voice_btn 0x53.
     */
    public static final int search_badge = 0x7f0b004a;
    public static final int search_bar = 0x7f0b0049;
    public static final int search_button = 0x7f0b004b;
    public static final int search_close_btn = 0x7f0b0050;
    public static final int search_edit_frame = 0x7f0b004c;
    public static final int search_go_btn = 0x7f0b0052;
    public static final int search_mag_icon = 0x7f0b004d;
    public static final int search_plate = 0x7f0b004e;
    public static final int search_src_text = 0x7f0b004f;
    public static final int search_voice_btn = 0x7f0b0053;
    public static final int seekBar = 0x7f0b00ca;
    public static final int seekBar1 = 0x7f0b00e3;
    public static final int select_dialog_listview = 0x7f0b0054;
    public static final int shortcut = 0x7f0b003f;
    public static final int showCustom = 0x7f0b0015;
    public static final int showHome = 0x7f0b0016;
    public static final int showTitle = 0x7f0b0017;
    /**
     * singleselection_row (0xcc) and multiselection_row (0x8b) both share their names with
     * LayoutIds fields, whose values are 0x7f030049 and 0x7f03002e.
     */
    public static final int singleselection_row = 0x7f0b00cc;
    public static final int sms_waiting_layout = 0x7f0b00cd;
    public static final int sms_waiting_message = 0x7f0b00ce;
    public static final int sound = 0x7f0b00e8;
    public static final int spacer = 0x7f0b0031;
    public static final int split_action_bar = 0x7f0b0004;
    public static final int src_atop = 0x7f0b001b;
    public static final int src_in = 0x7f0b001c;
    public static final int src_over = 0x7f0b001d;
    public static final int status_bar_latest_event_content = 0x7f0b00be;
    public static final int status_view = 0x7f0b0069;
    public static final int submit_area = 0x7f0b0051;
    public static final int tabMode = 0x7f0b0011;
    public static final int text = 0x7f0b006a;
    public static final int text1 = 0x7f0b0076;
    public static final int text2 = 0x7f0b00c4;
    public static final int textSpacerNoButtons = 0x7f0b0039;
    public static final int text_down = 0x7f0b00a8;
    public static final int text_layout = 0x7f0b00cb;
    public static final int text_left = 0x7f0b0094;
    public static final int text_left_layout = 0x7f0b0093;
    public static final int text_right = 0x7f0b00a1;
    public static final int text_right_layout = 0x7f0b009f;
    public static final int text_up = 0x7f0b008d;
    public static final int textinput_prompt = 0x7f0b00d2;
    public static final int textinput_text = 0x7f0b00d3;
    public static final int textline = 0x7f0b005d;
    public static final int time = 0x7f0b00c2;
    public static final int time_text_view = 0x7f0b0064;
    public static final int title = 0x7f0b002f;
    public static final int title_paired_devices = 0x7f0b007a;
    public static final int title_template = 0x7f0b0034;
    public static final int toast_layout_root = 0x7f0b0083;
    public static final int toolbar = 0x7f0b0056;
    public static final int topPanel = 0x7f0b0033;
    public static final int type_text_view = 0x7f0b0063;
    public static final int undo_refresh_quit_button_layout = 0x7f0b0072;
    public static final int up = 0x7f0b0001;
    public static final int useLogo = 0x7f0b0018;
    public static final int viewfinder_view = 0x7f0b005f;
    public static final int waiting_to_connect = 0x7f0b00df;
    public static final int withText = 0x7f0b0022;
    /**
     * These fields are compile-time constants, so any of them can be a switch case label. A switch
     * that listed two fields holding the same value would fail to compile.
     */
    public static final int wrap_content = 0x7f0b000e;
}
