package au.com.ralmefen.pfodAppBase.ActivitySupport;

import java.util.TimerTask;

/**
 * When scheduled on a Timer, this calls target.stopScanning() on that Timer's thread.
 */
public class TimeoutTask extends TimerTask {
    final private VoidCallback target;
    public TimeoutTask(VoidCallback target) {
        this.target = target;
    }
    @Override
    public void run() {
        target.stopScanning();
    }
}
