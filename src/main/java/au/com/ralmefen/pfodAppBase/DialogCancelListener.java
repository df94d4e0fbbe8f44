/*
 * Cancel handler for a dialog: when the activity still has both its service and its session it
 * closes the session, and otherwise it only clears the display.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.DialogInterface;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

class DialogCancelListener implements DialogInterface.OnCancelListener {

        private final PfodBaseActivity2 owner;

        DialogCancelListener(PfodBaseActivity2 theOwner) {
            owner = theOwner;
        }

        public void onCancel(DialogInterface dialog) {
            pfodAppStateService appService = owner.getService(); // may be null at destruction
            ConnectionController myConnection = owner.getSessionState();
            if ((appService == null) || (myConnection == null)) {
                owner.clearDisplay();
                return;
            }
            // Only reached with a live service and session, so closeSession is never called on a
            // null session.
            myConnection.closeSession();
        } // end cancel
    }
