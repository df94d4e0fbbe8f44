/*
 * Click handler that opens DeviceListActivity for a result, passing the already used paired
 * devices so they can be ignored. It dismisses when there is no app state and shows a toast in
 * standalone mode.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.Intent;
import android.view.View;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ToastPosition;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

import java.util.ArrayList;

class AddPairedDeviceClickListener implements View.OnClickListener {

    final EditConnectionViewActivity activity;

    AddPairedDeviceClickListener(EditConnectionViewActivity a) {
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
        Intent serverIntent = new Intent(activity.activity, DeviceListActivity.class);
        // send list of already used paired devices to ignore
        ArrayList<String> selectedKeys = activity.getUnsavedBondedDevices();
        // The list comes from getUnsavedBondedDevices and goes in the pairedDevices extra. Request
        // code 10 marks the result when it returns.
        serverIntent.putStringArrayListExtra("au.com.ralmefen.pfodAppBase.pairedDevices", selectedKeys);

        activity.startActivityForResult(serverIntent, 10);
    }
}
