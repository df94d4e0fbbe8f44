/*
 * Edits a saved Bluetooth connection. onCreate reads the row id, address, name, password, timeout,
 * logging flags and sound choice from the launching intent's extras, then fills the form and
 * attaches the scan, password key, length-limit and save listeners. A QR scan started by
 * startQrScan comes back to onActivityResult under request code 49374, and an extracted payload is
 * written into the password field. The password field, its label and the scan button are then
 * hidden and the field emptied, leaving name and timeout as the visible editable fields.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ralmefen.pfodAppBase.ActivitySupport.LengthLimitingWatcher;
import com.google.zxing.client.android.CaptureActivity;

@SuppressLint("Registered")
public class NewBluetoothConnectionViewActivity extends ConnectionBaseActivity {

    String deviceAddress2;
    EditText passwordText;
    EditText connectionNameText;
    EditText timeoutText;
    private Toast toast;
    String deviceName2;
    private String savedText = "";
    private TextView addressLabel;
    private TextView passwordLabel;
    private String placeholderText = "";
    private int unusedCount = 0;
    String devicePassword = "";
    /**
     * Stays -1 until onCreate reads the row id from the intent.
     */
    long deviceRowId = -1;

    @SuppressLint("ShowToast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single toast is reused, so a repeated message replaces its text instead of queuing
        // another toast; it appears at top centre.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

        setConnectionLayout(LayoutIds.new_bluetooth_connection_layout);

        final Intent intent = super.getIntent();
        // The launching intent must carry an extras bundle.
        deviceRowId = intent.getExtras().getLong("au.com.ralmefen.pfodAppBase.device_row_id");
        deviceAddress2 = intent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_address");
        deviceAddress = deviceAddress2;
        deviceName2 = intent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_name");
        // Must be non-null, because it is trimmed below.
        devicePassword = intent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_password");
        deviceName = deviceName2;
        // Extras hold milliseconds and the field shows whole seconds, e.g. 30500 becomes 30.
        deviceTimeout = intent.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_timeout") / 1000;
        // When the extras are absent, debug logging defaults to off and raw-data logging to on.
        debugLoggingBox.setChecked(intent.getExtras().getBoolean("au.com.ralmefen.pfodAppBase.device_log_debug", false));
        rawDataLoggingBox.setChecked(intent.getExtras().getBoolean("au.com.ralmefen.pfodAppBase.device_log_rawdata", true));

        readSoundSelection(intent);

        connectionNameText = (EditText) findViewById(ViewIds.new_connection_name_text);
        hideCursor(connectionNameText);

        addressLabel = (TextView) findViewById(ViewIds.bluetooth_address);
        passwordLabel = (TextView) findViewById(ViewIds.new_password_label);
        passwordText = (EditText) findViewById(ViewIds.new_password_text);
        hideCursor(passwordText);
        timeoutText = (EditText) findViewById(ViewIds.new_connection_timeout_text);
        hideCursor(timeoutText);

        CaptureActivity.a = "Place QR code inside the viewfinder rectangle to scan it.";
        Button scanButton = (Button) findViewById(ViewIds.scan_button);
        scanButton.setOnClickListener(new BluetoothScanButtonListener(this));

        passwordText.setOnKeyListener(new BluetoothPasswordKeyListener(this));
        // The placeholder marks an existing password, but the field is cleared again below when it
        // is hidden.
        if (devicePassword.trim().length() > 0) {
            passwordText.setText("*hidden*");
        }
        passwordText.addTextChangedListener(new LengthLimitingWatcher(passwordText));

        addressLabel.setText(deviceAddress2);
        connectionNameText.setText(deviceName2);
        timeoutText.setText(deviceTimeout + "");

        // The password field, its label and the scan button are hidden, so the scan path is not
        // reachable from this screen.
        passwordText.setText("");
        passwordText.setVisibility(View.GONE);
        passwordLabel.setVisibility(View.GONE);
        scanButton.setVisibility(View.GONE);

        ImageButton saveButton = (ImageButton) findViewById(ViewIds.ButtonSave);
        saveButton.setOnClickListener(new BluetoothSaveClickListener(this));
    }

    /**
     * The request code must match the case handled in onActivityResult.
     */
    final void startQrScan() {
        // now switch to the bar code scanner

        Intent scanIntent = new Intent(this, CaptureActivity.class);

        startActivityForResult(scanIntent, 49374);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 49374:
                // A null payload means nothing usable was scanned, so only the toast is shown and
                // the field is left unchanged.
                String scanNumber = TextFilter.extractQrPayload(com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent));
                if (scanNumber == null) {
                    toast.setText("Password not scanned.");
                    toast.show();
                } else {
                    passwordText.setText(scanNumber);
                }
                return;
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
     * Returning true makes the inflated delete-connection menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.deleteconnection_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
