package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

/** Lists the paired device names passed in the incoming Intent. */
@SuppressLint("Registered")

public class DeviceListActivity extends Activity {
    /** Keep track of the bluetooth adapter to make sure we cancel discovery */
    private BluetoothAdapter bluetoothAdapter;
    /** String array adapter for any paired devices found */
    private ArrayAdapter devicesAdapter;

    /** The on-click listener for all devices in the ListViews */
    private OnItemClickListener itemClickListener = new DeviceListItemClickListener(DeviceListActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup the window
        setContentView(LayoutIds.device_list);
        Resources res = getResources();
        String appNameText = res.getText(StringResourceIds.app_display_name).toString();
        Intent inIntent = getIntent(); // get the incoming Intent
        // Cancelled is the result unless a device is chosen.
        setResult(Activity.RESULT_CANCELED);

        // Initialize the array adapter for the paired devices
        devicesAdapter = new ArrayAdapter(this, LayoutIds.device_name);

        // Find and set up the device list
        ListView deviceListView = (ListView) findViewById(ViewIds.paired_devices);
        deviceListView.setAdapter(devicesAdapter);
        deviceListView.setOnItemClickListener(itemClickListener);

        // Get the local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Get the paired device names passed by the caller
        Bundle extras = inIntent.getExtras();
        // The names come from the caller's extras, not from a Bluetooth query. The caller must
        // supply this key.
        ArrayList<String> pairedDevices = extras.getStringArrayList("au.com.ralmefen.pfodAppBase.pairedDevices");

        // If there are paired devices, add each one to the ArrayAdapter
        Iterator<String> itr = pairedDevices.iterator();
        // The title is shown only when there are real devices. Otherwise a single "none paired"
        // text entry is listed instead.
        if (pairedDevices.size() > 0) {
            findViewById(ViewIds.title_paired_devices).setVisibility(View.VISIBLE);
            while (itr.hasNext()) {
                devicesAdapter.add(itr.next());
            }
        } else {
            String noDevices = res.getText(StringResourceIds.none_paired).toString();
            devicesAdapter.add(noDevices);
        }
    }

    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        cancelDiscovery();
        finish();
    }

    /**
     * Stop all Bluetooth device discovery
     */
    private void cancelDiscovery() {
        // Make sure we're not doing discovery anymore
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
            // Cleared so that back press and onDestroy together cancel discovery only once.
            bluetoothAdapter = null;
        }
    }

    @Override
    protected void onDestroy() {
        cancelDiscovery();
        super.onDestroy();
    }

}
