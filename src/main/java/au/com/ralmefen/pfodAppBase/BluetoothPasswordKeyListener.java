/*
 * Handles key events on the Bluetooth connection screen's password field, sending focus on to the
 * timeout field when Enter is pressed.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.KeyEvent;
import android.view.View;

class BluetoothPasswordKeyListener implements View.OnKeyListener {

    final NewBluetoothConnectionViewActivity activity;

    BluetoothPasswordKeyListener(NewBluetoothConnectionViewActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter moves the focus from the password to the timeout field
        boolean ret = false;
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            activity.passwordText.clearFocus();
            activity.timeoutText.requestFocus();
            // Returning true consumes only the Enter key-down, so the field does not also act on
            // it; key-ups and all other keys fall through unhandled.
            ret = true;
        }
        return ret;
    }

}
