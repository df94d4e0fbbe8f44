/*
 * Turns a GATT service or characteristic UUID into a lower-case string, the form compared against
 * the lower-cased UUIDs kept in BleUartConnectionParams; a null object yields "<null>" instead of
 * throwing.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import java.util.Locale;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleUuids  {

	public static String characteristicUuidString(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		if (bluetoothGattCharacteristic == null) {
			return "<null>";
		} else {
			// Locale.US keeps the lower-casing independent of the device locale.
			String uuid = bluetoothGattCharacteristic.getUuid().toString();
			return uuid.toLowerCase(Locale.US);
		}
	}
	
	public static String serviceUuidString(BluetoothGattService bluetoothGattService) {
		if (bluetoothGattService == null) {
			return "<null>";
		} else {
			String uuid = bluetoothGattService.getUuid().toString();
			return uuid.toLowerCase(Locale.US);
		}
	}
}
