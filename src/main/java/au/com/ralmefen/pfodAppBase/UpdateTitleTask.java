/*
 * Main-thread task that refreshes the toolbar under the session lock: it sets the buttons' enabled
 * state from busy, puts the connection title in the title, and passes one status string to
 * toolbar.c. Waiting wins over everything else and also enables the buttons; when not waiting, an
 * open slider gives the not-connected string and a closed one gives the session's status message.
 */
package au.com.ralmefen.pfodAppBase;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;

class UpdateTitleTask implements Runnable {
        private final boolean busy;
        final PfodBaseActivity2 owner;
        private final boolean waiting;

        UpdateTitleTask(PfodBaseActivity2 pfodBaseActivity2, boolean busy, boolean waiting) {
            owner = pfodBaseActivity2;
            this.busy = busy;
            this.waiting = waiting;
        }

        @Override
        public void run() {
            ConnectionController myConnection = owner.getSessionState();
            if (myConnection != null) {
                synchronized (myConnection.getLock()) {
                    // With no toolbar nothing is changed, not even the buttons.
                    if (owner.toolbar != null) {
                        // With busy=false and waiting=true, setButtonsEnabled is called first with
                        // false and then with true below, so waiting decides the final state.
                        owner.setButtonsEnabled(busy);
                        // add connection info in title
                        owner.setTitleText(myConnection.getConnectionTitle());
                        if (waiting) { // waiting trumps status message
                            owner.toolbar.c(owner.getResources().getString(StringResourceIds.title_waiting));
                            owner.setButtonsEnabled(true);  // enable buttons
                        } else {
                            if (myConnection.isSliderOpen()) {
                                // waiting false and drawer open
                                owner.toolbar.c(owner.getResources().getString(StringResourceIds.title_not_connected));
                            } else {
                                owner.toolbar.c(myConnection.getStatusMessage());
                            }
                        }
                    }
                } // end synchronized
            }
        }
    }
