/*
 * Forwards a click on the scan button to NewBluetoothConnectionViewActivity.startQrScan and holds
 * no state of its own.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.View;

class BluetoothScanButtonListener implements View.OnClickListener {

    final NewBluetoothConnectionViewActivity activity;

    BluetoothScanButtonListener(NewBluetoothConnectionViewActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.startQrScan();
    }
}
