/*
 * Declares nine parse-state constants, NEW_START_PROMPT_BKGND through NEW_ERROR.
 */
package au.com.ralmefen.pfodAppBase.comms;

enum NewProtocolState {
    NEW_START_PROMPT_BKGND,
    NEW_START_PROMPT,

    NEW_START_ACCENT_REREQUEST,
    NEW_START_VERSION,

    NEW_MENU_ITEM_CMD,
    NEW_TEXT_N,
    NEW_NUMBER_N,
    NEW_END,
    NEW_ERROR;
}
