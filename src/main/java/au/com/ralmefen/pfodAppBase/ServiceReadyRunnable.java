/*
 * Posted to the main looper by BaseServiceConnection after binding; it either cancels the activity
 * or calls refreshConnection.
 */
package au.com.ralmefen.pfodAppBase;

class ServiceReadyRunnable implements Runnable {

    final BaseServiceConnection connection;

    ServiceReadyRunnable(BaseServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        // on uithread now
        if (connection.activity.getStateService() == null) {
            connection.activity.finishCancelled();  // calls finish
        } else {
            connection.activity.refreshConnection();
        }
    }
};
