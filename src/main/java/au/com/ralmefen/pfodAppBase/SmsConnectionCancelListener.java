package au.com.ralmefen.pfodAppBase;

import android.view.View;

/**
 * Cancel button on the SMS connection screen. It closes through finishCancelled, not the save
 * path.
 */
class SmsConnectionCancelListener implements View.OnClickListener {
    final NewSMSConnectionViewActivity activity;

    SmsConnectionCancelListener(NewSMSConnectionViewActivity context) {
      activity = context;
    }

    @Override
    public void onClick(View v) {
      activity.finishCancelled();
    }
  }
