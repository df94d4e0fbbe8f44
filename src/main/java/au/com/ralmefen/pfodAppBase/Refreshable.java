package au.com.ralmefen.pfodAppBase;

public interface Refreshable {
    /**
     * Called when the content should be refreshed.
     */
    void refresh();
}
