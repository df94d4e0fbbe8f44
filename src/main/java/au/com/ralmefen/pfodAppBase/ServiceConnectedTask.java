/*
 * Main-thread follow-up to a service binding: it dismisses when the service or session is missing,
 * finishes with result code 3 when the session reports the service connected, and otherwise runs
 * the activity's readiness check.
 */
package au.com.ralmefen.pfodAppBase;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

class ServiceConnectedTask implements Runnable {
    final ActivityServiceConnection connection;

    ServiceConnectedTask(final ActivityServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        pfodAppStateService service = connection.activity.getStateService();
        ConnectionController appState = connection.activity.getAppState();
        if ((service == null) || (appState == null)) {
            // no state available shutdown
            connection.activity.onDismiss();
            return;
        }
        // This path only finishes the activity and leaves the service and session running, unlike
        // onDismiss.
        if (appState.isServiceConnected()) {
            connection.activity.setResult(3);
            connection.activity.clearDisplay();
            return;
        }
        connection.activity.handleServiceReady();
    }

}
