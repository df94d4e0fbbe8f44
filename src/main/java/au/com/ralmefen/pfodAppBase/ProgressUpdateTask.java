/*
 * Main-thread runnable that updates the toolbar's progress item and message from the session while
 * holding the session lock. A connected status shows the waiting text and forces the progress item
 * enabled; otherwise an open slider shows the not-connected text, else the session's status
 * message is shown.
 */
package au.com.ralmefen.pfodAppBase;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;

class ProgressUpdateTask implements Runnable {
    final PfodBaseActivity activity;
    private final boolean busy;
    private final boolean connected;

    ProgressUpdateTask(PfodBaseActivity activity, final boolean progress, final boolean connected) {
        this.activity = activity;
        busy = progress;
        this.connected = connected;
    }

    @Override
    public void run() {
        ConnectionController appState = activity.getAppState();
        if (appState == null) {
            // no state available shutdown
            activity.onDismiss();
            return;
        }
        synchronized (appState.getLock()) {
            if (activity.toolbar != null) {
                // The busy flag is applied first and then overridden when connected, so busy false
                // with connected true still ends with the progress item enabled.
                activity.setButtonsEnabled(busy);

                activity.setTitleText(appState.getConnectionTitle());
                if (connected) {
                    activity.toolbar.c(activity.getResources().getString(StringResourceIds.title_waiting));
                    activity.setButtonsEnabled(true);
                } else if (appState.isSliderOpen()) {
                    activity.toolbar.c(activity.getResources().getString(StringResourceIds.title_not_connected));
                } else {
                    activity.toolbar.c(appState.getStatusMessage());
                }
            }
        }
    }

 }
