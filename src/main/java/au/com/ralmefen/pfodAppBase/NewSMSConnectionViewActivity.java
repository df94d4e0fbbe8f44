/*
 * Edit screen for an SMS device connection. onCreate reads the stored connection values from the
 * launching Intent's extras, fills the name, phone, password, timeout and confirm fields, and
 * wires the listeners for the scan, password key and save controls. Password entry can also come
 * from a QR scan: startQrScan launches CaptureActivity, and onActivityResult puts the extracted
 * payload into the password field or shows a toast when nothing was read.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import au.com.ralmefen.pfodAppBase.ActivitySupport.LengthLimitingWatcher;

@SuppressLint("Registered")
public class NewSMSConnectionViewActivity extends ConnectionBaseActivity {
	EditText passwordText;
	EditText nameText;
	EditText timeoutText;
	CheckBox confirmCheckBox;
	private Toast toast;

	String deviceName3;

	EditText phoneText;
	String deviceAddress3;

	String pendingText = "";

	int devicePort = 0;
	String devicePassword = "";

	long deviceRowId = -1;

	private boolean confirmChecked = true;
	String confirmMenuSelection = "Y";

	private String initialConfirmSelection = "Y";

	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);

		setConnectionLayout(LayoutIds.new_sms_connection_layout);
		Intent launchingIntent = super.getIntent();

		// Expects the Intent to carry extras; a missing key gives the type's default, for example
		// 0 for the row id and null for strings.
		deviceRowId = launchingIntent.getExtras().getLong("au.com.ralmefen.pfodAppBase.device_row_id");
		deviceAddress3 = launchingIntent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_address");
		this.deviceAddress = deviceAddress3;
		deviceName3 = launchingIntent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_name");

		devicePort = launchingIntent.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_port");
		devicePassword = launchingIntent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_password");
		this.deviceName = deviceName3;
		// timeout is passed in ms, shown in minutes
		deviceTimeout = launchingIntent.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_timeout") / (60 * 1000);

		// When the extras omit them, debug logging defaults to off and raw data logging to on.
		this.debugLoggingBox.setChecked(launchingIntent.getExtras().getBoolean("au.com.ralmefen.pfodAppBase.device_log_debug", false));
		this.rawDataLoggingBox.setChecked(launchingIntent.getExtras().getBoolean("au.com.ralmefen.pfodAppBase.device_log_rawdata", true));
		confirmMenuSelection = launchingIntent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection");
		// A missing confirm selection becomes empty, which leaves the checkbox unchecked; any
		// non-empty value checks it.
		if (confirmMenuSelection == null) {
			confirmMenuSelection = "";
		}
		// The value received is kept separately, so the starting setting is still known after the
		// user changes the box.
		initialConfirmSelection = confirmMenuSelection;
		confirmChecked = (confirmMenuSelection.length() > 0);
		readSoundSelection(launchingIntent);


		nameText = (EditText) findViewById(ViewIds.new_connection_name_text);
		hideCursor(nameText);

		phoneText = (EditText) findViewById(ViewIds.new_phone_number_text);
		hideCursor(phoneText);

		passwordText = (EditText) findViewById(ViewIds.new_password_text);
		hideCursor(passwordText);

		timeoutText = (EditText) findViewById(ViewIds.new_sms_connection_timeout_text);
		hideCursor(timeoutText);

		confirmCheckBox = (CheckBox) findViewById(ViewIds.confirm);

		String qrScanMsg = "Place QR code inside the viewfinder rectangle to scan it.";
		CaptureActivity.a = qrScanMsg;
		Button scanButton = (Button) this.findViewById(ViewIds.scan_button);
		scanButton.setOnClickListener(new SmsConnectionCancelListener(this));

		passwordText.setOnKeyListener(new SmsConnectionKeyListener(this));
		// A non-blank stored password is shown as a placeholder instead of its real text.
		if (devicePassword.trim().length() > 0) {
			passwordText.setText("*hidden*");
		}
		passwordText.addTextChangedListener(new LengthLimitingWatcher(passwordText));
		nameText.setText(this.deviceName3);
		nameText.setText(this.deviceName3);
		phoneText.setText(this.deviceAddress3);
		// Shown in minutes, the unit produced by the conversion above.
		timeoutText.setText("" + this.deviceTimeout);
		confirmCheckBox.setChecked(confirmChecked);

		ImageButton saveButton = (ImageButton) findViewById(ViewIds.ButtonSave);

		saveButton.setOnClickListener(new SmsConnectionSaveListener(this));
	}

	final void startQrScan() {
		Intent intent = new Intent(this, CaptureActivity.class);
		// 49374 is the request code that zxing's IntentIntegrator recognises, so
		// parseActivityResult can read this result; onActivityResult checks the same value.
		startActivityForResult(intent, 49374);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 49374) {
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			// A null payload means nothing usable was scanned, so the field is left unchanged and
			// a toast is shown.
			String passwordStr = TextFilter.extractQrPayload(scanResult);
			if (passwordStr == null) {
				toast.setText("Password not scanned.");
				toast.show();
			} else {
				passwordText.setText(passwordStr);
			}
		}
	}

	/**
	 * These lifecycle overrides only call the base class.
	 */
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Adds the delete-connection menu; selecting its items is left to the base class's
		// onOptionsItemSelected.
		inflater.inflate(MenuIds.deleteconnection_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}
