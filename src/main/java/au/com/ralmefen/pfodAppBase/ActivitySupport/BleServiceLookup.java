/*
 * Maps Bluetooth LE UUID strings to readable names and to UART connection parameters, using two
 * static tables filled once when the class loads. Both lookups lowercase their argument before
 * calling get, so a lookup only matches a key stored in lowercase. lookupServiceName falls back to
 * a caller-supplied default when the UUID is unknown. findDevice returns the result of
 * BleUartConnectionParams.copyOf on the stored entry rather than the entry itself.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import java.util.HashMap;

public class BleServiceLookup {

    /**
     * Raw HashMap from UUID string to display name, so each get result must be cast to String.
     */
    private static HashMap knownServices;
    private static HashMap knownDevices;

    static { // fill knownServices
        knownServices = new HashMap();
        // Keys are written in lowercase because lookupServiceName lowercases the UUID before the
        // get.
        knownServices.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");

        knownServices.put("00001801-0000-1000-8000-00805f9b34fb", "Generic Attribute");
        knownServices.put("00001800-0000-1000-8000-00805f9b34fb", "Generic Access");

        // Characteristics
        knownServices.put("00002902-0000-1000-8000-00805f9b34fb", "Client Characteristic Config Descriptor");
        knownServices.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
        knownServices.put("00002a00-0000-1000-8000-00805f9b34fb", "Device Name");
        knownServices.put("00002a01-0000-1000-8000-00805f9b34fb", "Appearance");
        knownServices.put("00002a04-0000-1000-8000-00805f9b34fb", "Peripheral Preferred Connection Parameters");
        knownServices.put("00002a05-0000-1000-8000-00805f9b34fb", "Service Changed");
        knownServices.put("00002a27-0000-1000-8000-00805f9b34fb", "Hardware Revision String");

    }


    /**
     * An unknown UUID returns defName. For example, "00002A00-0000-1000-8000-00805F9B34FB"
     * lowercases to a stored key and returns "Device Name". A null uuidStr throws
     * NullPointerException at toLowerCase.
     */
    public static String lookupServiceName(String uuidStr, String defName) {
        String name = (String) knownServices.get(uuidStr.toLowerCase());
        if (name == null) {
            name = defName;
        }
        return name;
    }


    static { // fill knownDevices, keyed by service UUID
        knownDevices = new HashMap();
        // rfduino
        BleUartConnectionParams upd = new BleUartConnectionParams("RFdunio", "00002220-0000-1000-8000-00805f9b34fb", "00002222-0000-1000-8000-00805F9B34FB", "00002221-0000-1000-8000-00805F9B34FB");
        // Each entry is keyed by whatever getServiceUuid returns. A later put with an equal key
        // replaces the earlier entry.
        knownDevices.put(upd.getServiceUuid(), upd);
        // BLE-UART e.g. RedBearLab
        upd = new BleUartConnectionParams("RedBearLab", "713d0000-503e-4c75-ba94-3148f18d941e", "713d0003-503e-4c75-ba94-3148f18d941e", "713d0002-503e-4c75-ba94-3148f18d941e");
        knownDevices.put(upd.getServiceUuid(), upd);
        upd = new BleUartConnectionParams("Nordic_UART", "6E400001-B5A3-F393-E0A9-E50E24DCCA9E", "6E400002-B5A3-F393-E0A9-E50E24DCCA9E", "6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
        knownDevices.put(upd.getServiceUuid(), upd);
        // HM_10 passes the same UUID as both of its last two arguments.
        upd = new BleUartConnectionParams("HM_10", "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb");
        knownDevices.put(upd.getServiceUuid(), upd);

    }

    public static BleUartConnectionParams findDevice(String addr) {
        // The argument is used as a service UUID key after lowercasing. p is null when no entry
        // matches, and a null addr throws before the lookup.
        BleUartConnectionParams p = (BleUartConnectionParams) knownDevices.get(addr.toLowerCase());
        return BleUartConnectionParams.copyOf(p);

    }


}
