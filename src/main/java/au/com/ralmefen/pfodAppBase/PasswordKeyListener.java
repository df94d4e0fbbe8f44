/*
 * Handles key events on ConnectionEditActivity's password field, moving focus to the timeout field
 * when Enter is pressed.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.KeyEvent;
import android.view.View;

class PasswordKeyListener implements View.OnKeyListener {

    final ConnectionEditActivity activity;

    PasswordKeyListener(ConnectionEditActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter moves the focus from the password to the timeout field
        boolean ret = false;
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            activity.passwordText.clearFocus();
            activity.timeoutText.requestFocus();
            // True consumes only the Enter key-down; key-ups and all other keys go on to the
            // field.
            ret = true;
        }
        return ret;
    }

}
