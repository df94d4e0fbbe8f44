/*
 * Timer task that marks the given controller inactive by calling setActive(false) when the timer
 * fires.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import java.util.TimerTask;

public class IdleTimerTask extends TimerTask {
  
  private final IdleController controller;
  
  public IdleTimerTask(IdleController controller) {
    super();
    this.controller = controller;
  }
  
  @Override
  public void run() {
    controller.setActive(false);
  }
  
  
}
