/*
 * Runnable that passes the message fixed at construction to the controller's showTimedMessage when
 * run.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class StringDispatchTask implements Runnable {
  final ConnectionController owner;

StringDispatchTask(ConnectionController controller, String message) {
    owner = controller;
    this.message = message;
  }  private final String message;

  @Override
  public void run() {
    owner.showTimedMessage(message);
  }
}
