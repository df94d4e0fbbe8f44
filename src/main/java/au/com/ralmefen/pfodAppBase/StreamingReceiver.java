/*
 * Passes every broadcast it receives to the StreamingRawDataViewActivity given at construction by
 * calling its getContentRoot method.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A class for receiving new streaming raw data.
 * 
 */

class StreamingReceiver extends BroadcastReceiver {
  final StreamingRawDataViewActivity activity;

  StreamingReceiver(StreamingRawDataViewActivity activity) {
    this.activity = activity;
  }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The context and intent contents are not read.
        activity.getContentRoot();
    }
}
