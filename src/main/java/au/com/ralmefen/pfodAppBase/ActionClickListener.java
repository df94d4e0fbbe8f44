/*
 * Click handler that, when the activity has both its service and its session, stops the service,
 * closes the session and then closes the connection; without either of them it only clears the
 * display.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.View;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

class ActionClickListener implements View.OnClickListener {
            final PfodBaseActivity2 owner;

             ActionClickListener(PfodBaseActivity2 pfodBaseActivity2) {owner=pfodBaseActivity2;}

            public void onClick(View v) {
                pfodAppStateService appService = owner.getService();
                ConnectionController myConnection = owner.getSessionState();
                // If either is missing there is no session to close, so the display is cleared
                // instead.
                if ((appService == null) || (myConnection == null)) {
                    owner.clearDisplay();
                    return;
                }
                myConnection.stopServiceAndClose();
                myConnection.closeConnection();
            }
        }
