package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

/**
 * This thread runs while attempting to make an outgoing connection
 * with a device. It runs straight through; the connection either
 * succeeds or fails.
 */
public class ConnectThread extends Thread {
    /**
     * If the socket could not be created, socket stays null and run() lands in the
     * NullPointerException handler instead of connecting.
     */
    final BluetoothClassicService service;
    private BluetoothSocket socket;
    private final BluetoothDevice device;

    /**
     * Start the ConnectThread to initiate a connection to a remote device.
     *
     * @param service the service that owns this thread
     * @param device The BluetoothDevice to connect
     */
    public ConnectThread(BluetoothClassicService service, BluetoothDevice device) {
        this.service = service;
        BluetoothSocket tmpBluetoothSocket = null;
        this.device = device;

        // Get a BluetoothSocket for a connection with the
        // given BluetoothDevice
        try {
            tmpBluetoothSocket = device.createRfcommSocketToServiceRecord(BluetoothClassicService.sppUuid);
        } catch (IOException e) {
            Log.e(service.getClassName(), "create() failed " + e.getMessage());
        }
        socket = tmpBluetoothSocket;
    }

    @Override
    public void run() {
        setName("ConnectThread");

        // Always cancel discovery because it will slow down a connection
        service.bluetoothAdapter.cancelDiscovery();
        // Make a connection to the BluetoothSocket
        try {
            // This is a blocking call and will only return on a
            // successful connection or an exception
            socket.connect();
        } catch (NullPointerException e) {
            // socket may be null if it could not be created or was closed while connecting
            if (!service.closing2) {
                service.onConnectionFailed();
            }
            return;
        } catch (IOException e) {
                // closing2 is set by cancel(), so a failure caused by a deliberate cancel is not
                // reported as a connection failure.
                if (!service.closing2) {
                    service.onConnectionFailed();
                }
                // Close the socket
                try {
                    if (socket != null) {
                        socket.close();
                    }
                    socket = null;
                } catch (IOException e2) {
                    Log.e(service.getClassName(), "unable to close() socket during connection failure " + e2.getMessage());
                }
          return;
        }

        // Done with this Thread, clear it
        synchronized (service) {
           // Cleared under the service lock before the socket is handed on, so the service no
           // longer sees this thread as connecting.
           service.connectThread = null;
        }
        // Start the connected thread
        service.onSocketConnected(socket, device);
    }

    public void cancel() {
        service.closing2 = true;
        this.interrupt();
        try {
            if (socket != null) {
                // Closing the socket from another thread makes the blocking connect() in run()
                // throw; the interrupt alone does not unblock it.
                socket.close();
            }
            socket = null;
        } catch (IOException e) {
            Log.e(service.getClassName(), "close() of connect socket failed " + e.getMessage());
        }
    }
}
