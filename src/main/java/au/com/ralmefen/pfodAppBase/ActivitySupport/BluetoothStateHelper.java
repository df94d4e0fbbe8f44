/*
 * Keeps one GATT connection and its state under one shared lock. connect closes any held
 * connection, resets the device and the queue, and opens a new GATT whose GattCallback is bound to
 * this helper; the package-private setters and broadcastUpdate are left for other code in the
 * package to call. Outgoing bytes wait in a queue of chunks, and sendPending writes the head chunk
 * only while connected and while the device's UART params name a tx characteristic.
 * findConnectionParams picks those params from the discovered services, and setServiceFound then
 * enables rx notifications through the client configuration descriptor.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds the BLE GATT connection to one device: connects, turns on notifications from the rx
 * characteristic, writes to the tx characteristic in 20-byte chunks as each write completes, and
 * broadcasts the GATT events with Context.sendBroadcast to the registered receivers.
 */
public class BluetoothStateHelper {

  /** Told when a connection attempt fails. */
  public interface ConnectionListener {
    void onConnectionResult(boolean connected);
  }

  static final String CHARACTERISTIC_READ_DATA = "au.com.ralmefen.pfodAppBase.ActivitySupport.CHARACTERISTIC_READ_DATA";
  static final String CHARACTERISTIC_READ_UUID_STR = "au.com.ralmefen.pfodAppBase.ActivitySupport.CHARACTERISTIC_READ_UUID_STR";
  private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  /**
   * The last chunk of a write carries the remainder: 45 bytes are queued as 20, 20 and 5.
   */
  private static final int CHUNK = 20;

  private final Context context;
  /**
   * getLock hands out this monitor so other code can synchronise on the one that guards the queue,
   * the state and the swapping of the GATT.
   */
  private final Object lock = new Object();
  private final List<byte[]> pending = new ArrayList<byte[]>();
  /**
   * Never null after connect, which stores BleDevice.NONE in place of a null argument.
   */
  private BleDevice device = BleDevice.NONE;
  /**
   * 0 means no connection; otherwise a BluetoothGatt STATE_ value, set here for connecting and
   * disconnecting and by setState for the rest.
   */
  private int state = 0;
  private boolean connected = false;
  private boolean disconnected = true;
  private boolean serviceFound = false;
  private int pendingCloseCount = 0;

  BluetoothGatt bluetoothGatt;
  volatile boolean descriptorWriting = false;
  /** True from a characteristic write's start until its onCharacteristicWrite. */
  boolean writing = false;
  /**
   * The default listener acts only on failure, by broadcasting that action; a true result does
   * nothing.
   */
  ConnectionListener connectionListener = new ConnectionListener() {
    @Override
    public void onConnectionResult(boolean ok) {
      if (!ok) {
        broadcastUpdate("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_DISCONNECTION_FAILED");
      }
    }
  };

  public BluetoothStateHelper(Context context) {
    this.context = context;
  }

  public Object getLock() {
    return lock;
  }

