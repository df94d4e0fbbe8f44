/*
 * Describes a BLE UART link as a service UUID plus transmit and receive characteristic UUIDs, and
 * binds them to a discovered GATT service. setService checks a candidate service and, on success,
 * holds it with its two characteristics for getTxCharacteristic and getRxCharacteristic, while
 * toString reports how well the bound objects match the configured UUIDs. Identity for equals and
 * hashCode comes from the label and the three UUIDs, not from the name or the bound service.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleUartConnectionParams {
	private final String typeName = "BLEuartConnectionParams";
	
	private final String name;
	private final String serviceUuid;
	private final String txUuid;
	private final String rxUuid;

	private BluetoothGattService service;  // may not be set
	private BluetoothGattCharacteristic txCharacteristic;
	private BluetoothGattCharacteristic rxCharacteristic;
	private String label;
	private final boolean flag = false;
	
	/**
	 * Null arguments become "" and UUIDs are stored lower-cased, so later comparisons against
	 * BleUuids strings, which are also lower-cased, work whatever case the caller passed.
	 */
	public BleUartConnectionParams(String name, String serviceUuid, String txUuid, String rxUuid) {
		if (serviceUuid==null) serviceUuid = "";
		if (txUuid==null) txUuid = "";
		if (rxUuid==null) rxUuid = "";
		if (name==null) name = "";
		this.name = name;
		this.serviceUuid = serviceUuid.toLowerCase(Locale.US);
		this.txUuid = txUuid.toLowerCase(Locale.US);
		this.rxUuid = rxUuid.toLowerCase(Locale.US);
	}

	public static BleUartConnectionParams copyOf(BleUartConnectionParams setting) {
		if (setting == null) {
			return null;
		}
		return setting.copy();
	}

	/**
	 * The copy re-runs setService on the original's service rather than copying the
	 * characteristics, so tx and rx are derived again; if the original has no service, the copy's
	 * characteristics stay null.
	 */
	public BleUartConnectionParams copy() {
		BleUartConnectionParams copy = new BleUartConnectionParams(getName(), getServiceUuid(), getTxUuid(), getRxUuid());
		copy.setLabel(getLabel());
		copy.setService(getService());
		return copy;
	}
	
	@Override
	public int hashCode() {
		return key().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (! (o instanceof BleUartConnectionParams))
			return false;

		BleUartConnectionParams other = (BleUartConnectionParams)o;
		return key().equals(other.key());
	}
	/**
	 * label starts null and string concatenation turns that into "null", so a never-labelled
	 * instance has a different key from one labelled "" through setLabel.
	 */
	private String key() {
		return label + serviceUuid + txUuid + rxUuid;
	}

	public String toString() {
        // Each UUID is followed by (s) when the bound object's UUID equals it, (x) when a bound
        // object has another UUID, and (?) when nothing is bound.
        String result = flag?"-":"";
		result += " Name:"+ name;
		result += " service:" + serviceUuid;
        if (service != null)
        {
            if (BleUuids.serviceUuidString(service).equals(serviceUuid))
            {
                result = result + "(s)";
            }
            else
            {
                result = result + "(x)";
            }
        }
        else
        {
            result = result + "(?)";
        }
		result += " tx:" + txUuid;
        if (txCharacteristic != null)
        {
            if (BleUuids.characteristicUuidString(txCharacteristic).equals(txUuid))
            {
                result = result + "(s)";
            }
            else
            {
                result = result + "(x)";
            }
        }
        else
        {
            result = result + "(?)";
        }
		result += " rx:" + rxUuid;
        if (rxCharacteristic != null)
        {
            // The rx characteristic is flagged MISSING_DESC when none of its descriptors has the
            // fixed descriptor UUID below, compared as an exact lower-case string.
            boolean missingDescriptor = true;
            for (BluetoothGattDescriptor descriptor : rxCharacteristic.getDescriptors())
            {
                if ("00002902-0000-1000-8000-00805f9b34fb".equals(descriptor.getUuid().toString()))
                {
                    missingDescriptor = false;
                    break;
                }
            }
            if (BleUuids.characteristicUuidString(rxCharacteristic).equals(rxUuid))
            {
                result = result + "(s)";
            }
            else
            {
                result = result + "(x)";
            }
            if (missingDescriptor)
            {
                result = result + "MISSING_DESC";
            }
        }
        else
        {
            result = result + "(?)";
        }
		return result;
	}
	
	/**
	 * Returns the name of this BLE device.
	 *  
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the service object or null if not set
	 */
	public BluetoothGattService getService() {
		return service;
	}
	
	/**
	 * sets the service object if it matches serviceUuid and sets the tx and rx characteristics
	 * returns true if all set, otherwise returns false; a null service clears all of them
	 */
	public boolean setService(BluetoothGattService inService) {
		boolean found = false;
		if (inService == null) {
			service = null;
			txCharacteristic=null;
			rxCharacteristic=null;
			return found;  // false
		}
		// A service with another UUID leaves any earlier binding in place and falls through to
		// return false.
		if (BleUuids.serviceUuidString(inService).equalsIgnoreCase(getServiceUuid())) {
			// general check OK, now look for characteristics
			BluetoothGattCharacteristic txTest = null;
			BluetoothGattCharacteristic rxTest = null;
			List<BluetoothGattCharacteristic> characteristics = inService.getCharacteristics();
			for (BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristics) {
				// If several characteristics match, the last one wins; when txUuid equals rxUuid,
				// one characteristic can fill both roles.
				if (BleUuids.characteristicUuidString(bluetoothGattCharacteristic).equalsIgnoreCase(getTxUuid())) {
					txTest = bluetoothGattCharacteristic;
				}
				if (BleUuids.characteristicUuidString(bluetoothGattCharacteristic).equalsIgnoreCase(getRxUuid())) {
					found = false;
					List<BluetoothGattDescriptor> descriptors = bluetoothGattCharacteristic.getDescriptors();
					// look for Client Characteristic Config required to enable notifications
					// there may be multiple descriptors so check all
					for (BluetoothGattDescriptor descriptor : descriptors) {
						UUID descriptorUUID = descriptor.getUuid();
						String uuidString = descriptorUUID.toString();
						// The descriptor is recognised by the name this lookup returns, and only
						// the exact name below counts.
						String desc = BleServiceLookup.lookupServiceName(uuidString, uuidString);
						if ("Client Characteristic Config Descriptor".equals(desc)) {
							found = true;
							break; // exit for loop
						}
					}
					// An rx match without that descriptor aborts at once, even if a later
					// characteristic would qualify, and the previous binding is kept.
					if (!found) {
						return false;
					}
					rxTest = bluetoothGattCharacteristic;
				}
			}
			// The three fields are replaced together and only after both tx and rx are found, so
			// they never hold a mix from two services.
			if (txTest == null) {
				return false;
			} else if (rxTest == null) {
				return false;
			} else {
				service = inService;
				txCharacteristic = txTest;
				rxCharacteristic = rxTest;
				return true;
			}
		}
		return false;
	}
	
	public BluetoothGattCharacteristic getTxCharacteristic() {
		return txCharacteristic;
	}

	public BluetoothGattCharacteristic getRxCharacteristic() {
		return rxCharacteristic;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		if (label == null) {
			label = "";
		}	
		// Labels are upper-cased with Locale.US, so labels that differ only in case give equal
		// keys.
		this.label = label.toUpperCase(Locale.US);
	}

	public String getServiceUuid() {
		return serviceUuid;
	}

	public String getTxUuid() {
		return txUuid;
	}

	public String getRxUuid() {
		return rxUuid;
	}
	
}
