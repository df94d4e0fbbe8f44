/*
 * Keeps a BLE device list screen in step with GATT broadcasts. Connect, disconnect and
 * failed-disconnect actions only refresh the list. A services-discovered action renames the
 * current device according to whether connection parameters were found, stores it back into the
 * shared Bluetooth state, then refreshes. Data-available broadcasts are accepted but change
 * nothing.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import au.com.ralmefen.pfodAppBase.ActivitySupport.BleDevice;

class GattEventReceiver extends BroadcastReceiver {
    final BleDeviceListActivity service;

    GattEventReceiver(BleDeviceListActivity service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_CONNECTED".equals(action)) {
            service.refreshDeviceList();
        } else if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_DISCONNECTED".equals(action)) {
            service.refreshDeviceList();
        } else if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            BleDevice dev = service.bluetoothState.getCurrentDevice();
            if (dev.getConnectionParams() != null) ;
            // Either branch sets a custom name, so the updateDevice call below always stores a
            // renamed device.
            if (dev.getConnectionParams() == null) {
// No useable services/chars found.
                dev.setCustomName(service.getApplication().getString(StringResourceIds.ble_no_uart));
            } else {
                // The label is set to the device address before postStatusMessage reads it back,
                // so the status pairs the parameters' name with that address.
                dev.getConnectionParams().setLabel(dev.getAddress());
                dev.setCustomName(service.getApplication().getString(StringResourceIds.ble_uart_found));
                service.postStatusMessage(dev.getConnectionParams().getName(), dev.getConnectionParams().getLabel());
            }
            service.bluetoothState.updateDevice(dev);
            service.refreshDeviceList();
        } else if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_DISCONNECTION_FAILED".equals(action)) {
            service.refreshDeviceList();
        } else if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_DATA_AVAILABLE".equals(action)) {
        }
    }

}
