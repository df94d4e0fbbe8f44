package au.com.ralmefen.pfodAppBase.ActivitySupport;

import au.com.ralmefen.pfodAppBase.menu.ProtocolVersion;

/**
 * Sends a refresh cmd for a menu item to the host.
 */
public class RefreshRunnable implements DelayedTask {
    final String name = "RefreshRunable";
    final boolean repeating = false;

    final String cmdName;
    final boolean optimized;
    final ConnectionController target;
    final String value;

    final long delayMs;
    final int minDelayMs = 500;

    /**
     * Example: auto -200 gives optimized, 500 ms; auto 1500 gives not optimized, 1500 ms.
     */
    public RefreshRunnable(String cmdName, int auto, ConnectionController target, String value) {
        this.cmdName = cmdName;
        this.optimized = auto < 0; // sign indicates if optimized or not
        this.target = target;
        this.value = value;
        // set delay, at least minDelayMs
        long delay4refresh = Math.abs(auto);
        // Also catches Math.abs(Integer.MIN_VALUE), which stays negative, so that value becomes
        // 500 ms.
        if (delay4refresh < minDelayMs) {
            delayMs = minDelayMs;
        } else {
            delayMs = delay4refresh;
        }
    }

    @Override
    public long getDelayMs() {
        return delayMs;
    }


    /**
     * send the refresh cmd to the host via the target
     */
    @Override
    public void run() {
        // With a null target nothing is sent.
        if (target != null) {
            ProtocolVersion version = ProtocolVersion.V1;
            if (optimized) {
                version = ProtocolVersion.V1_optimized;
            }
            target.sendRefresh(value, cmdName, version);
        }
    }
}
