/*
 * Connects to a Bluetooth LE device through the BluetoothStateHelper supplied by the host view,
 * and turns that helper's broadcast events into connection state. handleText resolves the address,
 * asks the helper to connect and sets the state to CONNECTING. GattEventReceiver is registered in
 * the constructor and calls startConnected when notifications are enabled. startConnected then
 * starts a ConnectedThread and reports CONNECTED. Incoming characteristic bytes are queued in
 * receivedData for GattInputStream, and writes go through GattOutputStream to the helper. onReady
 * disconnects the device and unregisters the receiver.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import au.com.ralmefen.pfodAppBase.TextFilter;
import au.com.ralmefen.pfodAppBase.comms.DeviceConnection;
import au.com.ralmefen.pfodAppBase.comms.PfodServiceHandler;

import java.util.LinkedList;
import java.util.List;

public class GattConnectionService extends DeviceConnection {

	private BleDevice gattDevice;

  private volatile boolean receiverRegistered = false;
  private volatile boolean connected = false;  
	private final BroadcastReceiver gattEventReceiver = new GattEventReceiver(this);	
	private final BroadcastReceiver gattDataReceiver = new GattEventReceiver(this);
	
	/**
	 * Shared queue of byte arrays. handleGattData appends and notifies under this list's monitor,
	 * and GattInputStream.read waits on it and removes from the head, so both sides must lock this
	 * same object.
	 */
	List receivedData = new LinkedList();
	
	public StreamCallback input = new GattInputStream(this);
	

	ProtocolHandler output = new GattOutputStream(this);
	
	private final BluetoothAdapter bluetoothAdapter;
  final BluetoothStateHelper connectionHandler;
  
  public GattConnectionService(Context context, Handler handler, PfodServiceHandler messageHandler , ConnectionController hostView) {  
      super(context,  handler, messageHandler, hostView);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    // Registering here lets broadcasts for this connection arrive from construction onward;
	    // connected records the registration so onReady unregisters it at most once.
	    getContext().registerReceiver(gattEventReceiver, gattIntentFilter());
	    connected = true;
      this.connectionHandler = hostView.getBluetoothStateHelper();      
  }

	private static IntentFilter gattIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_CONNECTED");
		intentFilter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_DISCONNECTION_FAILED");
		intentFilter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_DESCRIPTOR_WRITTEN_TRUE");
		intentFilter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

  public StreamCallback advanceSequence() {
    return input;
  }	  
    
  /**
   * Output to the GATT device
   */
	public ProtocolHandler getOutput() {
		return output;
	}

  // queues data read from the rx characteristic of the current device
  void handleGattData(byte[] data, String uuidStr) {
    // A null UUID is replaced so the equals call below always has a non-null receiver.
    if (uuidStr == null) {
      uuidStr = "null uuidStr";
    }
    // Null data becomes an empty array; empty entries are queued, but GattInputStream skips
    // zero-length buffers.
    if (data == null) {
      data = new byte[0];
    }      
    // Uses the helper's current device, not the gattDevice field; nothing is queued while it is
    // null.
    BleDevice gattDevice = connectionHandler.getDevice();
    if (gattDevice != null) {
      TextFilter.decodeUtf8(data, data.length);
      // Only data from the connection params' rx characteristic is queued; other characteristics
      // are dropped.
      if (gattDevice.getConnectionParams() != null && uuidStr.equals(gattDevice.getConnectionParams().getRxUuid())) {
        // The queue holds its own copy of the received bytes.
        byte[] ddata2 = new byte[data.length];
        System.arraycopy(data, 0, ddata2, 0, data.length);
        synchronized (receivedData) {
          receivedData.add(ddata2); 
          // Wakes any read blocked in wait on this list.
          receivedData.notifyAll();
        }
      } // end characteristic of interest
    } // end device non-null

  }
    

	@Override
	public void onReady() {
		// The device is disconnected before the receiver is unregistered.
		if (connectionHandler != null) {
			connectionHandler.disconnect(connectionHandler.getDevice());
		}
		try {
	  		if (connected) {
	  			getContext().unregisterReceiver(gattEventReceiver);
	  		}
  		} catch (Throwable t) {    	
  			// A failure to unregister is swallowed; finally still clears connected, so a second
  			// onReady skips unregistering.
  			return;
  		} finally {
  			connected = false;
  		}
	}
	
	/**
	 * Start connecting to the device with the given address
	 * @param deviceName address of the device
	 */
	@Override
	synchronized public void handleText(String deviceName) {
		BluetoothAdapter bluetoothAdapter = connectionModel.getBluetoothAdapter();
		if (bluetoothAdapter != null) {      
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceName);
			if (device != null) {
        // Each call replaces the tracked device with a new wrapper for this address.
        gattDevice = new BleDevice(device);
				// Any existing sender is shut down first, so one ConnectedThread at most handles a
				// connection.
				if (msgSender != null) {
					msgSender.shutdown();
					msgSender = null;
				}
				connectionHandler.connect(gattDevice);
				// CONNECTING is set only after the connect request; CONNECTED comes later from
				// startConnected.
				setConnectionState(ConnectionState.STATE_CONNECTING);
			}
		}
	}
	    					
  /**
   * Called by GattEventReceiver once the descriptor write is confirmed; the MESSAGE_DEVICE_NAME
   * message carries an empty bundle, and CONNECTED is set only after the sender is running.
   */
  public synchronized void startConnected(BleDevice gattDevice) {
    
    // Start the thread to manage the connection and perform transmissions
    msgSender = new ConnectedThread(gattDevice, this, false);
    msgSender.start();
    // Send the name of the connected device back to the UI Activity
    Message msg = uiHandler.obtainMessage(au.com.ralmefen.pfodAppBase.comms.MessageType.MESSAGE_DEVICE_NAME.ordinal());
    Bundle bundle = new Bundle();
    msg.setData(bundle);
    uiHandler.sendMessage(msg);
    // set state to CONNECTED last
    setConnectionState(ConnectionState.STATE_CONNECTED);
  }

	
  /**
   * Stop all threads
   */
  @Override
  public synchronized void disconnect() {
    // Only the superclass teardown runs here; the device itself is disconnected in onReady.
    super.disconnect();
      
  }
  
}
