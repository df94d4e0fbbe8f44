/*
 * Tracks open and close callbacks by setting loading on the PlotActivity; a false argument also
 * clears menuOpen.
 */
package au.com.ralmefen.pfodAppBase;

import android.support.v7.a.c;

class PlotToggleListener implements c {
    final PlotActivity activity;

    PlotToggleListener(PlotActivity context) {
      activity = context;
    }

    @Override
    public void a(boolean drawerOpen) {
      if (drawerOpen) {
        activity.loading = true;
      } else {
        activity.loading = false; // done loading
        activity.menuOpen = false;
      }
    }
  }
