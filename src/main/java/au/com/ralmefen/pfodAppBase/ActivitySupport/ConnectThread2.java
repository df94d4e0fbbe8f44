package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * This thread runs while attempting to make an outgoing connectionModel
 * with a device. It runs straight through; the connectionModel either
 * succeeds or fails.
 */
public class ConnectThread2 extends Thread {

  private Socket socket;
  private InetSocketAddress address;

  private final String host;
  private final int port;
  private volatile boolean cancelled = false;

  private volatile long delayMs;
  final TcpConnection owner;

/**
 * The socket is created here so cancel() can close it even before run() begins.
 */
public ConnectThread2(TcpConnection connection, String deviceAddr, int port, long delayMs) {
    owner = connection;
    this.host = deviceAddr;
    this.port = port;
    this.delayMs = delayMs;
    // Get a Socket for a connectionModel with the given Device
    socket = new Socket();
  }

  public void run() {
    setName("ConnectThread");
    // Make a connectionModel to the Socket
    try {
      // A cancel during the sleep interrupts it; the cancelled check catches one that came before.
      if (delayMs > 0) {
        // delay before connecting
        sleep(delayMs);
      }
      if (cancelled) {
        return;
      }
      // This is a blocking call and will only return on a
      // successful connectionModel or an exception
      address = new InetSocketAddress(host, port);
      socket.setTcpNoDelay(true);
      // TCP_NODELAY is set before connecting, and the connect waits at most 22 seconds.
      socket.connect(address, 22000); // connect timeout of 22 sec
    } catch (Throwable ex) {
      // A failure caused by cancel() is not reported to the owner.
      if (!cancelled) {
        // only if not cancelled already
        owner.onConnectionFailed();
      }
      try {
        if (socket != null) {
          socket.close();
        }
        socket = null;
      } catch (Throwable e) {
        Log.e(owner.getClassName(), "unable to close() socket during connection failure " + e.getMessage());
      }
      return;
    }

    // Reset the ConnectThread because we're done
    synchronized (owner) {
      owner.connectThread = null;
    }

    // Start the connected thread
    owner.onConnected(socket, address);
  }

  /**
   * Closing the socket unblocks a connect in progress; interrupt ends the delay sleep.
   */
  public void cancel() {
    this.cancelled = true;
    interrupt();

    try {
      if (socket != null) {
        socket.close();
      }
      socket = null;
    } catch (IOException e) {
      Log.e(owner.getClassName(), "close() of connect socket failed " + e.getMessage());
    }
  }
}
