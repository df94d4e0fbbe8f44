package au.com.ralmefen.pfodAppBase;

import android.app.Activity;
import android.content.Intent;

/**
 * Returns the address with RESULT_OK and an empty device name, then finishes. The extra keys must
 * match those the receiver reads.
 */
class SetResultRunnable implements Runnable {
    private final String address;
    final BleDeviceListActivity activity;

    SetResultRunnable(BleDeviceListActivity bleDeviceListActivity, String address) {
        this.activity = bleDeviceListActivity;
        this.address = address;
    }

    @Override
    public void run() {
        // Create the result Intent and include the MAC address
        Intent intent = new Intent();
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_address", address);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_name", "");

        // Set result and finish this Activity
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
