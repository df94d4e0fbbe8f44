/*
 * Declares eleven menu-parsing stage constants, from START_PROMPT to END.
 */
package au.com.ralmefen.pfodAppBase.comms;

enum MenuParseState {
    START_PROMPT,
    START_ACCENT_REQUEST,
    MENU_ITEM_CMD,
    MENU_ITEM_TILDA_TXT,
    MENU_NUMBER_CURRENT,
    MENU_NUMBER_ACCENT_MAX,
    MENU_NUMBER_ACCENT_MIN,
    MENU_UNIT,
    MENU_UNIT_TILDA_SCALE,
    MENU_UNIT_TILDA_OFFSET,
    END;
}
