/*
 * Declares five text-input parse stages, START_TEXT_CMD through END.
 */
package au.com.ralmefen.pfodAppBase.comms;

enum TextParseState {
    START_TEXT_CMD,
    START_TEXT_LENGTH,
    START_TEXT_PROMPT,
    START_TEXT_STRING,
    END;
}
