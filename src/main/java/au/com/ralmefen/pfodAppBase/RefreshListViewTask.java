/*
 * Runs the activity's refreshListView when executed, so the refresh can be posted as a Runnable.
 */
package au.com.ralmefen.pfodAppBase;

class RefreshListViewTask implements Runnable {
	final V2_NewMenuViewActivity activity;

	RefreshListViewTask(V2_NewMenuViewActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.refreshListView();
	}
}
