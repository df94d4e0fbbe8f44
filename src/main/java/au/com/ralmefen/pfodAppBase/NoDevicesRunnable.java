/*
 * Restores the device-list title. If the adapter holds no entries, it adds the BleDevice.NONE
 * entry and notifies the adapter, so an empty scan result still shows one row.
 */
package au.com.ralmefen.pfodAppBase;

import au.com.ralmefen.pfodAppBase.ActivitySupport.BleDevice;

class NoDevicesRunnable implements Runnable {
    final BleDeviceListActivity activity;

    NoDevicesRunnable(BleDeviceListActivity bleDeviceListActivity) {
        this.activity = bleDeviceListActivity;
    }

    @Override
    public void run() {
        activity.titleView.setText(activity.getResources().getText(StringResourceIds.title_ble_devices));
        // postInvalidate schedules the redraw through the view's message queue.
        activity.titleView.postInvalidate();

        if (activity.deviceAdapter.getCount() == 0) {
            activity.getResources().getText(StringResourceIds.no_ble_found).toString();
            activity.deviceAdapter.add(BleDevice.NONE);
            activity.deviceAdapter.notifyDataSetChanged();
        }
    }
}
