/*
 * Handles a tap on a scanned device row. It stops the scan, marks the tapped BleDevice as selected
 * in the shared bluetooth state and refreshes the adapter so the selection shows.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.BleDevice;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    final BleDeviceListActivity outer;

    DeviceItemClickListener(BleDeviceListActivity bleDeviceListActivity) {
        this.outer = bleDeviceListActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
        // Get the text view
        TextView tv = (TextView) v;

        // split the row text into lines
        String info = tv.getText().toString();
        // The device comes from the adapter at the tapped position, not from the row text.
        BleDevice bleDevice = (BleDevice) av.getItemAtPosition(arg2);
        String[] lines = info.split("\n");
        // Rows whose text has fewer than two newline-separated lines are ignored, so nothing is
        // selected for them.
        if (lines.length >= 2) {
            String address = lines[1].trim();
            String name = lines[0].trim();
            outer.stopScanning();
            outer.bluetoothState.select(bleDevice);
            outer.deviceAdapter.notifyDataSetChanged();
        }
    }
}
