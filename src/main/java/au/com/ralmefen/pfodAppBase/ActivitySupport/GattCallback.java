/*
 * Receives BLE GATT events and forwards them to the BluetoothStateHelper owner as state changes
 * and broadcast action strings. A successful connection starts service discovery, discovery fills
 * in the device's connection parameters, and a successful descriptor write moves the owner from
 * connecting to connected and flushes queued data. A failed write, read, discovery or descriptor
 * write closes the connection and reports false to the owner's connection listener.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

class GattCallback extends BluetoothGattCallback {
	private final BluetoothStateHelper owner;

	GattCallback(BluetoothStateHelper owner) {
		this.owner = owner;
	}

	@Override
	public synchronized void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			// A connected state with a failure status only marks the owner not connected; no
			// broadcast or discovery follows.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				owner.setConnected(false);
			} else {
				owner.setConnected(true);
				owner.broadcastUpdate("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_CONNECTED"); // call before discoverServices
				BluetoothGatt bluetoothGatt = owner.bluetoothGatt;
				if (bluetoothGatt != null) {
					bluetoothGatt.discoverServices();
				}
				// else nowhere to discover services
			}
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			// The owner state is reset to 0 before the disconnected flag and broadcast, so
			// listeners see the reset state.
			owner.setState(0);
			owner.setDisconnected(true);
			owner.broadcastUpdate("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_DISCONNECTED");
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			// Under the lock, so a write() meanwhile sees either this write in flight or the next.
			synchronized (owner.getLock()) {
				owner.writing = false;
				// send any pending data
				owner.sendPending();
			}
		} else {
			owner.closeConnection();
			owner.connectionListener.onConnectionResult(false);
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			BleDevice device = owner.getDevice();
			// After findConnectionParams runs, serviceFound is set only if the device now has
			// parameters; the services-discovered broadcast goes out either way.
			BluetoothStateHelper.findConnectionParams(owner.getGattServices(), device);
			if (device.getConnectionParams() != null) {
				owner.setServiceFound(true);
			}
			owner.broadcastUpdate("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_SERVICES_DISCOVERED");
		} else {
			owner.closeConnection();
			owner.connectionListener.onConnectionResult(false);
		}
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			owner.descriptorWriting = false;
			// A successful write completes the connection only while connecting and finishes the
			// close while disconnecting; in any other state it only clears descriptorWriting.
			if (owner.getState() == BluetoothGatt.STATE_CONNECTING) {
				owner.setState(BluetoothGatt.STATE_CONNECTED);
				// send any pending data
				owner.sendPending();
				owner.broadcastUpdate("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_DESCRIPTOR_WRITTEN_TRUE");
			} else if (owner.getState() == BluetoothGatt.STATE_DISCONNECTING) {
				owner.closeConnection();
			}
		} else {
			owner.descriptorWriting = false;
			owner.closeConnection();
			owner.connectionListener.onConnectionResult(false);
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			// Reads and notifications both deliver data through the same data-available broadcast,
			// with the characteristic attached.
			owner.broadcastUpdate("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_DATA_AVAILABLE", characteristic);
		} else {
			owner.closeConnection();
			owner.connectionListener.onConnectionResult(false);
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		// for notify or indicate data arrives here when setCharacteristicNotification has been set
		owner.broadcastUpdate("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_DATA_AVAILABLE", characteristic);
	}
}
