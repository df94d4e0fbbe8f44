/*
 * TimerTask holding a ConnectionController and an int fixed at construction; each run passes that
 * int to notifyPlotData.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import java.util.TimerTask;

class IntDispatchTimerTask extends TimerTask {
  final ConnectionController owner;

IntDispatchTimerTask(ConnectionController controller, int argument) {
    owner = controller;
    this.argument = argument;
  }  private final int argument;

  @Override
  public void run() {
    owner.notifyPlotData(argument);
  }
}
