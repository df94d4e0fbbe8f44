/*
 * Refreshes the owning menu activity whenever a dialog this listener is attached to is cancelled,
 * for example by the back key.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.DialogInterface;

class MenuCancelListener implements DialogInterface.OnCancelListener {
    final NewMenuViewActivity activity;

    MenuCancelListener(NewMenuViewActivity context) {
      activity = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
      // refresh when the dialog is cancelled
      activity.refreshMenu();
    }
  }
