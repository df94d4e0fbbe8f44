/*
 * Validates the SMS connection form and returns its settings to the caller as Intent extras with
 * RESULT_OK, then finishes the activity. A blank phone number, or a timeout that is not an
 * integer, shows a toast and leaves the screen open with no result set. The entered name and phone
 * number are written into the activity's fields before validation, so they change even when the
 * save is refused.
 */
package au.com.ralmefen.pfodAppBase;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class SmsConnectionSaveListener implements View.OnClickListener {
    final NewSMSConnectionViewActivity activity;

    SmsConnectionSaveListener(NewSMSConnectionViewActivity context) {
      activity = context;
    }

    @Override
    public void onClick(View v) {
      final Intent intent = new Intent();

      // Get the device name
      // If none, then use the old name, else the address
      activity.deviceName3 = activity.nameText.getText().toString().trim();
      // Falls back to the name the screen opened with; if that is also empty, the check below uses
      // the phone number instead.
      if (activity.deviceName3.length()== 0) {
        activity.deviceName3 = activity.deviceName; // default to old name
      }
      // Get the device address
      activity.deviceAddress3 = activity.phoneText.getText().toString().trim();
      if (activity.deviceAddress3.length()== 0) {
        Toast toast = Toast.makeText(activity, StringResourceIds.phone_number_blank, Toast.LENGTH_LONG);
        toast.show();
      } else {
        if (activity.deviceName3.length()== 0) {
          activity.deviceName3 = activity.deviceAddress3;
        }

        // A ticked box stores "Y" and an unticked box stores an empty string.
        if(activity.confirmCheckBox.isChecked() )
          activity.confirmMenuSelection = "Y";
        else
          activity.confirmMenuSelection = "";
        String _devicePass = activity.passwordText.getText().toString().trim();
        // The placeholder text means the user left the password field unchanged, so the stored
        // password is kept.
        if (!"*hidden*".equals(_devicePass)) {
          activity.devicePassword = _devicePass; //new password
        }
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_row_id", activity.deviceRowId);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_orginal_name", activity.deviceName);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_name", activity.deviceName3);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_address", activity.deviceAddress3);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_host", activity.pendingText);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_port", activity.devicePort);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_password", activity.devicePassword);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_hash_type", 2); // new format password
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_type", "S"); // SMS
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection", activity.confirmMenuSelection);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_debug", activity.debugLoggingBox.isChecked());
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", activity.rawDataLoggingBox.isChecked());

        activity.putSoundSelection(intent);
        String _timeout = activity.timeoutText.getText().toString().trim(); // 0 means no timeout, non-zero value is in minutes
        int timeoutVal = 0;
        if (_timeout.length() > 0) {
          // A parse failure shows the invalid timeout toast and returns before any result is set.
          try {
            _timeout = TextFilter.stripPlusPrefix(_timeout);
            timeoutVal = Integer.parseInt(_timeout); // in minutes
          } catch (NumberFormatException nfe) {
            Toast toast = Toast.makeText(activity, StringResourceIds.timeout_invalid, Toast.LENGTH_LONG);
            toast.show();
            return;
          }
        }
        // Capping at 35790 minutes keeps minutes times 60000 within int range: 35790 × 60000 =
        // 2,147,400,000, just under 2,147,483,647. For example, an entry of 90 is sent as
        // 5,400,000 ms, and an empty field sends 0.
        if (timeoutVal > 35790) timeoutVal = 35790; // keeps the value in milliseconds within int range
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", timeoutVal * 60000);
        // Set result and finish this Activity
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
      }
    }
  }
