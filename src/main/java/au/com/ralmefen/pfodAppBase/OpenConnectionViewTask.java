/*
 * Main-thread task that starts ConnectionViewActivity for a result when the activity has its
 * service and session but the session's service is not connected, and only when no finish was
 * requested; with no service or session, or with an already connected one, it clears the display
 * instead.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.Intent;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

class OpenConnectionViewTask implements Runnable {
        private final PfodBaseActivity2 owner;

        OpenConnectionViewTask(PfodBaseActivity2 pfodBaseActivity2) {
            owner = pfodBaseActivity2;
        }

        @Override
        public void run() {
            pfodAppStateService myappService = owner.getService();
            ConnectionController myConnection = owner.getSessionState();
            if (myappService != null && myConnection != null && (!myConnection.isServiceConnected())) {
                if (!owner.finishRequested) {
                    // The intent is built from the static currentInstance and not from owner.
                    Intent connectionView = new Intent(PfodBaseActivity2.currentInstance, ConnectionViewActivity.class);
                    // Request code 3 is the value the owner's result handling receives for this
                    // launch.
                    owner.startActivityForResult(connectionView, 3);
                }
                // else end of the Activity was requested
            } else {
                owner.clearDisplay();
            }
        }
    }
