/*
 * Checks the Bluetooth connection form and returns it to the caller as a result intent. The click
 * reads the name, password and timeout fields from the activity. A short password or a timeout
 * that will not parse shows a toast and returns without a result. Otherwise every setting,
 * including the sound selection, goes into extras before RESULT_OK is set and the activity
 * finishes.
 */
package au.com.ralmefen.pfodAppBase;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class BluetoothSaveClickListener implements View.OnClickListener {

    final NewBluetoothConnectionViewActivity activity;

    BluetoothSaveClickListener(NewBluetoothConnectionViewActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        final int HOME_TIMEOUT_MAX_IN_SECONDS = 2147400;
        Intent intent = new Intent();
        activity.deviceName2 = activity.connectionNameText.getText().toString().trim();
        // A blank name falls back to activity.deviceName, which is also sent below as the original
        // name.
        if (activity.deviceName2.length() == 0) {
            activity.deviceName2 = activity.deviceName;
        }
        String tmpPassword = activity.passwordText.getText().toString().trim();
        // The "*hidden*" placeholder leaves activity.devicePassword as it was. Any other text
        // replaces it, so an empty field sends an empty password.
        if (!"*hidden*".equals(tmpPassword)) {
            //  not set to hidden then
            if (tmpPassword.length() > 0 && tmpPassword.length() < 8) {
                activity.passwordText.setText("");
                Toast.makeText(activity, "Password must be > 8 hex digits.\nUsually blank for Bluetooth Connections.", Toast.LENGTH_LONG).show();
                return;
            }
            activity.devicePassword = tmpPassword;
        }

        intent.putExtra("au.com.ralmefen.pfodAppBase.device_row_id", activity.deviceRowId);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_orginal_name", activity.deviceName);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_name", activity.deviceName2);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_address", activity.deviceAddress2);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_host", "");
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_port", 0);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_password", activity.devicePassword);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_hash_type", 2);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_type", "B");
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection", "");
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_debug", activity.debugLoggingBox.isChecked());
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", activity.rawDataLoggingBox.isChecked());
        activity.putSoundSelection(intent);

        //get from edit text int seconds
        String timeout_string = activity.timeoutText.getText().toString().trim();
        int home_timeout = 0;
        if (timeout_string.length() > 0) {
            try {
                home_timeout = Integer.parseInt(TextFilter.stripPlusPrefix(timeout_string));
            } catch (NumberFormatException nfe) {
                Toast.makeText(activity, StringResourceIds.timeout_invalid, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The cap keeps the millisecond value inside int range: 2147400 * 1000 = 2,147,400,000,
        // which is below 2,147,483,647. An entry of 90 becomes 90000 ms, and an empty field sends
        // 0.
        if (home_timeout > HOME_TIMEOUT_MAX_IN_SECONDS) {
            home_timeout = HOME_TIMEOUT_MAX_IN_SECONDS;
        }

        //convert to ms
        home_timeout = home_timeout * 1000;
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", home_timeout);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

}
