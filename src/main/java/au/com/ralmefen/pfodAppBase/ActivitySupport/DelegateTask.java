/*
 * Wraps a ConnectionController so that running this task calls its restartActivity() method.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class DelegateTask implements Runnable {
  final ConnectionController owner;

DelegateTask(ConnectionController controller) {
    owner = controller;
  }

  @Override
  public void run() {
    owner.restartActivity();
  }
}
