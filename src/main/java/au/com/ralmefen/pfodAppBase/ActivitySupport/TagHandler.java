package au.com.ralmefen.pfodAppBase.ActivitySupport;

/**
 * Listener for the markup lexers: each char and text range, the extras, background, colour, style
 * and size tags, and the | separator. Ranges are inclusive offsets into the source; isOpen is false
 * for a closing tag.
 */
public interface TagHandler {
    void appendChar(char c);
    void appendText(int start, int end);
    void handleExtrasName(int start, int end);
    void setColorTag(int start, int end);
    void handleColorTag(boolean isOpen, int start, int end);
    void handleStyleTag(boolean isOpen, int index);
    void handleSizeTag(boolean isOpen, boolean isPlus, int start, int end);
    void appendPipe();
}
