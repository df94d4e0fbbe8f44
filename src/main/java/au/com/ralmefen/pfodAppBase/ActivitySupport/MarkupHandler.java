/*
 * Callbacks a markup parser drives while scanning text: single characters, source ranges, a
 * separator, and style, named and size tags, each either opened or closed.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

public interface MarkupHandler {
    
    /**
     * Call back for a text |
     */
    void addSeparator();
    
    void appendChar(char ch);
    
    void appendRange(int start, int end);
    
    void handleStyleTag(boolean isOpen, int index);
    
    void handleNamedTag(boolean isOpen, int start, int end);
    
    void handleSizeTag(boolean isOpen, boolean isPlus, int start, int end);
}
