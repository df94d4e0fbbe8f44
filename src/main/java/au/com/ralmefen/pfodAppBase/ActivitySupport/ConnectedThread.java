/*
 * Runs one device link as a thread that reads bytes one at a time, passes them to the connection's
 * protocol parser and keeps a copy in the connection's shared readBuffer. The public constructors
 * differ by transport: a TCP or Bluetooth socket gets a WrappingInputStream and a
 * GuardedOutputStream driven by an OutputWriteThread, a BLE source takes both ends from its
 * GattConnectionService, and a phone number uses the SMS input and output classes. Callers must
 * call start(), which also starts the protocol thread, then send through sendBytes or
 * deliverBytes. shutdown() runs its work only once, closes both ends and then calls the
 * connection's onReady().
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import au.com.ralmefen.pfodAppBase.comms.DeviceConnection;
import au.com.ralmefen.pfodAppBase.comms.MessageType;

public class ConnectedThread extends Thread {
  private final Socket socket;
  private final BluetoothSocket bluetoothSocket;
  private final BleDevice source;
  private StreamCallback inputStream;
  protected DeviceConnection connection;
  private String tag = "pfodAppServiceConnectedThread";

  private GuardedOutputStream outputStream;
  private ProtocolHandler protocol;
  private String label = null;

  /**
   * Set only by shutdown(); volatile so the read loop and the send methods, which run on other
   * threads, see it and stop.
   */
  protected volatile boolean closing = false;

  public ConnectedThread(Socket socket, DeviceConnection connection, boolean betterSafe) {
    if (betterSafe) {
      Log.d(tag, "create ConnectedThread");
    }
    this.connection = connection;
    this.socket = socket;
    this.bluetoothSocket = null; // not used
    this.source = null;

    InputStream tmpIn = null;
    OutputStream tmpOut = null;

    // Get the Socket input and output streams
    try {
      tmpIn = this.socket.getInputStream();
      tmpOut = this.socket.getOutputStream();
    } catch (IOException e) {
      Log.e(tag, "temp sockets not created " + e.getMessage());
    } catch (NullPointerException e) {
      // no socket, ignored
    }
    inputStream = new WrappingInputStream(tmpIn);
    outputStream = new GuardedOutputStream(tmpOut);
    protocol = new OutputWriteThread(outputStream, connection, this);

  }

  public ConnectedThread(BluetoothSocket bluetoothSocket, DeviceConnection connection, boolean betterSafe) {
    if (betterSafe) {
      Log.d(tag, "create ConnectedThread");
    }
    this.connection = connection;
    this.socket = null; // not used
    this.bluetoothSocket = bluetoothSocket;
    this.source = null;

    InputStream tmpIn = null;
    OutputStream tmpOut = null;

    // Get the Socket input and output streams
    try {
      tmpIn = this.bluetoothSocket.getInputStream();
      tmpOut = this.bluetoothSocket.getOutputStream();
    } catch (IOException e) {
      Log.e(tag, "temp sockets not created " + e.getMessage());
    } catch (NullPointerException e) {
      // no socket, ignored
    }
    inputStream = new WrappingInputStream(tmpIn);
    outputStream = new GuardedOutputStream(tmpOut);
    protocol = new OutputWriteThread(outputStream, connection, this);

  }

  // the connection itself supplies the protocol and the input stream
  public ConnectedThread(BleDevice source, DeviceConnection connection, boolean betterSafe) {
    if (betterSafe) {
      Log.d(tag, "create ConnectedThread");
    }
    this.connection = connection;
    this.socket = null;
    this.bluetoothSocket = null;
    this.source = source;
    // The connection must be a GattConnectionService, otherwise these casts throw
    // ClassCastException.
    protocol = ((GattConnectionService) connection).getOutput();
    inputStream = ((GattConnectionService) connection).advanceSequence();
  }

  // for SmsConnection
  public ConnectedThread(String phoneNumber, DeviceConnection connection, boolean betterSafe) {
    if (betterSafe) {
      Log.d(tag, "create ConnectedThread");
    }
    this.connection = connection;
    this.socket = null;
    this.bluetoothSocket = null;
    this.source = null;
    inputStream = new SmsInputStream(phoneNumber, connection, this);
    protocol = new SmsOutputThread(phoneNumber, connection, this);
  }

  public StreamCallback getInputStream() {
    return inputStream;
  }

  public ProtocolHandler getProtocol() {
    return protocol;
  }

  /**
   * The protected constructor leaves protocol null, which this check allows; otherwise the reader
   * and the protocol thread start together.
   */
  public void start() {
    super.start();
    if (protocol != null) {
      protocol.start();
    }
  }



  /**
   * Sets no streams and no protocol, so the send methods do nothing for such an instance.
   */
  protected ConnectedThread(DeviceConnection connection) {
    this.connection = connection;
    this.socket = null;
    this.bluetoothSocket = null;
    this.source = null;
  }

  /**
   * Turns end of stream (-1) into an IOException so run() handles a device-side close like any
   * other read failure; after shutdown it refuses to read at all.
   */
  public int readByte() throws IOException {
    if (closing) {
      throw new IOException("Closing Application.");
    }
    int val = inputStream.read();
    if (val == -1) {
      throw new IOException("Connection Closed by pfodDevice.");
    }
    return val; // blocking
  }

  /**
   * This thread runs while listening for incoming messages. It handles all
   * incoming and outgoing transmissions.
   */
  public void run() {
    int responseByte;
    boolean waitingForReply = true;
    long waitCount = 0;
    // bytesPending is reset under the readBuffer lock because every other update of the buffer
    // uses the same lock.
    synchronized (connection.readBuffer) {
      connection.bytesPending = 0; // start bytesPending at zero
    }

    while (!closing) {
      try {
        responseByte = readByte(); // get the next byte from device blocking
        // skip bytes until the protocol starts receiving
        if (!connection.protocol.isParsing()) {
          if (waitingForReply) {
            waitCount++;
            continue;
          }
        } else {
          if (waitingForReply) {
            waitingForReply = false;
          }
        }
        byte dataByte = (byte) responseByte;
        boolean commandCompleted = false;
        synchronized (connection.readBuffer) {
          // Once readBuffer is full, further bytes are not stored but are still passed to the
          // parser below.
          if (connection.bytesPending < connection.readBuffer.length) { // just in case append more than buffer size
            connection.readBuffer[connection.bytesPending++] = dataByte;
          }
        }

        commandCompleted = connection.protocol.parseByte(dataByte);
        // consume processed bytes from readBuffer to avoid possible buffer over flow
        synchronized (connection.readBuffer) {
          // The buffer is trimmed only when a command has just completed and more than 1024 bytes
          // are pending, e.g. 1025 pending plus a finished command calls consumeBytes(0), while
          // 1025 pending mid-command does not.
          if ((connection.bytesPending > 1024) && commandCompleted) {
            connection.consumeBytes(0);
          }
        }
      } catch (Throwable e) {
        // Any Throwable, including the IOException from readByte, ends the loop; connectionLost()
        // is reported only when shutdown() did not cause the failure.
        connection.consumeBytes(0);
        if (!closing) {
          // only if not already closing
          connection.connectionLost();
        }
        // ensure connectedThread is called to tidy things up
        shutdown();
        break; // from while(!close)
      }
    }
  }


  /**
   * Does nothing once closing or without a protocol; passes the data to the session with the long
   * start marker and then to protocol.resend, whereas sendBytes uses the short marker, posts
   * MESSAGE_WRITE to the UI handler and calls protocol.write.
   */
  public void deliverBytes(final byte[] val) {
    // check if active connection
    if (closing)
      return;
    if (protocol != null) {
      connection.getConnectionModel().getSession().sendWithLongStartMarker(val, val.length);
      protocol.resend(val);
    }
  }

  public void sendBytes(final byte[] msg) {
    if (closing)
      return;
    if (protocol != null) {
      connection.getConnectionModel().getSession().sendWithStartMarker(msg, msg.length);
      connection.uiHandler.obtainMessage(MessageType.MESSAGE_WRITE.ordinal(), -1, -1, msg).sendToTarget();
      protocol.write(msg);
    }
  }

  public void shutdown() {
    // This check lets both run()'s error path and the connection call shutdown() without closing
    // anything twice.
    if (closing) {
      return;
    }
    closing = true;
    if (protocol != null) {
      protocol.close();
      // Nulling protocol makes later sendBytes and deliverBytes calls return without sending.
      protocol = null;
    }
    if (inputStream != null) {
      try {
        inputStream.close();
      } catch (Throwable t) {
        // unlikely
      }
    }
    if (connection != null) {
      // Called last so the connection tidies up after both ends are closed; TcpConnection uses it
      // to close its socket.
      connection.onReady();
    }
  }
}
