/*
 * Deferred handler for an intent's extras. The activity's restoreState gets the first chance, and
 * any bundle it reports as not handled goes to the session's router as a message coded with the
 * stored message type.
 */
package au.com.ralmefen.pfodAppBase;

import android.os.Bundle;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;

class ExtrasDispatchTask implements Runnable {
    final PfodBaseActivity activity;
    private final Bundle extras;
    private final ConnectionController appState;

    ExtrasDispatchTask(PfodBaseActivity activity, Bundle extras, ConnectionController appState) {
        this.activity = activity;
        this.extras = extras;
        this.appState = appState;
    }

    @Override
    public void run() {
        if (!activity.restoreState(extras)) {  // processes the common extras
            // A bundle without the type key yields -1, which is still sent to the router.
            int msgType = extras.getInt("au.com.ralmefen.pfodAppBase.msgType", -1);
            // not handled, pass the message on to the router
            appState.getRouter().obtainMessage(msgType, extras).sendToTarget();
        }
    }
}
