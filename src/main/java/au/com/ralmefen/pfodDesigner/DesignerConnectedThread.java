/*
 * Runs the connection loop for the designer mode, taking input from the DesignerService's shared
 * buffer instead of the socket, which can be null. The service fills the buffer and sets ready;
 * this thread waits on connectLock until ready, acquires bufferSignal, stores each byte in the
 * connection's read buffer and feeds it to the protocol parser, then clears ready and releases the
 * permit so the service can refill. Outgoing bytes go through an AsyncOutputStream over a
 * discarding sink, whose worker decodes them and hands the reply back to the service as the next
 * input.
 */
package au.com.ralmefen.pfodDesigner;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import au.com.ralmefen.pfodAppBase.ActivitySupport.AppHost;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectedThread;
import au.com.ralmefen.pfodAppBase.ActivitySupport.WrappingInputStream;
import au.com.ralmefen.pfodAppBase.comms.MessageType;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class DesignerConnectedThread extends ConnectedThread {
    /**
     * Static, overwritten by each constructor and again in run before every message; start2 is
     * called on it once each message is parsed.
     */
    public static AppHost session;

    private DesignerService service;
    private String tag2 = "pfodAppDesignerServiceConnectedThread";
    /**
     * Volatile so that shutdown, called from another thread, stops both wait loops.
     */
    private volatile boolean running = true;
    private WrappingInputStream input;
    private AsyncOutputStream output;
    private BluetoothSocket socket;

    public DesignerConnectedThread(BluetoothSocket socket2, DesignerService s, AppHost callback) {
        super(s);
        session = callback;
        setName("pfodAppDemoServiceConnectedThread");
        service = s;
        socket = socket2;

        // Both endpoints are dummies: reads yield 0 and writes are dropped, so only
        // AsyncOutputStream's own write path does work.
        ConnectionInputStream dummy = new ConnectionInputStream(this);
        ConnectionOutputStream od = new ConnectionOutputStream(this);
        input = new WrappingInputStream(dummy);
        output = new AsyncOutputStream(od, service, callback);

    }

    @Override
    public int readByte() throws IOException {
            return (byte) input.read();
    }

    @Override
    public void run() {
        while (running) {
            // Waits in 50 ms slices so a cleared running flag is noticed even if no notify
            // arrives.
            while (running && !service.isReady()) {
                synchronized(DesignerService.connectLock) {
                    try {
                        DesignerService.connectLock.wait(50); // time out in case we need to exit
                    } catch (Throwable e) {
                    }
                }
            }
            if (!running) {
                break;
            }
            try {
                // Takes the permit that sendBytes released after filling the buffer; the service
                // cannot refill until it is released again below.
                service.bufferSignal.acquire(); // wait for the data
            } catch (Throwable e) {
                continue;
            }
            // prepare for new msg
            session = connection.getConnectionModel();
            connection.bytesPending = 0; // don't send old cr or lf
            // A continue to this label resets data to 0 and re-tests readPos, so reading stops
            // only when the whole buffer is consumed.
            readLoop:
            while (service.readPos < service.length) {
                byte data = 0;
                while (true) {
                    byte b;
                    try {
                        // a carriage return or a full read buffer restarts the outer check
                        if ((data == 13) || (connection.bytesPending >= connection.readBuffer.length) || (service.readPos >= service.length)) {
                            continue readLoop;
                        }
                        data = service.buffer[service.readPos++];
                        b = (byte) data;
                        if (connection.bytesPending < connection.readBuffer.length) {
                            connection.readBuffer[connection.bytesPending++] = b;
                            // Once the 1034th pending byte is stored, consumeBytes(0) is called.
                            if (connection.bytesPending > 1033) {
                                connection.consumeBytes(0);
                            }
                        }
                    } catch (Throwable e) {
                        // Any failure while reading is treated as a lost connection: the trace is
                        // logged, pending bytes are consumed, the connection is reported lost and
                        // this thread is shut down.
                        StringWriter errors = new StringWriter();
                        e.printStackTrace(new PrintWriter(errors));
                        Log.e(tag2, "disconnected " + errors);
                        connection.consumeBytes(0);
                        connection.connectionLost();
                        shutdown();
                        break;
                    }
                    try {
                        connection.protocol.parseByte(b);
                    } catch (Throwable ex) {
                        // A parser failure skips to the next buffered byte; the failed byte stays
                        // in readBuffer.
                        continue readLoop;
                    }
                }
                // The inner loop only falls through after the error break, so this also ends the
                // current message.
                break;
            }
            // ready must be false before the permit returns, since sendBytes keeps waiting while
            // ready is true.
            service.setReady(false);
            session.start2();
            // notify wakes a sendBytes caller sleeping on bufferSignal's monitor without waiting
            // out its 50 ms.
            synchronized (service.bufferSignal) {
                service.bufferSignal.release();
                service.bufferSignal.notify();
            }
        }

    }

    /**
     * Write to the DesignerConnectedThread output stream
     * returns immediately, the write is done asynchronously
     *
     * @param bytes The bytes to write
     */
    @Override
    public void sendBytes(byte[] bytes) {
        // The UI is told of the write first; the asynchronous decode and reply follow on the
        // stream's worker thread.
        connection.uiHandler.obtainMessage(MessageType.MESSAGE_WRITE.ordinal(), -1, -1, bytes)
                .sendToTarget();
        output.write(bytes);
    }

    @Override
    public void shutdown() {
        // Clearing running and interrupting ends both loops in run; the socket, null in designer
        // mode, is only closed when present, and close errors on the streams are ignored.
        running = false;
        interrupt();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(tag2, "close() of connect socket failed " + e.getMessage());
        } finally {
            socket = null;
        }
        if (input != null) {
            try {
                input.close();
            } catch (Throwable e) {
            }
        }
        if (output != null) {
            try {
                output.close();
            } catch (Throwable e) {
            }
        }
    }
}
