/*
 * Timer notifications: CharTimerTask calls onReset when waiting starts or stops, and onTimeout
 * after ten ticks.
 */
package au.com.ralmefen.pfodAppBase.comms;

public interface TimerCallback {
  void onReset();

  void onTimeout();
}
