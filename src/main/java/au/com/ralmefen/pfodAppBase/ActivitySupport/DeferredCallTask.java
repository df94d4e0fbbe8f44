/*
 * Wraps a ConnectionController so that running this task calls its disconnect() method.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class DeferredCallTask implements Runnable {
  final ConnectionController owner;

DeferredCallTask(ConnectionController controller) {
    owner = controller;
  }

  @Override
  public void run() {
    owner.disconnect();
  }
}
