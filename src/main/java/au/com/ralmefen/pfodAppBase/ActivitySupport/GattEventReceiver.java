package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Routes GATT broadcast actions to the owning service. Connected and services-discovered events do
 * nothing.
 */
class GattEventReceiver extends BroadcastReceiver {
  final GattConnectionService owner;
  
  GattEventReceiver(GattConnectionService owner) {
  	this.owner = owner;
  }
  
	// Handles various events fired by the Service.
	// ACTION_GATT_CONNECTED: connected to a GATT server.
	// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	// ACTION_DATA_AVAILABLE: received data from the device.
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_CONNECTED".equals(action)) {
			// ignore
		} else if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_DISCONNECTED".equals(action)) {
			// A disconnect is reported as a lost connection.
			owner.setConnectionState(ConnectionState.STATE_CONNECTION_LOST);
		} else if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_SERVICES_DISCOVERED"
				.equals(action)) {
			// ignore
		} else if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_DISCONNECTION_FAILED".equals(action)) {
			// A failed disconnection is reported as a failed connection.
			owner.onConnectionFailed();
		} else if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_DESCRIPTOR_WRITTEN_TRUE".equals(action)) {
			// notification has been enabled
			BleDevice gattDevice = owner.connectionHandler.getDevice();
			// The ConnectedThread starts here, not on ACTION_GATT_CONNECTED.
			owner.startConnected(gattDevice);
		} else if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_DATA_AVAILABLE".equals(action)) {
			// Either extra may be missing. handleGattData replaces a null value before using it.
			byte[] data = intent
					.getByteArrayExtra("au.com.ralmefen.pfodAppBase.ActivitySupport.CHARACTERISTIC_READ_DATA");
			String uuidStr = intent
					.getStringExtra("au.com.ralmefen.pfodAppBase.ActivitySupport.CHARACTERISTIC_READ_UUID_STR");
			owner.handleGattData(data, uuidStr);
		} // end else if DATA_AVAILABLE
	}
};
