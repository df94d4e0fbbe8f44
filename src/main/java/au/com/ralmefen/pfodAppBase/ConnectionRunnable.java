/*
 * Runnable whose only action is calling the activity's setupToolbar, so toolbar setup can be
 * posted and run later.
 */
package au.com.ralmefen.pfodAppBase;

class ConnectionRunnable implements Runnable {
    final ConnectionViewActivity activity;

    ConnectionRunnable(ConnectionViewActivity connectionViewActivity) {
        this.activity = connectionViewActivity;
    }

    @Override
    public void run() {
        activity.setupToolbar();
    }
}
