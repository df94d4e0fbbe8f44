/*
 * Wraps a platform BluetoothDevice so devices can be compared, hashed and shown by hardware
 * address, with an optional custom name and the UART connection parameters found for it. The
 * null-device instance NONE stands for "no device", and address, hash, equality and text all
 * handle it without touching the device.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
	
	/**
	 * All null-device instances equal each other and hash to 0, so NONE matches any BleDevice
	 * built with null.
	 */
	public static final BleDevice NONE = new BleDevice(null);
	public static String UNKNOWN_DEVICE_NAME = "Unknown BLE device";
	private final BluetoothDevice device;
	private String customName ="";

	private BleUartConnectionParams connectionParams = null;
	
	public BleDevice(BluetoothDevice device) {
		this.device = device;
	}
	
	public synchronized BleUartConnectionParams getConnectionParams() {
		return connectionParams;
	}

	public synchronized void setConnectionParams(BleUartConnectionParams connectionParams) {
		this.connectionParams = connectionParams;
	}
	
	public String getAddress() {
		if (device == null) 
			return "";
			return device.getAddress();
	}
	
	@Override
	public int hashCode() {
		if (device == null) {
			return 0;
		}
		return device.getAddress().hashCode();
	}

	@Override
	public String toString() {
		if (device == null) {
			return "None found";
		} else {
		String result = device.getName()+"\n"+device.getAddress(); 
		// Blank custom names, such as the "" that setCustomName stores for null, add no third
		// line.
		if (customName.trim().length() >0) {
			result += "\n"+customName;
		}
			return result;
		}
	}

	public void setCustomName(String customName) {
		this.customName = (customName==null)?"":customName;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof BleDevice) {
			BleDevice other = (BleDevice)o;
			if ((device == null) && (other.device == null)) {
				result = true;
			} else if ((device == null) || (other.device == null)){
				result = false;
			} else {
			result = device.getAddress().equals(other.device.getAddress());
			}
		}
		return result;
	}

}
