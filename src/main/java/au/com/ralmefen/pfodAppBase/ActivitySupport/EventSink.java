package au.com.ralmefen.pfodAppBase.ActivitySupport;

/**
 * Receives index, range, size, offset and step changes as row and column ints.
 */
public interface EventSink {
    void onIndexChanged(int idx);

    void onRange(int first, int last);

    void onRangeSet(boolean reset, int idx, int length);

    void onSize(int rows, int columns);

    void onOffset(int rows, int columns);

    void onStep(int rowInc, int columnInc);
}
