package au.com.ralmefen.pfodAppBase.ActivitySupport;

import java.util.TimerTask;

/**
 * When scheduled on a Timer, this calls target.onTimeout() on that Timer's thread.
 */
public class TimeoutTask extends TimerTask {
    final private TimeoutListener target;
    public TimeoutTask(TimeoutListener target) {
        this.target = target;
    }
    @Override
    public void run() {
        target.onTimeout();
    }
}
