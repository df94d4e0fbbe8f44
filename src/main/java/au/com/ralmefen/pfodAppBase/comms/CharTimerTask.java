package au.com.ralmefen.pfodAppBase.comms;

import java.util.TimerTask;

/**
 * Timer task that counts ticks while waiting for data and reports a timeout.
 */
class CharTimerTask extends TimerTask {

  /**
   * Each run() call is one tick. Ten ticks while waiting or armed produce one onTimeout, after
   * which counting starts again from zero.
   */
  private final TimerCallback callback;
  private final boolean debugEnabled = false;
  private final String tag = "CharTimerTask";

  private volatile boolean waiting = false;
  private volatile boolean timeoutArmed = false;

  public CharTimerTask(TimerCallback cb) {
    this.callback = cb;
  }

  private int count = 0; // number of timeouts waiting
  /**
   * count is touched both by the timer thread and by the start/stop callers, so it is guarded by
   * lock.
   */
  private Object lock = new Object();

  // counts one tick, true once 10 ticks have been counted
  private boolean countReached() {
    synchronized (this.lock) {
      count++;
      if (count >= 10) {
        return true;
      } else {
        return false;
      }
    }
  }

  private synchronized void resetCount() {
    synchronized (this.lock) {
      this.count = 0;
    }
  }

  /**
   * Arms the timeout so that run() counts ticks without waiting being set.
   */
  public void armTimeout() {
    // Does not reset count, so the ticks already counted still apply.
    waiting = false;
    timeoutArmed = true;
  }

  /**
   * Clears the waiting state, resets the tick count and notifies the callback.
   */
  public void stopWaiting() {
    // With both flags false, run() stops counting until waiting or armed is set again.
    waiting = false;
    resetCount();
    callback.onReset();
    timeoutArmed = false;
  }

  /**
   * Sets the waiting state, resets the tick count and notifies the callback.
   */
  public void startWaiting() {
    waiting = true;
    resetCount();
    callback.onReset();
    timeoutArmed = false;
  }

  @Override
  public void run() {
    if (waiting || timeoutArmed) {
      if (countReached()) {
        resetCount();
        callback.onTimeout();
      }
    }
  }
}
