/*
 * Deferred extras handler for a SimpleBaseActivity: restoreState runs first, and bundles it does
 * not accept, including those refused because the activity is paused or finishing, go to the
 * session's router.
 */
package au.com.ralmefen.pfodAppBase;

import android.os.Bundle;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;

class SimpleExtrasTask implements Runnable {
    final SimpleBaseActivity activity;
    private final Bundle extras;
    private final ConnectionController appState;

    SimpleExtrasTask(SimpleBaseActivity activity, Bundle extras, ConnectionController appState) {
        this.activity =activity;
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
