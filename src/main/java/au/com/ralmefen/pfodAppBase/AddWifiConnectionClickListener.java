/*
 * Click handler that opens NewWifiConnectionViewActivity with blank defaults for a new Wi-Fi
 * connection. It dismisses when there is no app state and shows a toast in standalone mode.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.Intent;
import android.view.View;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionManager;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ToastPosition;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

class AddWifiConnectionClickListener implements View.OnClickListener {
    final EditConnectionViewActivity activity;

    AddWifiConnectionClickListener(EditConnectionViewActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        ConnectionController c = activity.getAppState();
        if (c == null) {
            activity.onDismiss();
            return;
        }
        if (pfodAppStateService.appMode.isStandalone()) {
            c.showToast("New connections cannot be added to " + pfodAppStateService.appMode, ToastPosition.BOTTOM);
            return;
        }
        Intent serverIntent = new Intent(activity.activity, NewWifiConnectionViewActivity.class);
        // Empty name, address, host and password, together with port 0, form a blank connection
        // for the form to fill in.
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_name", "");
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_address", "");
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_host", "");
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_port", 0);
        // Type "W" marks the new connection as Wi-Fi. MenuStore passes "S" for SMS.
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_type", "W");
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_password", "");
        // 10000 ms is 10 seconds, against 180000 ms for the SMS form.
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", 10000); // ms
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_sound_selection", ConnectionManager.getDefaultSoundPath());
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_log_debug", false);
        // Wi-Fi connections start with debug logging off and raw-data logging on.
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", true);
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_checked", 0);

        // Shares request code 13 with the SMS form opened by MenuStore.
        activity.startActivityForResult(serverIntent, 13);
    }
}
