/*
 * Six menu identifiers, 0x7f0f0000 to 0x7f0f0005, numbered by one in alphabetical name order;
 * their values are inlined into callers at compile time.
 */
package au.com.ralmefen.pfodAppBase;

public final class MenuIds {

    public static final int connection_list_menu = 0x7f0f0000;
    public static final int deleteconnection_menu = 0x7f0f0001;
    public static final int edit_connection_list_menu = 0x7f0f0002;
    public static final int exit_menu = 0x7f0f0003;
    public static final int option_menu = 0x7f0f0004;
    public static final int sms_initial_option_menu = 0x7f0f0005;
}
