package au.com.ralmefen.pfodAppBase;

import android.view.View;

/**
 * Scan button on the WiFi connection screen: starts the QR scan of the password.
 */
class WifiConnectionCancelListener implements View.OnClickListener {
    final NewWifiConnectionViewActivity activity;

    WifiConnectionCancelListener(NewWifiConnectionViewActivity context) {
      activity = context;
    }

    @Override
    public void onClick(View v) {
      activity.startQrScan();
    }
  }
