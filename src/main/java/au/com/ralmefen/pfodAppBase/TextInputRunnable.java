package au.com.ralmefen.pfodAppBase;

/**
 * A Runnable class to focus the inputView.
 * 
 */

class TextInputRunnable implements Runnable {
  final TextInputViewActivity activity;

  TextInputRunnable(TextInputViewActivity activity) {
    this.activity = activity;
  }

  /**
   * Wrapped as a Runnable so the focus call can be deferred and run later.
   */
  public void run() {
    activity.inputView.requestFocus();
  }

}
