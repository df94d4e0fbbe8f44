/*
 * Receives each Bluetooth LE scan result and posts a DeviceListUpdater carrying the found device
 * to the main looper, so the device list activity is changed on the UI thread and not on the
 * thread that delivers the scan.
 */
package au.com.ralmefen.pfodAppBase;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

class BleScanCallback  implements BluetoothAdapter.LeScanCallback {

        final BleDeviceListActivity owner;

        BleScanCallback(BleDeviceListActivity bleDeviceListActivity) {
            owner = bleDeviceListActivity;
        }

        @Override // BluetoothAdapter.LeScanCallback
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {

            // A new Handler bound to the main looper is made for each result, so the calling
            // thread needs no Looper of its own.
            Handler guiHandler = new Handler(Looper.getMainLooper());
            guiHandler.post(new DeviceListUpdater(this, device));
        }
    }
