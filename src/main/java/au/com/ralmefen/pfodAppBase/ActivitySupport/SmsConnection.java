/*
 * Runs an SMS link as a DeviceConnection. The constructor gives the protocol an SmsTimerCallback,
 * and handleText shuts down any previous ConnectedThread, sets the state to STATE_SMS_CONNECTING,
 * starts a new ConnectedThread built for the phone number and posts MESSAGE_DEVICE_NAME to the UI
 * handler with an empty bundle.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;

import au.com.ralmefen.pfodAppBase.comms.DeviceConnection;
import au.com.ralmefen.pfodAppBase.comms.MessageType;
import au.com.ralmefen.pfodAppBase.comms.PfodServiceHandler;
import au.com.ralmefen.pfodAppBase.comms.SmsTimerCallback;

public class SmsConnection extends DeviceConnection {

  public SmsConnection(Context uiContext, Handler uiHandler, PfodServiceHandler appHandler, ConnectionController connectionController) {
    super(uiContext, uiHandler, appHandler, connectionController);
    // set SmsTimerCallback
    protocol.setListener(new SmsTimerCallback(protocol));
  }

  /**
   * There is no socket to release, so the call ConnectedThread.shutdown() makes here does nothing.
   */
  public void onReady() {
  }

  public synchronized void handleText(String phoneNumber) {
    // When SmsManager.getDefault() returns null, the call returns before touching state or
    // threads.
    if (SmsManager.getDefault() == null) {
      // no SMS support, fail silently
      return;
    }
    ConnectionState oldState = connectionModel.getConnectionState();

    // Cancel any thread currently running a connectionModel
    if (msgSender != null) {
      // The old thread is shut down before a replacement starts; its shutdown also calls this
      // connection's onReady().
      msgSender.shutdown();
      msgSender = null;
    }
    // Start the thread to manage the connectionModel and perform transmissions
    setConnectionState(ConnectionState.STATE_SMS_CONNECTING);
    // The thread builds its own SMS input stream and output thread from the phone number.
    msgSender = new ConnectedThread(phoneNumber, this, false);
    msgSender.start();
    // tell the UI the device is connected
    Message msg = uiHandler.obtainMessage(MessageType.MESSAGE_DEVICE_NAME.ordinal());
    Bundle bundle = new Bundle();
    msg.setData(bundle);
    uiHandler.sendMessage(msg);
  }

  public synchronized void disconnect() {
    super.disconnect();
  }
}
