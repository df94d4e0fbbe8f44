/*
 * Edits the settings of one WiFi connection: onCreate reads the stored device values from the
 * launching intent's extras, fills the name, host, port, password and timeout fields, and attaches
 * the listeners that act on them. The scan button's listener and the password key listener both
 * receive this activity. startQrScan launches the zxing CaptureActivity, and onActivityResult then
 * either writes the scanned payload into the password field or reports a failed scan. The save
 * button hands this activity to WifiConnectionSaveListener.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import au.com.ralmefen.pfodAppBase.ActivitySupport.LengthLimitingWatcher;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

@SuppressLint("Registered")
public class NewWifiConnectionViewActivity extends ConnectionBaseActivity {

	String deviceType;
	long deviceRowId = -1L;
	String deviceHost = "";
	int devicePort = 0;
	String devicePassword = "";
	EditText connectionNameText;
	EditText hostText;
	EditText portText;
	EditText passwordText;
	EditText timeoutText;
	/**
	 * Name exactly as passed in the extras; it also seeds deviceName and the connection name
	 * field.
	 */
	String deviceName4;
	
	/**
	 * Created once in onCreate and reused, so each failed scan only changes this toast's text with
	 * setText before showing it.
	 */
	private Toast toast;

    @SuppressLint("ShowToast")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
        // The layout must be set before the findViewById calls and checkbox updates below, or
        // those views are not found.
        setConnectionLayout(LayoutIds.new_wifi_connection_layout);
        Intent i = super.getIntent();
        deviceType = i.getExtras().getString("au.com.ralmefen.pfodAppBase.device_type");
        deviceRowId = i.getExtras().getLong("au.com.ralmefen.pfodAppBase.device_row_id");

        deviceHost = i.getExtras().getString("au.com.ralmefen.pfodAppBase.device_host");
        deviceAddress = i.getExtras().getString("au.com.ralmefen.pfodAppBase.device_address");
        deviceName4 = i.getExtras().getString("au.com.ralmefen.pfodAppBase.device_name");
        // An absent port reads as 0, which the check further down treats as no port.
        devicePort = i.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_port", 0);
        devicePassword = i.getExtras().getString("au.com.ralmefen.pfodAppBase.device_password");
        deviceName = deviceName4;

        // stored timeout is in ms, shown in seconds
        deviceTimeout = i.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_timeout") / 1000;

        // Without these extras, debug logging starts unchecked and raw data logging starts
        // checked.
        debugLoggingBox.setChecked(i.getExtras().getBoolean("au.com.ralmefen.pfodAppBase.device_log_debug", false));
        rawDataLoggingBox.setChecked(i.getExtras().getBoolean("au.com.ralmefen.pfodAppBase.device_log_rawdata", true));
        
        readSoundSelection(i);
        
        connectionNameText = (EditText)findViewById(ViewIds.new_connection_name_text);
        hideCursor(connectionNameText);
        hostText = (EditText)findViewById(ViewIds.new_host_name_text);
        hideCursor(hostText);
        portText = (EditText)findViewById(ViewIds.new_port_text);
        hideCursor(portText);
        passwordText = (EditText)findViewById(ViewIds.new_password_text);
        hideCursor(passwordText);
        
        timeoutText = (EditText)findViewById(ViewIds.new_connection_timeout_text);
        hideCursor(timeoutText);
		CaptureActivity.a = "Place QR code inside the viewfinder rectangle to scan it.";
		Button scanButton = (Button) findViewById(ViewIds.scan_button);
      	scanButton.setOnClickListener(new WifiConnectionCancelListener(this));
        passwordText.setOnKeyListener(new WifiConnectionKeyListener(this));
      	// Only a positive port is shown, so a 0 from the extras leaves the port field blank
      	// instead of showing 0.
      	if (devicePort > 0) {
      		portText.setText("" + devicePort);
      	}
      	// A non-blank stored password is never displayed; the field gets a placeholder instead,
      	// which a scan result or typing replaces.
      	if (devicePassword.trim().length() > 0) {
      		passwordText.setText("*hidden*");
      	}
      	passwordText.addTextChangedListener(new LengthLimitingWatcher(passwordText));
      	connectionNameText.setText(deviceName4);
      	hostText.setText(deviceHost);
      	// deviceTimeout holds whole seconds after the integer division above, e.g. a stored 2500
      	// ms shows as 2.
      	timeoutText.setText("" + deviceTimeout);
        final ImageButton save = (ImageButton) findViewById(ViewIds.ButtonSave);
      	save.setOnClickListener(new WifiConnectionSaveListener(this));
    }
    
    /**
     * Uses the same request code that onActivityResult checks, so only this scan's result is
     * parsed there.
     */
    final void startQrScan() {
		Intent scanIntent = new Intent(this, CaptureActivity.class);
		startActivityForResult(scanIntent, 49374);	
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for any other request code are left to the base class call above.
        if (requestCode == 49374) {
       	    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
      		String data = TextFilter.extractQrPayload(scanResult);
      		// A null payload means nothing usable was scanned; the password field keeps its
      		// current text, placeholder included.
      		if (data == null) {
      			toast.setText("Password not scanned.");
      			toast.show();
      	    } else {
   				// The scanned text overwrites whatever the password field held, including the
   				// placeholder.
   				passwordText.setText(data);
   	        }
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    /**
     * Offers the delete-connection menu, while item selection below is left entirely to the base
     * class.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuIds.deleteconnection_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            return super.onOptionsItemSelected(item);
    }
}
