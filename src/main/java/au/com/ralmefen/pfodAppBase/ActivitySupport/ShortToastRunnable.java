/*
 * Builds a short-duration Toast from the service's application context when run and hands it, with
 * the given ToastPosition, to the ConnectionData's showToast. The Toast is created inside run(),
 * so it is made on whichever thread runs this task.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.annotation.SuppressLint;
import android.widget.Toast;

class ShortToastRunnable implements Runnable {
  final pfodAppStateService service;

ShortToastRunnable(pfodAppStateService service, ConnectionData displayer, String text, ToastPosition callback) {
    this.service = service;
    this.displayer = displayer;
    this.text = text;
    this.callback = callback;
  }  private final ConnectionData displayer;
  private final String text;
  private final ToastPosition callback;

  /**
   * The lint check is suppressed because show() is left to showToast rather than called here.
   */
  @SuppressLint("ShowToast")
  @Override
  public void run() {
    Toast myToast = Toast.makeText(service.application.getApplicationContext(), text, Toast.LENGTH_SHORT);
    displayer.showToast(myToast, callback);
  }
}
