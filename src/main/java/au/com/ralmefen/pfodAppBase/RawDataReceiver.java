package au.com.ralmefen.pfodAppBase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A class for receiving notice of new raw data received.
 * 
 */

class RawDataReceiver extends BroadcastReceiver {
  /**
   * Strong reference to the activity, held for as long as this receiver is registered.
   */
  final RawDataViewActivity activity;

  RawDataReceiver(RawDataViewActivity activity) {
      this.activity = activity;
  }
    /**
     * The intent's contents are ignored; every broadcast simply calls getContentRoot() on the
     * activity.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        activity.getContentRoot();
    }
}
