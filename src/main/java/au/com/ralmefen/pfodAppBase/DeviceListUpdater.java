/*
 * Runnable carrying one scanned BluetoothDevice. When run, it offers the device to the owning list
 * activity and refreshes the adapter only when addDevice returns true.
 */
package au.com.ralmefen.pfodAppBase;

import android.bluetooth.BluetoothDevice;

class DeviceListUpdater implements Runnable {

    final BleScanCallback outer;
    private final BluetoothDevice device;

    DeviceListUpdater(BleScanCallback bleScanCallback, BluetoothDevice device) {
        this.outer = bleScanCallback;
        this.device = device;
    }

    @Override
    public void run() {
        if (outer.owner.addDevice(this.device)) {
            outer.owner.deviceAdapter.notifyDataSetChanged();
        }
    }
}
