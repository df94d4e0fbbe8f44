package au.com.ralmefen.pfodAppBase.ActivitySupport;

/**
 * A Runnable that also states how long to wait before it runs.
 */
public interface DelayedTask extends Runnable{
    /**
     * @return the delay for this task, in milliseconds.
     */
    long getDelayMs();
}
