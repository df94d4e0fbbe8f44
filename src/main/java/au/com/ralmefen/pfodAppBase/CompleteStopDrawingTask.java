/*
 * Wraps the activity's completeStopDrawing call in a Runnable so the call can be queued and run
 * later.
 */
package au.com.ralmefen.pfodAppBase;

class CompleteStopDrawingTask implements Runnable {
	final V2_NewMenuViewActivity activity;

	CompleteStopDrawingTask(V2_NewMenuViewActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.completeStopDrawing();
	}
}
