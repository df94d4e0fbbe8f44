/*
 * Routes a dialog button press back to the V2_NewMenuViewActivity it holds: the positive button
 * clears confirmPending and acts on the pending command fields, and any other button refreshes the
 * adapter.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.DialogInterface;

/**
 * A class to handle the dialog Ok
 * 
 */

class V2MenuDialogClickListener implements
        DialogInterface.OnClickListener {
    final V2_NewMenuViewActivity activity;

    V2MenuDialogClickListener(V2_NewMenuViewActivity activity) {
      this.activity = activity;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        switch (whichButton) {
            case (DialogInterface.BUTTON_POSITIVE):
                // Cleared before dispatch, whichever pending action then runs.
                activity.confirmPending = false;
                // pendingSendFlag wins over pendingSliderFlag; with neither set,
                // isItemSelected(pendingCmdId) runs.
                if (activity.pendingSendFlag) {
                    activity.queueMessage(activity.pendingCmd);
                } else if (activity.pendingSliderFlag) {
                    activity.sendSliderCmd(activity.pendingCmdId, activity.pendingCmd);
                } else {
                    activity.isItemSelected(activity.pendingCmdId);
                }
                break;
            case (DialogInterface.BUTTON_NEGATIVE):
            // Other button codes, such as the neutral button, fall through to the same refresh as
            // the negative button.
            default:
                activity.refreshAdapter();
                break;
        }
    }
}
