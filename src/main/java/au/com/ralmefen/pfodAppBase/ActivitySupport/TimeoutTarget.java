package au.com.ralmefen.pfodAppBase.ActivitySupport;

public interface TimeoutTarget {
    /**
     * Gets the new idle state each time the flag changes.
     */
    void onIdleTimeout(boolean isIdle);
}
