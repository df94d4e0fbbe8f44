package au.com.ralmefen.pfodAppBase;

import android.view.View;

/**
 * Click listener for the SMS waiting for connection view.
 * 
 */


class SmsWaitingClickListener implements View.OnClickListener {
   final SMSwaitingForConnectionViewActivity activity;

  SmsWaitingClickListener(SMSwaitingForConnectionViewActivity activity) {
    this.activity = activity;
  }

  /**
   * Any click, whichever view it comes from, calls getContentRoot() on the activity.
   */
  public void onClick(View v) {
    activity.getContentRoot();
  }
}
