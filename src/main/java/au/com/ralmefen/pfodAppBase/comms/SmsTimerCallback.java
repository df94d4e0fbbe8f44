/*
 * Counts timeouts until it is reset. Each timeout shows a progress message and then either
 * refreshes or, on the fifth, reports a timeout to the parser.
 */
package au.com.ralmefen.pfodAppBase.comms;

public class SmsTimerCallback implements TimerCallback {
  private final PfodParser parser;
  private final boolean debugEnabled = false;
  private final String tag = "SmsCharTimerTaskCallback";
  private int count = 0;

  public SmsTimerCallback(PfodParser parser) {
    this.parser = parser;
  }

  @Override
  public void onReset() {
    count = 0;
  }

  @Override
  public void onTimeout() {
    count++;
    // The shown count is count + 1. The first timeout says "2 times" and refreshes, and the fifth
    // calls parser.onTimeout.
    parser.showMessage("Full response not received yet.\nCommand sent " + (count + 1) + " times so far.");

    if (count >= 5) {
      parser.onTimeout();
    } else {
      // had timeout
      parser.refresh();
    }
  }
}
