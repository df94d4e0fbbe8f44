package au.com.ralmefen.pfodAppBase;

/**
 * Shown callers use this when no session remains.
 */
public interface DismissListener {
    /**
     * Called to dismiss the current view.
     */
    void onDismiss();

}
