/*
 * Edit screen for an existing connection, built on ConnectionBaseActivity. onCreate loads the
 * connection's settings from the launching intent into fields and views, hides the password row
 * and scan button, and attaches the save, scan and password-key listeners. Those listeners read
 * the package-private fields back when saving. Replies from the QR scanner and the sound picker
 * both arrive in onActivityResult.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("Registered")
public class ConnectionEditActivity extends ConnectionBaseActivity {

    EditText connectionNameText;
    String deviceAddress4;
    EditText passwordText;
    private TextView passwordLabel;
    String deviceName5;
    private String pendingString = "";
    private int pendingInt = 0;
    String devicePassword = "";
    long deviceRowId = -1;
    EditText timeoutText;
    private TextView addressLabel;
    private Toast toast;
    private String pendingText = "";

    @SuppressLint("ShowToast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // used in onActivityResult
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

        // The layout comes first because the logging checkboxes are set from extras a few lines
        // below.
        setConnectionLayout(LayoutIds.new_ble_connection_layout);
        // get any extras passed in
        Intent intent = super.getIntent();
        deviceRowId = intent.getExtras().getLong("au.com.ralmefen.pfodAppBase.device_row_id");
        deviceAddress4 = intent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_address");
        // Copied into the inherited deviceAddress so that the base class's cache clearing and
        // delete use this address.
        deviceAddress = deviceAddress4;
        deviceName5 = intent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_name");
        devicePassword = intent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_password");
        deviceName = deviceName5;
        // The extra holds milliseconds and the field holds seconds, so 90000 becomes 90; integer
        // division drops any remainder.
        deviceTimeout = intent.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_timeout") / 1000;
        // When these extras are missing, debug logging defaults to off and raw-data logging
        // defaults to on.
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

        com.google.zxing.client.android.CaptureActivity.a = "Place QR code inside the viewfinder rectangle to scan it.";
        Button scanButton = (Button) findViewById(ViewIds.scan_button);
        scanButton.setOnClickListener(new ScanButtonListener(this));
        passwordText.setOnKeyListener(new PasswordKeyListener(this));
        // A stored password is shown as the "*hidden*" placeholder, which the save listener treats
        // as "keep devicePassword".
        if (devicePassword.trim().length() > 0) {
            passwordText.setText("*hidden*");
        }

        passwordText.addTextChangedListener(new au.com.ralmefen.pfodAppBase.ActivitySupport.LengthLimitingWatcher(passwordText));

        addressLabel.setText(deviceAddress4);
        connectionNameText.setText(deviceName5);
        timeoutText.setText("" + deviceTimeout);
        // This empties the field again and hides the password row and scan button, so the
        // placeholder set above is replaced by empty text.
        passwordText.setText("");
        passwordText.setVisibility(View.GONE);
        passwordLabel.setVisibility(View.GONE);
        scanButton.setVisibility(View.GONE);



        // get the buttons and add the onClick method
        ImageButton SaveButton = (ImageButton) findViewById(ViewIds.ButtonSave);
        SaveButton.setOnClickListener(new SaveConnectionClickListener(this));

    }

    // starts the QR code scanner, the result arrives in onActivityResult
    final void startQrScan() {
        Intent intent = new Intent(this, com.google.zxing.client.android.CaptureActivity.class);
        // onActivityResult tests for this same request code to recognise the scanner's reply.
        startActivityForResult(intent, 49374);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // super runs first so that request 18 from the sound picker is still handled by the base
        // class.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 49374) {
            // from barcode scanner
            String scanned = TextFilter.extractQrPayload(com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent));
            // If TextFilter.extractQrPayload gives null, the shared toast is shown. Otherwise the
            // scanned text goes straight into the password field.
            if (scanned == null) {
                toast.setText("Password not scanned.");
                toast.show();
            } else {
                passwordText.setText(scanned);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated items are handled by ConnectionBaseActivity.onOptionsItemSelected, which
        // this class does not change.
        inflater.inflate(MenuIds.deleteconnection_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
