/*
 * Validates the WiFi connection form and, when host, port and timeout are all usable, returns the
 * settings to the caller as Intent extras with RESULT_OK and finishes the activity. Each invalid
 * field shows a toast and returns early, leaving the screen open with no result set. The host also
 * decides the connection type. The two private prefixes checked give a LAN type, and any other
 * host is sent as a mobile internet type with a warning toast.
 */
package au.com.ralmefen.pfodAppBase;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class WifiConnectionSaveListener implements View.OnClickListener {
    final NewWifiConnectionViewActivity activity;

    WifiConnectionSaveListener(NewWifiConnectionViewActivity context) {
      activity = context;
    }

    @Override
    public void onClick(View v) {
      String label;
      final Intent intent = new Intent();

      // Get the device name
      // If none, then use the old name, else the address
      String deviceName2 = activity.connectionNameText.getText().toString().trim();
      // An empty name field keeps the name the screen opened with; if that too is empty, the
      // host:port label is used further down.
      if (deviceName2.length()== 0) {
        deviceName2 = activity.deviceName; // default to old name
      }
      activity.deviceName4 = deviceName2;
      // get the host
      activity.deviceHost = activity.hostText.getText().toString().trim();
      if (activity.deviceHost.length()== 0) {
        Toast toast = Toast.makeText(activity, StringResourceIds.host_blank, Toast.LENGTH_LONG);
        toast.show();
      } else  {
        String _portLabel = activity.portText.getText().toString().trim();
        if (_portLabel.length() == 0) {
          Toast toast = Toast.makeText(activity, StringResourceIds.port_blank, Toast.LENGTH_LONG);
          toast.show();
          return;
        }
        // On a failed parse the assignment below never runs, so the field holds 0 rather than an
        // earlier port.
        activity.devicePort = 0;
        try {
          _portLabel = TextFilter.stripPlusPrefix(_portLabel);
          activity.devicePort = Integer.parseInt(_portLabel);

        } catch (NumberFormatException e) {
          Toast toast = Toast.makeText(activity, StringResourceIds.port_number, Toast.LENGTH_LONG);
          toast.show();
          return;
        }
        // Zero and negative ports are rejected with the same toast as non-numbers.
        if (activity.devicePort <= 0) {
          Toast toast = Toast.makeText(activity, StringResourceIds.port_number, Toast.LENGTH_LONG);
          toast.show();
          return;
        }
        // The label, for example host:4989, becomes the saved address and the last fallback for
        // the name.
        label = activity.deviceHost + ":" + activity.devicePort;
        if (activity.deviceName4.length() == 0) {
          activity.deviceName4 = label;
        }
        String _devicePass = activity.passwordText.getText().toString().trim();
        // The placeholder text means the password field was left unchanged, so the stored password
        // is kept.
        if (!"*hidden*".equals(_devicePass)) {
          activity.devicePassword = _devicePass; //new password
        }
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_row_id", activity.deviceRowId);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_orginal_name", activity.deviceName); // the original name
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_name", activity.deviceName4);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_address", label);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_host", activity.deviceHost);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_port", activity.devicePort);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_password", activity.devicePassword);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_hash_type", 2); // new format password
        // WiFi connections always store an empty confirm setting, unlike the checkbox on the SMS
        // screen.
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection", ""); // no confirm menu selection
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_debug", activity.debugLoggingBox.isChecked());
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", activity.rawDataLoggingBox.isChecked());

        activity.putSoundSelection(intent);
        String _timeout = activity.timeoutText.getText().toString().trim(); // 0 means no timeout, non-zero value is in seconds
        int timeoutVal = 0;
        if (_timeout.length() > 0) {
          try {
            _timeout = TextFilter.stripPlusPrefix(_timeout);
            timeoutVal = Integer.parseInt(_timeout); // in seconds
          } catch (NumberFormatException nfe) {
            Toast toast = Toast.makeText(activity, StringResourceIds.timeout_invalid, Toast.LENGTH_LONG);
            toast.show();
            return;
          }
        }
        // 35790 × 60 = 2,147,400 seconds, and times 1000 gives 2,147,400,000 ms, just under the
        // int maximum. An entry of 30 is sent as 30,000 ms.
        int maxTimeoutSec = 35790*60;  // keeps the value in milliseconds within int range
        if (timeoutVal > maxTimeoutSec) timeoutVal = maxTimeoutSec;
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", timeoutVal * 1000);

        // Check if host is on the LAN or on the Internet
        String deviceType = activity.deviceType;
        // Only hosts starting with 10. or 192.168. count as LAN. Every other host, named or
        // numeric, becomes type M and shows a toast built from two string resources around the
        // connection name.
        if ((activity.deviceHost.startsWith("10.")) || (activity.deviceHost.startsWith("192.168."))) {
          deviceType = "W"; // a LAN wifi connection
        } else {
          // an Internet Host
          deviceType = "M"; // treat as Mobile internet
          String msg = activity.getResources().getString(StringResourceIds.turnoff_wifi_for_internet_1);
          msg += activity.deviceName4;
          msg +=activity.getResources().getString(StringResourceIds.turnoff_wifi_for_internet_2) ;
          Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
          toast.show();
        }

        intent.putExtra("au.com.ralmefen.pfodAppBase.device_type", deviceType);
        // Set result and finish this Activity
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
      }
    }
  }
