/*
 * Handles cancellation of a dialog by calling refreshAdapter on the V2_NewMenuViewActivity it
 * holds, without using the dialog argument.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.DialogInterface;

/**
 * A class to handle the Cancel
 * 
 */

class V2MenuCancelListener implements DialogInterface.OnCancelListener {
  final V2_NewMenuViewActivity activity;

  V2MenuCancelListener(V2_NewMenuViewActivity activity) {
     this.activity = activity;
  }

  public void onCancel(DialogInterface dialog) {
    activity.refreshAdapter();
  }
}
