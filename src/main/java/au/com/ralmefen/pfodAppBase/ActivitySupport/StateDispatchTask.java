/*
 * When run, takes the first matching action: restart the activity if the service is connected,
 * else reset the state service if a retry is allowed, else finish the activity on a requested
 * interrupt.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class StateDispatchTask implements Runnable {
  final ConnectionController owner;

StateDispatchTask(ConnectionController controller) {
    owner = controller;
  }

  @Override
  public void run() {
    if (owner.isServiceConnected()) {
      owner.restartActivity();
    } else if (owner.canRetryConnect()) {
      owner.resetStateService();
    } else if ((pfodAppStateService.isInterruptRequested())) {
      owner.finishCurrentActivity();
    }
  }
}
