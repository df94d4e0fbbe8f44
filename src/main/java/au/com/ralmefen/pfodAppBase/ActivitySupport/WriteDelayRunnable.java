/*
 * Posted to the main looper by OutputWriteThread after each pfod message write; its run does
 * nothing.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class WriteDelayRunnable implements Runnable {
	final OutputWriteThread owner;

	WriteDelayRunnable(OutputWriteThread owner) {
		this.owner = owner;
	}


	@Override
	public void run() {
		// nothing to do
	}
}
