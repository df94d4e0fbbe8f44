/*
 * Quit button handler: it stops the session's service, closes its connection, then dismisses with
 * result code 3; with no session it only dismisses.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.View;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;

class QuitClickListener implements View.OnClickListener {
    final PfodBaseActivity activity;

    QuitClickListener(PfodBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ConnectionController appState = activity.getAppState();
        if (appState == null) {
            // no state available shutdown
            activity.onDismiss();
            return;
        }
        activity.setResult(3);
        appState.stopServiceAndClose();
        appState.closeConnection();
        activity.onDismiss();
    }
}
