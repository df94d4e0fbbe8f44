/*
 * Delayed task that, when run, asks the connection controller to send a refresh for its key and
 * argument using protocol V2. With a null controller, run does nothing.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import au.com.ralmefen.pfodAppBase.menu.ProtocolVersion;

public class RefreshTask implements DelayedTask {
    final boolean flag = false;
    final String label = "RefreshRunable";
    final ConnectionController listener;
    final String argument;
    final String key;
    final long delay;
    final int minDelay = 500;
    
    public RefreshTask(String key, int period, ConnectionController aListener, String anArgument) {
        this.key = key;
        listener = aListener;
        argument = anArgument;
        // The sign of period is dropped and values below 500 ms are raised to 500, e.g. -200 gives
        // 500 and 1500 stays 1500.
        long absPeriod = Math.abs(period);
        if (absPeriod < minDelay) {
            delay = minDelay;
        } else {
            delay = absPeriod;
        }
    }
    
    @Override
    public long getDelayMs() {
        return delay;
    }
    
    @Override
    public void run() {
        if (listener != null) {
            listener.sendRefresh(argument, key, ProtocolVersion.V2);
        }
    }
}
