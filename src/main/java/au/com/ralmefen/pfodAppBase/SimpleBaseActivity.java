package au.com.ralmefen.pfodAppBase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppBase.comms.MessageType;

/**
 * Variant for screens that need no live connection. handleServiceReady skips the connected check,
 * and the base class skips cancelling scheduled work and message-kind updates for these screens.
 */
abstract class SimpleBaseActivity extends PfodBaseActivity {

    @Override
    protected synchronized boolean handleServiceReady() {
        boolean ok = true;
        pfodAppStateService service = getStateService();
        ConnectionController appState = getAppState();
        if ((service == null) || (appState == null)) {
            // no state available shutdown
            onDismiss();
            return false;
        }
        // A busy connection still closes the screen, even though the connected state is not
        // checked.
        if (appState.isConnectionBusy()) {
            setResult(Activity.RESULT_CANCELED);
            clearDisplay();
            return false;
        }

        Intent intent = getIntent();
        boolean startAgain = intent.getBooleanExtra("au.com.ralmefen.pfodActity.close", false);
        if (startAgain) {
            disconnectAndFinish();
            return false;
        }
        // A missing menu bundle still shuts everything down, as in the base class.
        deviceConnection = appState.getMenuBundle();
        if (deviceConnection == null) {
            // no state available shutdown
            onDismiss();
            return false;
        }

        service.addActivity(this);
        appState.attachActivity(this);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (MessageType.fromBundle(extras) != MessageType.MESSAGE_UNKNOWN) {
                // process the extras after the current ui work
                new android.os.Handler().post(new SimpleExtrasTask(this, extras, appState));
            }
        }
        ok = true;
        return ok;
    }

    /**
     * Called when the activity has detected the user's press of the back
     * key.  The default implementation simply finishes the current activity,
     * but you can override this to do whatever you want.
     */
    @Override
    public void onBackPressed() {
        ConnectionController appState = getAppState();
        if (appState == null) {
            // no state available shutdown
            onDismiss();
            return;
        }
        // Back closes at once through disconnectAndFinish, without sending BACK_PRESSED.
        disconnectAndFinish();
    }


}
