/*
 * Click handler that opens NewSMSConnectionViewActivity with blank defaults for a new SMS
 * connection. It checks three things in order: no app state dismisses, no SmsManager shows an
 * error toast, and standalone mode shows a toast.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionManager;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ToastPosition;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

class MenuStore implements View.OnClickListener {
    final EditConnectionViewActivity activity;

    MenuStore(EditConnectionViewActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        ConnectionController c = activity.getAppState();
        if (c == null) {
            activity.onDismiss();
            return;
        }
        // SMS availability is checked before standalone mode, so a device without SMS shows the
        // SMS error even in standalone mode.
        SmsManager smgr = SmsManager.getDefault();
        if (smgr == null) {
            TextFilter.showErrorToast("SMS is not available");
            return;
        }
        if (pfodAppStateService.appMode.isStandalone()) {
            c.showToast("New connections cannot be added to " + pfodAppStateService.appMode, ToastPosition.BOTTOM);
            return;
        }
        Intent serverIntent = new Intent(activity.activity, NewSMSConnectionViewActivity.class);
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_name", "");
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_address", "");
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_host", "");
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_port", 0);
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_type", "S");
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_password", "");
        // 180000 ms is 3 minutes, much longer than the 10000 ms Wi-Fi default.
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", 180000); // ms
        // Only the SMS form sets the confirm menu selection extra, here "Y". It also sets no log
        // debug or raw-data extras.
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection", "Y");
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_sound_selection", ConnectionManager.getDefaultSoundPath());
        serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_checked", 0);

        activity.startActivityForResult(serverIntent, 13);
    }
}
