/*
 * Forwards a click on the scan button to ConnectionEditActivity.startQrScan, which opens the QR
 * capture activity for a result.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.View;

class ScanButtonListener implements View.OnClickListener {

    final ConnectionEditActivity activity;

    ScanButtonListener(ConnectionEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.startQrScan();
    }
}
