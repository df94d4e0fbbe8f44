/*
 * Three int settings. Each getter returns what its matching setter stored, with getDelayMs
 * starting at 500 and getRetries and getCount at 0.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

public class IntervalSettings {
    private int delayMs = 0;
    private int retries = 0;
    private int count = 500;

    public int getDelayMs() {
        return count;
    }

    public void setDelayMs(int delayMs) {
        this.count = delayMs;
    }

    public int getRetries() {
        return delayMs;
    }

    public void setRetries(int retries) {
        this.delayMs = retries;
    }

    public int getCount() {
        return retries;
    }

    public void setCount(int count) {
        this.retries = count;
    }
}
