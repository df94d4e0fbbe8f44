package au.com.ralmefen.pfodAppBase.ActivitySupport;

/**
 * Receives the tags and text that StyleTagParser finds. Ranges are inclusive offsets into the
 * source.
 */
public interface EventSink {
    void setStyle(int index);
    void changeSize(boolean isPlus, int start, int end);
    void setBgColour(int start, int end);
    void setFontColour(int start, int end);
    void handleExtrasName(int start, int end);
    void appendText(int start, int end);
}
