/*
 * Bluetooth classic service for the designer mode that feeds a DesignerConnectedThread through a
 * shared buffer instead of a socket. sendBytes waits until the previous message is consumed,
 * copies the new one into buffer, resets readPos and length, sets ready and releases bufferSignal;
 * the thread parses it, clears ready and returns the permit. connect ignores its device and calls
 * onSocketConnected with a null socket and device, which starts the thread and reports the device
 * name and connected state to the UI.
 */
package au.com.ralmefen.pfodDesigner;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import au.com.ralmefen.pfodAppBase.ActivitySupport.AppHost;
import au.com.ralmefen.pfodAppBase.ActivitySupport.BluetoothClassicService;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionState;
import au.com.ralmefen.pfodAppBase.comms.MessageType;
import au.com.ralmefen.pfodAppBase.comms.PfodServiceHandler;

import java.util.concurrent.Semaphore;

public class DesignerService extends BluetoothClassicService {
     /**
      * Static lock; setReady notifies on it so the thread's 50 ms wait ends early.
      */
     public static final Object connectLock = new Object();

    /**
     * Grows to fit a longer message and never shrinks.
     */
    byte[] buffer = new byte[4096];
    volatile int length = 0;
    volatile int readPos = 0;
    /**
     * Starts with no permits; the constructor releases the first one so the first sendBytes need
     * not wait.
     */
    Semaphore bufferSignal = new Semaphore(0);
    private final AppHost callback;
    private volatile boolean ready = false;
    Object bufferLock = new Object();
    private DesignerService self = null;

    public DesignerService(Context context, Handler h, PfodServiceHandler phandler, ConnectionController controller) {
        super(context, h, phandler, controller);
        self = this;
        callback = controller;
        // The mode's label serves both as the reported device name and as the controller's pending
        // command.
        String command = AsyncOutputStream.mode.getLabel();
        setDeviceName(command);
        controller.setPendingCommand(command);
        synchronized(bufferSignal) {
            bufferSignal.release(); // release for DesignerConnectedThread
            bufferSignal.notify();
        }
    }

    public boolean isReady() {
        return ready;
    }
    public void setReady(boolean v) {
        synchronized(connectLock) {
            ready = v;
            connectLock.notify();
        }
    }

    public synchronized void sendBytes(byte[] data, boolean replaceSn) {
            // wait until the connected thread has finished with the previous buffer
            while ((isReady()) || (!bufferSignal.tryAcquire())) {
                try {
                    synchronized (bufferSignal) {
                        bufferSignal.wait(50);
                    }
                } catch (Throwable e) {
                }
            }
           try {
                // Because the buffer grows first, l always equals data.length: a 5000-byte message
                // makes a 5000-byte buffer with length 5000.
                if (data.length > buffer.length) {
                    buffer = new byte[data.length];
                }
                int l = (int) Math.min(buffer.length, data.length);
                if (l < (data.length)) {
                }
                System.arraycopy(data, 0, buffer, 0, (int) Math.min(buffer.length, data.length));
                length = 0;
                readPos = 0;
                length = l;
                // ready is set last, after length and readPos, so the thread never starts on a
                // half-set buffer.
                setReady(true);
           } catch (Throwable ex) {
               // ignore
           }
           // Runs even if the copy failed, so the permit is not lost.
           synchronized (bufferSignal) {
               bufferSignal.release(); // release for DesignerConnectedThread
               bufferSignal.notify();
           }

    }

    /**
     * The device argument is never used.
     */
    public synchronized void connect(BluetoothDevice device) {
        setConnectionState(ConnectionState.STATE_CONNECTING);


        onSocketConnected(null,null);
   }

    @Override
    public synchronized void onSocketConnected(BluetoothSocket socket, BluetoothDevice device) {

        // Start the thread to manage the connection and perform transmissions
        msgSender = new DesignerConnectedThread(socket,  self, callback);
        // msgSender holds the running thread.
        msgSender.start();

        // Send the name of the connected device back to the UI Activity
        Message msg = uiHandler.obtainMessage(MessageType.MESSAGE_DEVICE_NAME.ordinal());
        // The name sent is the mode label set in the constructor.
        Bundle bundle = new Bundle();
        bundle.putString("device_name", getDeviceName());
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
        setConnectionState(ConnectionState.STATE_CONNECTED);
    }

}
