package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import au.com.ralmefen.pfodAppBase.comms.DeviceConnection;
import au.com.ralmefen.pfodAppBase.comms.PfodServiceHandler;

import java.io.IOException;
import java.util.UUID;

public class BluetoothClassicService extends DeviceConnection {
  
  /**
   * The standard Bluetooth Serial Port Profile UUID.
   */
  static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
  private BluetoothSocket socket;
  
  volatile boolean closing2 = false;

 	// Local Bluetooth adapter
 	final BluetoothAdapter bluetoothAdapter;
 	
 	// Member variable to keep track of our ConnectThread
  protected ConnectThread connectThread;

  
  public BluetoothClassicService(Context context, Handler handler, PfodServiceHandler messageHandler , ConnectionController hostview) {
      super(context, handler, messageHandler, hostview);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
			
  
	@Override
	public void onReady() {
		// Closes the connected socket. socket is cleared even if close throws.
		try {
	  		if (socket != null) {
	  			socket.close();
	  		}
  		} catch (IOException ioe) {
  			Log.e(getClassName(),"close() of connect socket failed "+ioe.getMessage());
  			return;
  		} finally {
  			socket = null;
  		}
	}
	
	/**
	 * Start connecting to the device with the given address
	 * @param deviceName address of the device
	 */
	@Override
	synchronized public  void handleText(String deviceName) {
		BluetoothAdapter bluetoothAdapter = connectionModel.getBluetoothAdapter();
		if (bluetoothAdapter != null) {      
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceName);
			if (device != null) {
				// A connect still in progress is cancelled so only one ConnectThread runs.
				if (connectionModel.getConnectionState() == ConnectionState.STATE_CONNECTING && connectThread != null) {
					connectThread.cancel();
					connectThread = null;
				}
				// An existing connection is shut down before a new connect starts.
				if (msgSender != null) {
					msgSender.shutdown();
					msgSender = null;
				}
				// start connecting
				setConnectionState(ConnectionState.STATE_CONNECTING);
				connectThread = new ConnectThread(this, device);
				connectThread.start();
			}  
		}
	}
	
	

  /**
   * Start the ConnectedThread to begin managing a Bluetooth connection
   * @param socket  The BluetoothSocket on which the connection was made
   * @param device  The BluetoothDevice that has been connected
   */
  public synchronized void onSocketConnected(BluetoothSocket socket, BluetoothDevice device) {

    // Kept so that onReady can close it later.
    this.socket = socket;
    // Cancel the thread that completed the connection
    if (connectThread != null) {
      connectThread.cancel();
      connectThread = null;
    }
    // Cancel any thread currently running a connection
    if (msgSender != null) {
    	msgSender.shutdown();
    	msgSender = null;
    }

    // Start the thread to manage the connection and perform transmissions
    msgSender = new ConnectedThread(socket, this, false);
    msgSender.start();
    // Send the name of the connected device back to the UI Activity
    Message msg = uiHandler.obtainMessage(au.com.ralmefen.pfodAppBase.comms.MessageType.MESSAGE_DEVICE_NAME.ordinal());
    Bundle bundle = new Bundle();
    // The bundle is sent empty.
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
      // Also cancels a connect still in progress, in addition to what the base class stops.
      super.disconnect();

    if (connectThread != null) {
      connectThread.cancel();
      connectThread = null;
    }
  }
  
}
