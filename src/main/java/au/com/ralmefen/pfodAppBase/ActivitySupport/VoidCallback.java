package au.com.ralmefen.pfodAppBase.ActivitySupport;

/**
 * Single method, so it can be given as a lambda.
 */
public interface VoidCallback {
    /**
     * callback function passes no value when done
     */
    void stopScanning();
}
