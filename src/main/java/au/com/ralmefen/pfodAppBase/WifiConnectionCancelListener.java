package au.com.ralmefen.pfodAppBase;

import android.view.View;

/**
 * Cancel button on the WiFi connection screen. It closes through finishCancelled, not the save
 * path.
 */
class WifiConnectionCancelListener implements View.OnClickListener {
    final NewWifiConnectionViewActivity activity;

    WifiConnectionCancelListener(NewWifiConnectionViewActivity context) {
      activity = context;
    }

    @Override
    public void onClick(View v) {
      activity.finishCancelled();
    }
  }
