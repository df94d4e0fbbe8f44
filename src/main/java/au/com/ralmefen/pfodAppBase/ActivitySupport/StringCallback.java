package au.com.ralmefen.pfodAppBase.ActivitySupport;

/**
 * Single method, so callers can pass a lambda.
 */
public interface StringCallback {
    /**
     * callback function passes a String
     */
    void onSmsReceived(String message);
}
