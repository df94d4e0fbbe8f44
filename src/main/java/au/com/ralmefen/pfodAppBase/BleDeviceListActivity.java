/*
 * Scans for Bluetooth LE devices and lists each newly seen one, leaving out addresses that the
 * launching Intent marks as already known. onResume either binds pfodAppStateService or, if
 * already bound, calls startListing. startListing resets the list, registers for GATT broadcasts
 * and starts a scan; startScan also schedules a TimeoutTask 10 seconds ahead. Starting and
 * stopping the scan and changing the timer all happen under the lock from bluetoothState. List
 * changes made off the UI thread reach it through Runnables posted to the main looper. Pausing or
 * backing out stops the scan and releases bluetoothState's connection; pausing also unregisters
 * the receiver and unbinds the service.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.BleDevice;
import au.com.ralmefen.pfodAppBase.ActivitySupport.BluetoothStateHelper;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.VoidCallback;
import au.com.ralmefen.pfodAppBase.ActivitySupport.TimeoutTask;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ToastPosition;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Lists the BLE devices found by scanning.
 */
@SuppressLint("Registered")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleDeviceListActivity extends Activity implements VoidCallback {

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set to true by finishAndClose; volatile so that other threads see the change.
     */
    private volatile boolean finishing = false;

    /**
     * True only between startScan's call to startLeScan and the next stopScanning; both read and
     * write it under bluetoothState's lock.
     */
    private boolean scanning = false;
    /**
     * BleDevice entries already put in the adapter, kept so that repeat scan results are dropped;
     * startListing replaces it with a fresh list.
     */
    private ArrayList foundDevices; // newly discovered devices
    /**
     * Device address strings that are never added to the list; addDevice checks each scanned
     * address against it.
     */
    private ArrayList knownDevices = new ArrayList<String>(); // reinitialized in startListing with values from Intent

    /**
     * Unknown ble device Name
     */
    private String unknownDeviceName;

    ArrayAdapter deviceAdapter;
    private ListView deviceListView;
    TextView titleView;

    private String cachedClassName;

    /**
     * Computes the simple class name on the first call and returns the cached value after that.
     */
    public String getClassTag() {
        if (cachedClassName == null) {
            cachedClassName = getClass().getSimpleName();
        }
        return cachedClassName;
    }

    boolean bound = false; // set true when bound to the pfodServiceState Bound Service

    /**
     * Null until the service connection supplies it, and null again after unbindStateService;
     * access goes through the synchronized setter and getter.
     */
    private volatile pfodAppStateService stateService = null;

    synchronized void setStateService(pfodAppStateService stateService) {
        this.stateService = stateService;
    }

    protected synchronized pfodAppStateService getStateService() {
        return stateService;
    }

    /**
     * Returns the service's current session, or null while no service is held.
     */
    protected ConnectionController getConnection() {
        pfodAppStateService state = getStateService();
        if (state == null) return null;
        return state.getCurrentSession();
    }

    // periodic scanning
    private Timer scanTimer;
    private TimeoutTask scanTimeoutTask;

    // checks that bluetooth is enabled and provides the scan lock
    BluetoothStateHelper bluetoothState;

    /**
     * Lets onPause unregister only after startListing has registered; it is cleared even if
     * unregistering throws.
     */
    private volatile boolean receiverRegistered = false;

    private ServiceConnection serviceConnection = new ServiceConnectionListener(this);

    final void postStatusMessage(final String msg, final String connState) {
        // can only update UI thread from UI thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The runnable is built from this activity and connState and runs on the main looper
        // through a new Handler made on each call.
        Runnable sendToDisplay = new SetResultRunnable(this, connState);
        mainHandler.post(sendToDisplay);
    }

    /**
     * The BroadcastReceiver that listens for gatt events
     */
    private final BroadcastReceiver bleReceiver = new GattEventReceiver(this);

    // Create LeScanCallback object andlistener for returned devices
    private BluetoothAdapter.LeScanCallback leScanCallback =
            new BleScanCallback(this);

    /**
     * The on-click listener for all devices in the ListViews
     */
    private AdapterView.OnItemClickListener itemClickListener = new DeviceItemClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup the window
        setContentView(LayoutIds.device_list);

        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);

        // This adapter is not attached to the list view here; startListing creates a fresh one and
        // attaches it.
        deviceAdapter = new ArrayAdapter<BleDevice>(this, LayoutIds.device_name);
        deviceListView = (ListView) findViewById(ViewIds.paired_devices);
        deviceListView.setOnItemClickListener(itemClickListener);

        // Get the local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        unknownDeviceName = getResources().getText(StringResourceIds.unknown_ble_device).toString();
        // The localized name goes into the static BleDevice.UNKNOWN_DEVICE_NAME, so it is shared
        // by every BleDevice.
        BleDevice.UNKNOWN_DEVICE_NAME = unknownDeviceName;
        foundDevices = new ArrayList();

        titleView = (TextView) findViewById(ViewIds.title_paired_devices);
        titleView.setText(getResources().getText(StringResourceIds.title_ble_devices_scanning));
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false when the address is in knownDevices, or when foundDevices already contains an
     * equal BleDevice (ArrayList.contains, so BleDevice.equals decides). Otherwise the device goes
     * into both foundDevices and the adapter and the method returns true.
     */
    boolean addDevice(BluetoothDevice device){
        String deviceAddr = device.getAddress();
        // already showing as enabled device
        if (knownDevices.contains(deviceAddr)) {
            return false; // don't add
        } else {
            BleDevice bleDevice = new BleDevice(device);
            // are we already displaying this device?
            if (foundDevices.contains(bleDevice)) {
                // already showing
                return false; //already there
            } else { // new device
                foundDevices.add(bleDevice);
            }

            String name = device.getName();
            if (name == null || name.length() <= 0) {
                name = unknownDeviceName;
            }
            deviceAdapter.add(bleDevice);
            return true;
        }
    }


    /**
     * When not yet bound, only the bind is requested here; startListing runs from this method only
     * if bound is already true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!bound) {
            bindStateService();
            // see below for startListing or see bindStateService
        } else {
            startListing();
        }
    }

    protected final void bindStateService() {
        Intent intent = new Intent(this, pfodAppStateService.class);
        // With flags 0 rather than BIND_AUTO_CREATE, the bind does not create the service itself.
        bindService(intent, serviceConnection, 0);
    }

    protected final void unbindStateService() {
        // The service reference is cleared before unbinding, so getStateService and getConnection
        // return null from here on.
        setStateService(null);
        if (bound) {
            try {
                unbindService(serviceConnection);
            } catch (Throwable e) {
                // service was not bound
            } finally {
                // bound ends up false even when unbindService throws, so a later onResume binds
                // again.
                bound = false;
            }
        }
    }


    /**
     * Starts a fresh listing pass and always returns true. It needs bluetoothState to be set
     * before it is called, because it calls isBluetoothEnabled on it.
     */
    final boolean startListing(){
        // A new list and a new adapter mean devices from an earlier pass do not stay on screen
        // after a resume.
        foundDevices = new ArrayList();

        deviceAdapter = new ArrayAdapter<BleDevice>(this, LayoutIds.device_name);
        deviceListView.setAdapter(deviceAdapter);

        // Register for gatt broadcasts
        IntentFilter filterGatt = createGattFilter();
        registerReceiver(bleReceiver, filterGatt);
        // Set only after registerReceiver returns, so onPause attempts to unregister only a
        // receiver that was registered.
        receiverRegistered = true;

        // get known devices in case some have changed
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The Intent can supply a list of addresses under this key, and that list replaces the
            // known devices.
            knownDevices = b.getStringArrayList("au.com.ralmefen.pfodAppBase.knownBLEdevices");
        }
        // getStringArrayList returns null when the key is missing; an empty list keeps addDevice's
        // contains call from failing.
        if (knownDevices == null) {
            knownDevices = new ArrayList<String>();
        }

        if (!bluetoothState.isBluetoothEnabled()) {
            setTitle(getResources().getText(StringResourceIds.select_turn_on_bt));
            stopScanning();
        } else {
            setTitle(getResources().getText(StringResourceIds.select_ble_device));
            startScan();// start first scan
        }

        return true;
    }

    /**
     * Builds a filter with the four GATT broadcast actions that bleReceiver handles.
     */
    private static IntentFilter createGattFilter() {
        // **** Set up intent filter to detect when ble disconnects ****

        IntentFilter filter = new IntentFilter();
        filter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_CONNECTED");
        filter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_DISCONNECTED");
        filter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_DISCONNECTION_FAILED");
        return filter;
    }

    /**
     * Stop Bluetooth device discovery
     */
    @Override
    public void stopScanning() {
        // startScan calls this method while it holds the same lock; Java monitors are reentrant,
        // so that nested call does not block.
        synchronized (bluetoothState.getLock()) {
            cancelScanTimeout();
            if (scanning) {
                // stopLeScan is called only when a scan was actually started.
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
            scanning = false;
            // NoDevicesRunnable is posted to the UI thread whether or not a scan was running.
            NoDevicesRunnable noDevices = new NoDevicesRunnable(this);
            // can only update UI thread from UI thread
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(noDevices);
        }
    }

    /**
     * Any pending timeout is cancelled first, so an early return leaves no timeout scheduled. The
     * scan does not start without a state service or while a GATT close is pending; in the second
     * case a centered message is posted.
     */
    private void startScan() {
        synchronized (bluetoothState.getLock()) {
            cancelScanTimeout();
            boolean bleAvail = bluetoothState.isBluetoothEnabled();
            if (!bleAvail) {
                stopScanning();
                return;
            }
            pfodAppStateService state = getStateService();
            if (state == null) {
                return;
            }
            int gatStat = bluetoothState.getPendingCloseCount();
            if (gatStat != 0) {
                // there is a pending gatt close to do
                String msg = getApplication().getString(StringResourceIds.ble_waiting_for_close);

                state.postStateChange(msg, ToastPosition.CENTER);
                return;
            }

            // The flag, the title and the timeout are set before startLeScan, all under the lock.
            scanning = true;
            titleView.setText(getResources().getText(StringResourceIds.title_ble_devices_scanning));
            startScanTimeout();

            bluetoothAdapter.startLeScan(leScanCallback);

        }
    }

    /**
     * This activity is passed to the TimeoutTask as its VoidCallback, and the task runs 10000 ms
     * (10 s) after scheduling. Any earlier task is cancelled first.
     */
    private void startScanTimeout() {
        synchronized (bluetoothState.getLock()) {
            if (scanTimer == null) {
                scanTimer = new Timer();
            }
            if (scanTimeoutTask != null) {
                scanTimeoutTask.cancel();
                scanTimeoutTask = null;
            }
            scanTimeoutTask = new TimeoutTask(this);
            scanTimer.schedule(scanTimeoutTask, 10000L);
        }
    }

    /**
     * Timer.cancel discards every task scheduled on the timer and stops its thread. A cancelled
     * Timer cannot schedule again, so it is nulled, and startScanTimeout then creates a new one.
     */
    private void cancelScanTimeout() {
        synchronized (bluetoothState.getLock()) {
            if (scanTimer != null) {
                scanTimer.cancel();
                scanTimer = null;
            }

        }
    }

    /**
     * Posts a NotifyDataRunnable so that the adapter is updated on the UI thread.
     */
    final void refreshDeviceList() {
        NotifyDataRunnable notifyDeviceListAdapter = new NotifyDataRunnable(this);
        // can only update UI thread from UI thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(notifyDeviceListAdapter);
    }

    @Override
    public void onBackPressed() {
        // cancel scanning
        setResult(RESULT_CANCELED);
        // The scan is released before finishing, while bluetoothState is still reachable.
        releaseScan();
        finish();
    }

    @Override
    public void onPause() {
        // Order: stop the scan, unregister the receiver, then unbind the service; any exception
        // from unregistering is swallowed.
        releaseScan();
        try {
            if (receiverRegistered) {
                this.unregisterReceiver(bleReceiver);
            }
        } catch (Throwable e) {
            // receiver was not registered
        } finally {
            receiverRegistered = false;
        }
        unbindStateService();
        super.onPause();
    }

    /**
     * When there is a bluetoothState, stops the scan, then hands back the connection it holds.
     * Without one, for example before the state service has answered, no scan was started.
     */
    private void releaseScan() {
        if (bluetoothState != null) {
            // close scan stuff
            stopScanning();
            bluetoothState.release(bluetoothState.getConnection());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public void finishAndClose() {
        finish();
        pfodAppStateService state = getStateService();
        ConnectionController display = getConnection();
        // The flag is set only after finish() has been requested.
        finishing = true;
    }

    public void finishWithError() {
        // Result code 3 is set before finishing. After that, if both a service and a session
        // exist, the session's service is stopped and closed.
        setResult(3);
        finishAndClose();
        pfodAppStateService state = getStateService();
        if (state != null) {
            ConnectionController display = getConnection();
            if (display != null) {
                display.stopServiceAndClose();
            }
        }
    }



}
