package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;

import au.com.ralmefen.pfodAppBase.comms.DeviceConnection;
import au.com.ralmefen.pfodAppBase.comms.MessageType;
import au.com.ralmefen.pfodAppBase.comms.PfodServiceHandler;

public class TcpConnection extends DeviceConnection {
  ConnectThread2 connectThread;
  private Socket socket;

  private final long timeout;

  // constructor with no deviceAddr
  public TcpConnection(Context uiContext, Handler uiHandler, PfodServiceHandler appHandler, ConnectionController connectionController, long timeout) {
    super(uiContext, uiHandler, appHandler, connectionController);
    this.timeout = timeout;
  }

  /**
   * Called when the ConnectedThread shuts down; closes the socket and clears it even if close
   * throws.
   */
  public void onReady() {
    // if need to cleanup
    try {
      if (socket != null) {
        socket.close();
      }
    } catch (Throwable e) {
      Log.e(getClassName(), "close() of connect socket failed " + e.getMessage());
    } finally {
      socket = null;
    }
  }

  public synchronized void handleText(String deviceAddr) {
    ConnectionState oldState = connectionModel.getConnectionState();
    // A connect already in progress is cancelled before a new one starts.
    if (oldState == ConnectionState.STATE_CONNECTING) {
      // cancel current ConnectThread
      if (connectThread != null) {
        connectThread.cancel();
        connectThread = null;
      }
    }

    // Cancel any thread currently running a connectionModel
    if (msgSender != null) {
      msgSender.shutdown();
      msgSender = null;
    }

    // Start the thread to connect
    setConnectionState(ConnectionState.STATE_CONNECTING);
    // The configured timeout becomes the delay ConnectThread2 sleeps before it connects.
    connectThread = new ConnectThread2(this, deviceAddr, connectionModel.getDeviceTimeout(), timeout);
    connectThread.start();
  }

  /**
   * This method is called from the ConnectThread2 when it has connected the
   * {@link Socket} to the device {@link InetSocketAddress}.
   */
  public synchronized void onConnected(Socket socket, final InetSocketAddress socketAddress) {
    // Runs on the ConnectThread2 thread; the lock keeps handleText and disconnect from
    // interleaving. The socket is stored first so onReady can close it later.
    this.socket = socket;
    // Cancel the thread that completed the connectionModel
    if (connectThread != null) {
      connectThread.cancel();
      connectThread = null;
    }
    // Cancel any thread currently running a connectionModel
    if (msgSender != null) {
      msgSender.shutdown();
      msgSender = null;
    }
    setConnectionState(ConnectionState.STATE_CONNECTED);

    // Start the thread to manage the connectionModel and perform transmissions
    msgSender = new ConnectedThread(socket, this, false);
    msgSender.start();

    // tell the UI the device is connected
    Message msg = uiHandler.obtainMessage(MessageType.MESSAGE_DEVICE_NAME.ordinal());
    Bundle bundle = new Bundle();
    msg.setData(bundle);
    uiHandler.sendMessage(msg);

  }

  /**
   * super.disconnect() runs first, then any pending connect attempt is cancelled.
   */
  public synchronized void disconnect() {
    super.disconnect();
    if (connectThread != null) {
      connectThread.cancel();
      connectThread = null;
    }
  }


}
