/*
 * Listens for phone service state changes and sets the controller's cancelled flag to true while
 * the state is STATE_IN_SERVICE, and to false for any other state.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

class ServiceStateListener extends PhoneStateListener {
  final ConnectionController owner;

ServiceStateListener(ConnectionController controller) {
    owner = controller;
  }

  @Override
  public void onServiceStateChanged(ServiceState serviceState) {
    if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
      owner.cancelled = true;
    } else {
      owner.cancelled = false;
    }
  }
}
