/*
 * Counts each sent-status broadcast for an SmsOutputThread and closes it on any result other than
 * RESULT_OK. Once deliveredCount reaches notifyAfter, which is the sentCount of the last pfod
 * part, it posts a SentCallbackRunnable.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;

class SmsSentReceiver extends BroadcastReceiver {
	final SmsOutputThread owner;
	
	SmsSentReceiver(SmsOutputThread owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Counted before the result is checked, so failed sends also count toward notifyAfter.
		owner.deliveredCount++;
		switch (getResultCode())
		{
			case Activity.RESULT_OK: 
				// msg handed on, no guarantee that recipient got it
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE: 
				owner.closeSmsThread();
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				owner.closeSmsThread();
				break;        					
			case SmsManager.RESULT_ERROR_NULL_PDU:
				owner.closeSmsThread();
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				owner.closeSmsThread();
				break;
			default:
				owner.closeSmsThread();
			}
			
			// A zero notifyAfter means no pfod part has been sent. With notifyAfter 3, the third
			// broadcast posts the callback, and so does each later one while notifyAfter is
			// unchanged.
			if (owner.notifyAfter != 0) {
				if (owner.notifyAfter <= owner.deliveredCount) {
					// last message sent, notify after a delay so this receiver is not blocked
					Handler h = new Handler();
					h.postDelayed(new SentCallbackRunnable(this), 2000);
				}
			}
		}

	}
