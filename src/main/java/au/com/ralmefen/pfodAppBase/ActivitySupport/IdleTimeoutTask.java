/*
 * TimerTask that, each time it runs, reports an idle timeout to its TimeoutTarget, passing false.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import java.util.TimerTask;

public class IdleTimeoutTask extends TimerTask {
  private final TimeoutTarget target;
  public IdleTimeoutTask(TimeoutTarget target) {
    this.target = target;
  }
  public void run() {
    target.onIdleTimeout(false);
  }
}
