/*
 * Telephony listener that keeps the owning activity's initialised flag in step with phone service
 * state: true only while the state is STATE_IN_SERVICE and false for every other state.
 */
package au.com.ralmefen.pfodAppBase;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

class ServiceStateListener extends PhoneStateListener {
        private final PfodBaseActivity2 owner;

        ServiceStateListener(PfodBaseActivity2 pfodBaseActivity2) {
            owner = pfodBaseActivity2;
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
                owner.initialised = true;
            } else {
                owner.initialised = false;
            }
        }
    }
