/*
 * Declares six image-parsing stage constants, IMAGE_START through IMAGE_ERROR.
 */
package au.com.ralmefen.pfodAppBase.comms;

enum ImageParseState {
    IMAGE_START,
    IMAGE_TEXT_N,
    IMAGE_NUMBER_N,
    IMAGE_DATA,
    IMAGE_DATA_END,
    IMAGE_ERROR;
}