  public boolean isBluetoothEnabled() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    return (adapter != null) && adapter.isEnabled();
  }

  public int getPendingCloseCount() {
    synchronized (lock) {
      return pendingCloseCount;
    }
  }

  public BluetoothGatt getConnection() {
    return bluetoothGatt;
  }

  /** Closes the given GATT connection, if it is the one held. */
  public void release(BluetoothGatt gatt) {
    if ((gatt != null) && (gatt == bluetoothGatt)) {
      closeConnection();
    }
  }

  /** Makes the device current and connects to it to discover its services. */
  public void select(BleDevice bleDevice) {
    connect(bleDevice);
  }

  public BleDevice getDevice() {
    return device;
  }

  public BleDevice getCurrentDevice() {
    return device;
  }

  public void updateDevice(BleDevice bleDevice) {
    device = bleDevice;
  }

  public void connect(BleDevice bleDevice) {
    synchronized (lock) {
      // Closing first also clears the queue and the flags, so at most one GATT is held at a time.
      if (bluetoothGatt != null) {
        closeConnection();
      }
      device = (bleDevice == null) ? BleDevice.NONE : bleDevice;
      serviceFound = false;
      pending.clear();
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      // A null device, a blank address or no adapter reports failure and returns with no GATT,
      // leaving the device as NONE or as the one given.
      if ((bleDevice == null) || bleDevice.getAddress().isEmpty() || (adapter == null)) {
        connectionListener.onConnectionResult(false);
        return;
      }
      // Set before connectGatt so that callback events arriving during the call already see
      // CONNECTING.
      state = BluetoothGatt.STATE_CONNECTING;
      disconnected = false;
      bluetoothGatt = adapter.getRemoteDevice(bleDevice.getAddress())
          .connectGatt(context, false, new GattCallback(this));
    }
  }

  public void disconnect(BleDevice bleDevice) {
    synchronized (lock) {
      // A null argument disconnects whatever is held; otherwise only the current device. The GATT
      // object stays held until closeConnection.
      if ((bluetoothGatt != null) && ((bleDevice == null) || bleDevice.equals(device))) {
        state = BluetoothGatt.STATE_DISCONNECTING;
        bluetoothGatt.disconnect();
      }
    }
  }

  public void cancel() {
    closeConnection();
  }

  void closeConnection() {
    synchronized (lock) {
      if (bluetoothGatt != null) {
        pendingCloseCount++;
        bluetoothGatt.close();
        bluetoothGatt = null;
        pendingCloseCount--;
      }
      // Runs even when no GATT is held, so this also resets the queue and the flags.
      pending.clear();
      state = 0;
      connected = false;
      writing = false;
    }
  }

  /** Queues the bytes for the tx characteristic and sends at once if nothing is queued or in flight. */
  public void write(byte[] data) {
    synchronized (lock) {
      for (int i = 0; i < data.length; i += CHUNK) {
        byte[] chunk = new byte[Math.min(CHUNK, data.length - i)];
        System.arraycopy(data, i, chunk, 0, chunk.length);
        pending.add(chunk);
      }
      // The queue holds exactly this call's chunks only if it was empty before, so a send starts
      // only then; later bytes wait behind earlier ones. Example: 45 bytes into an empty queue
      // give 3 == (45 + 19) / 20. Empty data gives 0 == 0, and sendPending returns at once on the
      // empty queue.
      if (!writing && (pending.size() == ((data.length + CHUNK - 1) / CHUNK))) {
        sendPending();
      }
    }
  }

  void sendPending() {
    synchronized (lock) {
      BleUartConnectionParams params = device.getConnectionParams();
      // When not connected, or with no tx characteristic, the chunks stay queued for a later call.
      if (pending.isEmpty() || (bluetoothGatt == null) || (params == null)
          || (state != BluetoothGatt.STATE_CONNECTED) || (params.getTxCharacteristic() == null)) {
        return;
      }
      BluetoothGattCharacteristic tx = params.getTxCharacteristic();
      tx.setValue(pending.remove(0));
      // Set first, as onCharacteristicWrite may come before writeCharacteristic returns.
      writing = true;
      // One chunk per call; a refused write clears the flag so that a later write() can start
      // sending again.
      if (!bluetoothGatt.writeCharacteristic(tx)) {
        writing = false;
      }
    }
  }

  List<BluetoothGattService> getGattServices() {
    // Read once into a local so that a close on another thread can't null it between the check and
    // the use; with no connection the list is empty.
    BluetoothGatt gatt = bluetoothGatt;
    return (gatt == null) ? new ArrayList<BluetoothGattService>() : gatt.getServices();
  }

  /** Sets the device's UART params from the first known service it offers, or clears them. */
  static void findConnectionParams(List<BluetoothGattService> services, BleDevice device) {
    // Cleared first, so a device that offers no accepted service ends with null params.
    device.setConnectionParams(null);
    for (BluetoothGattService service : services) {
      BleUartConnectionParams params = BleServiceLookup.findDevice(BleUuids.serviceUuidString(service));
      // A service is taken only if setService returns true; otherwise the search goes on to the
      // next service.
      if ((params != null) && params.setService(service)) {
        device.setConnectionParams(params);
        return;
      }
    }
  }

  /** Once the UART service is found, turns on notifications from its rx characteristic. */
  void setServiceFound(boolean found) {
    serviceFound = found;
    BluetoothGatt gatt = bluetoothGatt;
    if (!found || (gatt == null)) {
      return;
    }
    BluetoothGattCharacteristic rx = device.getConnectionParams().getRxCharacteristic();
    gatt.setCharacteristicNotification(rx, true);
    BluetoothGattDescriptor descriptor = rx.getDescriptor(CLIENT_CONFIG);
    if (descriptor != null) {
      descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      // Set before the write is issued, so the flag is already true when any completion arrives.
      descriptorWriting = true;
      gatt.writeDescriptor(descriptor);
    }
  }

  void setConnected(boolean connected) {
    this.connected = connected;
  }

  void setDisconnected(boolean disconnected) {
    this.disconnected = disconnected;
    // Disconnected implies not connected, but setting connected does not clear disconnected.
    if (disconnected) {
      connected = false;
    }
  }

  int getState() {
    return state;
  }

  void setState(int state) {
    this.state = state;
  }

  void broadcastUpdate(String action) {
    context.sendBroadcast(new Intent(action));
  }

  void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
    Intent intent = new Intent(action);
    // Receivers read the value bytes and the characteristic's UUID string under these two keys.
    intent.putExtra(CHARACTERISTIC_READ_DATA, characteristic.getValue());
    intent.putExtra(CHARACTERISTIC_READ_UUID_STR, BleUuids.characteristicUuidString(characteristic));
    context.sendBroadcast(intent);
  }
}
