/*
 * Runnable whose only action is to tell the activity's device adapter that its data changed.
 */
package au.com.ralmefen.pfodAppBase;

class NotifyDataRunnable implements Runnable {
    final BleDeviceListActivity activity;

    NotifyDataRunnable(BleDeviceListActivity bleDeviceListActivity) {
        this.activity = bleDeviceListActivity;
    }

    @Override
    public void run() {
        activity.deviceAdapter.notifyDataSetChanged();
    }
}
