/*
 * Posted by SmsSentReceiver after a delay; asks the owning SmsOutputThread's AppHost to
 * disconnect, doing nothing when there is none.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class SentCallbackRunnable implements Runnable {

	final SmsSentReceiver receiver;

	SentCallbackRunnable(SmsSentReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		AppHost bs = receiver.owner.getBaseService();
		if (bs != null) {
			bs.disconnect();
		}
	}
}
