/*
 * Main-thread task that builds a licence-failed dialog from the given message, stores it as the
 * activity's primaryDialog and shows it. Once the dialog is shown it closes the session and calls
 * onPfodStateChanged, unless the service or session is gone, in which case it clears the display.
 */
package au.com.ralmefen.pfodAppBase;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

class ShowAlertDialogTask implements Runnable {
        private final String message;
        final PfodBaseActivity2 owner;

        ShowAlertDialogTask(PfodBaseActivity2 pfodBaseActivity2, String message) {
            owner = pfodBaseActivity2;
            this.message = message;
        }

        @Override
        public void run() {
            owner.primaryDialog = owner.createLicenceFailedDialog(message);
            // The result is checked for null; when it is null, or the dialog is already showing,
            // nothing is shown and the session stays open.
            if (owner.primaryDialog != null) {
                if (!owner.primaryDialog.isShowing()) {
                    owner.primaryDialog.show();
                    pfodAppStateService appService = owner.getService(); // may be null at destruction
                    ConnectionController myConnection = owner.getSessionState();
                    if ((appService == null) || (myConnection == null)) {
                        owner.clearDisplay();
                        return;
                    }
                    // The session is closed only after show(), so the dialog is already on screen
                    // when onPfodStateChanged runs.
                    myConnection.closeSession(); // close the session
                    owner.onPfodStateChanged();
                }
            }
        }
    }
