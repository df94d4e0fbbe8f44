package au.com.ralmefen.pfodAppBase;

import android.view.View;

/**
 * Scan button on the SMS connection screen: starts the QR scan of the password.
 */
class SmsConnectionCancelListener implements View.OnClickListener {
    final NewSMSConnectionViewActivity activity;

    SmsConnectionCancelListener(NewSMSConnectionViewActivity context) {
      activity = context;
    }

    @Override
    public void onClick(View v) {
      activity.startQrScan();
    }
  }
