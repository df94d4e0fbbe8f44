/*
 * Broadcast receiver that refreshes plot data in its PlotActivity, or dismisses the activity when
 * no connection state is available.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;

class PlotReceiver extends BroadcastReceiver {
    final PlotActivity activity;

    PlotReceiver(PlotActivity context) {
      activity = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      ConnectionController appState = activity.getAppState();
      if (appState == null ) {
        activity.onDismiss();
        return;
      }
      // Holds the session's menuItems lock during the refresh so it does not run alongside other
      // code that synchronizes on that same list.
      synchronized (appState.getSession().menuItems) {
        // refresh the plot once there is plot data
        if (activity.plotIndex > 0) {
          activity.refreshPlotData();
        }
      }
    }
  }
