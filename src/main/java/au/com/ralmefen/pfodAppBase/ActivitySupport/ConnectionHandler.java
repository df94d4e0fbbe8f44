/*
 * Runs on the Android Handler's looper, taking connection messages whose what field is a
 * MessageType ordinal and turning them into calls on the ConnectionController host. Received and
 * sent bytes go into the host session's buffer, and state changes, with a ConnectionState index in
 * arg1, update the shown status and start authentication, retry or cleanup. Each message is
 * handled while holding ConnectionController.lock, and nothing is done once the host reports it is
 * closing.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import au.com.ralmefen.pfodAppBase.PfodBaseActivity2;
import au.com.ralmefen.pfodAppBase.StringResourceIds;
import au.com.ralmefen.pfodAppBase.comms.DeviceConnection;
import au.com.ralmefen.pfodAppBase.comms.MessageType;

import java.lang.ref.WeakReference;

public class ConnectionHandler extends Handler {

	private final ConnectionController host;
	private String logTag = "pfodConnectionHandler";
	private WeakReference activityRef;
	private String connectedToText = ""; // updated in setActivity

	public ConnectionHandler(ConnectionController controller, Application app) {
		host = controller;
		// Reading the text from the Application sets it before any activity is attached.
		connectedToText = app.getString(StringResourceIds.connected_to);
	}

	/**
	 * Sets which activity to use to get resources.
	 * Uses a WeakReference so the activity can be garbage collected.
	 * @param activity
	 */
	public void setActivity(PfodBaseActivity2 activity) {
		// The text is refreshed from this activity's resources only while the activity is still
		// reachable.
		activityRef = new WeakReference<PfodBaseActivity2>(activity);
		PfodBaseActivity2 pfodActivity = (PfodBaseActivity2) activityRef.get();  // uses WeakReference so may be null
		if (pfodActivity != null) {
			connectedToText = pfodActivity.getString(StringResourceIds.connected_to);
		}

	}

	@Override
	public void handleMessage(Message msg) {
		// The closing check sits inside the lock, so a message that arrives after shutdown began
		// is dropped rather than acting on a closing host.
		synchronized (ConnectionController.lock) {
			if (host.isClosing()) {
				return; // return without doing anything
			}
			MessageType messageType = MessageType.fromOrdinal(msg.what);
			switch (messageType) {
				case MESSAGE_READ:
					// bufferLock guards the session buffer on its own, so these appends do not
					// interleave with other users of that buffer.
					synchronized (host.getSession().bufferLock) {
						byte[] rxarray = (byte[]) msg.obj;
						String rxString = new String(rxarray).trim();
						if (rxarray.length > 0) {
							host.getSession().appendBytes(rxarray);
						}
					}
					break;
				case MESSAGE_WRITE:
					synchronized (host.getSession().bufferLock) {
						byte[] out = (byte[]) msg.obj;
						// Outgoing data is echoed into the same buffer as received data, preceded
						// by the whole startMarker and followed by its first char.
						host.getSession().appendChars(host.getSession().startMarker, host.getSession().startMarker.length);
						host.getSession().appendBytes(out);
						host.getSession().appendChar(host.getSession().startMarker[0]); // each write calls this
					}
					break;
				case MESSAGE_STATE_CHANGE:
					ConnectionState mess_arg1 = ConnectionState.fromIndex(msg.arg1);
					switch (mess_arg1) {
						case STATE_CONNECTING:
							break;
						case STATE_SMS_CONNECTING:
							// This state shows its status with the last argument true, unlike the
							// others, and starts authentication here rather than at
							// STATE_CONNECTED.
							host.launchSmsWaiting();
							
							String smsConnect = host.getApplication().getResources().getString(StringResourceIds.title_sms_connecting);
							host.updateStatus( host.getDeviceDisplayName(), smsConnect, true);
							DeviceConnection listener = host.getListener();
							if (listener != null) {
								listener.setProtocolValue(host.getSendDelay());
								host.handleAuthentication();									
							}
							break;
						case STATE_CONNECTED:
							String connectedTo = host.getApplication().getResources().getString(
									StringResourceIds.title_connected);
							host.updateStatus( host.getDeviceDisplayName(), connectedTo, false);
							host.getStateService().resetInterruptRequest();
							// SMS sessions skip this, since authentication already began at
							// STATE_SMS_CONNECTING.
							if (!host.isSmsType()) {
								listener = host.getListener();
								if (listener != null) {
									listener.setProtocolValue(host.getSendDelay());
									host.handleAuthentication();										
								}
							}
							break;
						case STATE_CONNECTION_FAILED:
							String title;
							// Each failure state re-enables sending, picks the retrying title when
							// canRetryConnect allows another attempt, shows it, then calls the
							// matching host handler.
							host.sendEnabled = true;
							if (host.canRetryConnect()) {
								title = host.getApplication().getResources().getString(StringResourceIds.title_connection_failed_retrying);
							} else {
								title = host.getApplication().getResources().getString(StringResourceIds.title_connection_failed);
							}
							host.updateStatus(host.getDeviceDisplayName(), title, false);
							host.onConnectFailed();
							break;
						case STATE_CONNECTION_LOST:
							host.sendEnabled = true;
							if (host.canRetryConnect()) {
								title = host.getApplication().getResources().getString(StringResourceIds.title_connection_lost_reconnecting);
							} else {
								title = host.getApplication().getResources().getString(StringResourceIds.title_connection_lost);
							}
							host.updateStatus(host.getDeviceDisplayName(), title, false);
							host.onConnectionLost();
							break;
						case STATE_CONNECTION_HASH_FAILED:
							host.sendEnabled = true;
							if (host.canRetryConnect()) {
								title = host.getApplication().getResources().getString(StringResourceIds.title_connection_lost_hash_failed_reconnecting);
							} else {
								title = host.getApplication().getResources().getString(StringResourceIds.title_connection_lost_hash_failed);
							}
							host.updateStatus(host.getDeviceDisplayName(), title, false);
							host.onHashInvalid();
							break;
						case STATE_CONNECTION_MSG_TIMEOUT:
							host.sendEnabled = true;
							if (host.canRetryConnect()) {
								title = host.getApplication().getResources().getString(StringResourceIds.title_connection_msg_timeout_reconnecting);
							} else {
								title = host.getApplication().getResources().getString(StringResourceIds.title_connection_msg_timeout);
							}
							host.updateStatus(host.getDeviceDisplayName(), title, false);
							host.onTimeout();
							break;
						case STATE_CONNECTION_NONE:
						// Any unlisted state is treated like STATE_CONNECTION_NONE and clears
						// queued commands and pending state.
						default:
							host.clearCommands();
							host.clearPendingState();
							break;
					}
					break;
				default:
					break;
			}
		}
	}	
}
