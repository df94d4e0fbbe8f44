package au.com.ralmefen.pfodAppBase.ActivitySupport;

/**
 * Listener for text events: each char, cursor moves, ranges, selections, scrolling, resets and
 * resizes.
 */
public interface TagHandler {
    void onCharReceived(char c);

    void onCursorMoved(int line, int col);

    void onVisibilityChanged(boolean chunked, int lineNumber);

    void onRangeChanged(boolean reset, int begin, int end);

    void onSelectionChanged(boolean reset, boolean erase, int begin, int end);

    void onScrolled(int scrolledLines, int scrolledColumns);

    void onReset();

    void onResized(int rows, int cols);
}
