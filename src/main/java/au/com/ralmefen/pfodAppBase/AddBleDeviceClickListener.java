/*
 * Click handler that opens BleDeviceListActivity for a result, passing the keys of known BLE
 * devices. With no app state it dismisses the activity instead. In standalone mode it shows a
 * toast and opens nothing.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.Intent;
import android.view.View;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ToastPosition;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

import java.util.ArrayList;

class AddBleDeviceClickListener implements View.OnClickListener {
    final EditConnectionViewActivity activity;

    AddBleDeviceClickListener(EditConnectionViewActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        ConnectionController c = activity.getAppState();
        if (c == null) {
            activity.onDismiss();
            return;
        }
        if (pfodAppStateService.appMode.isStandalone()) {
            c.showToast("New connections cannot be added to " + pfodAppStateService.appMode, ToastPosition.BOTTOM);
            return;
        }
        Intent serverIntent = new Intent(activity.activity, BleDeviceListActivity.class);
        // send list of already known BLE devices
        ArrayList<String> selectedKeys = activity.setupToolbar();
        // The keys come from activity.setupToolbar and go in the knownBLEdevices extra. Request
        // code 19 marks the result when it returns.
        serverIntent.putStringArrayListExtra("au.com.ralmefen.pfodAppBase.knownBLEdevices", selectedKeys);

        activity.startActivityForResult(serverIntent, 19);
    }
}
