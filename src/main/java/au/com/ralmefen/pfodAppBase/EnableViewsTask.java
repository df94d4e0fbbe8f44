/*
 * Runnable that re-enables a content view tree and then marks the current session as no longer
 * busy, dismissing the activity when no session exists.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.ViewGroup;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;

class EnableViewsTask implements Runnable {
    private final ViewGroup rootView;
    final PfodBaseActivity activity;

    EnableViewsTask(PfodBaseActivity activity, final ViewGroup rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    @Override
    public void run() {
        // enable all the Views in this View
        rootView.setEnabled(true);
        activity.setChildrenEnabled(true, rootView);
        ConnectionController appState = activity.getAppState();
        // Views are enabled before this check, so they stay enabled even when the activity is then
        // dismissed.
        if (appState == null) {
            // no state available shutdown
            activity.onDismiss();
            return;
        }
        appState.setBusy(false);
   }
}
