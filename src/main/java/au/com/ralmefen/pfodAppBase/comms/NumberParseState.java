/*
 * Declares nine number-input parse stages, START_NUMBER_CMD through END.
 */
package au.com.ralmefen.pfodAppBase.comms;

enum NumberParseState {
    START_NUMBER_CMD,
    START_NUMBER_PROMPT,

    START_NUMBER_MAX,
    START_NUMBER_CURRENT,

    START_NUMBER_MIN,
    START_NUMBER_SCALE,
    START_NUMBER_OFFSET,
    START_NUMBER_UNIT,

    END;
}
