package au.com.ralmefen.pfodAppBase.ActivitySupport;

/**
 * Where to put the toast for user feed back
 */
public enum ToastPosition {
    /**
     * Passed to showToast; raw data messages in this package use BOTTOM.
     */
    TOP,
    CENTER,
    BOTTOM
}
