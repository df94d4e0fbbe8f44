package au.com.ralmefen.pfodAppBase;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter moves focus from the password field to the timeout field.
 */
class SmsConnectionKeyListener implements View.OnKeyListener {
    final NewSMSConnectionViewActivity activity;

    SmsConnectionKeyListener(NewSMSConnectionViewActivity context) {
      activity = context;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      // If the event is a key-down event on the "enter" button
      if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
              (keyCode == KeyEvent.KEYCODE_ENTER)) {
        // Perform action on key press
        activity.passwordText.clearFocus();
        // now focus on timeout
        activity.timeoutText.requestFocus();
        // Consuming the key-down stops the default Enter handling. Key-up and other keys return
        // false and pass through.
        return true;
      }
      return false;
    }
  }
