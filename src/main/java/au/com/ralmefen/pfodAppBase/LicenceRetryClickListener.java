/*
 * Retry handler for a licence dialog: it shows a retrying status, schedules a licence re-check
 * three seconds later on the main thread, and dismisses the dialog; with no session it clears the
 * display instead.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;

class LicenceRetryClickListener implements android.content.DialogInterface.OnClickListener {
    final PfodBaseActivity2 owner;
    LicenceRetryClickListener(final PfodBaseActivity2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ConnectionController appState = owner.getSessionState();
        if(appState == null){
             // no state available shutdown
            owner.clearDisplay();
            return;
        }
        // The retrying text comes from the static currentInstance's resources, while the title and
        // visibility are kept from the session.
        appState.updateStatus(appState.getConnectionTitle(), PfodBaseActivity2.currentInstance.getResources().getString(StringResourceIds.licence_retrying), appState.isStatusVisible());
        new Handler(Looper.getMainLooper()).postDelayed(new LicenceRetryTask(this), 3000);
        owner.secondaryDialog = null;
        dialog.dismiss();
    }
}
