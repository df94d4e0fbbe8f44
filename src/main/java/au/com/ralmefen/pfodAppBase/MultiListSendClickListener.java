/*
 * Sends the activity's command followed by each selected value, in the order the values were
 * added. For example, command "m" with selections [3, 1] gives "m`3`1"; with no selections only
 * "m" is sent.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.View;

import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;

class MultiListSendClickListener implements View.OnClickListener {

    final MultiListSelectionViewActivity activity;

    MultiListSendClickListener(MultiListSelectionViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // send cmd followed by current values encoded in actual selectedPositions order
        StringBuilder cmdStr = new StringBuilder();
        cmdStr.append(activity.command);
        for (int i = 0; i < activity.selectedPositions.size(); i++) {
            cmdStr.append('`').append("" + activity.selectedPositions.get(i));
        }
        activity.postCloseMessage(cmdStr.toString(), CmdType.NORMAL);
    }
}
