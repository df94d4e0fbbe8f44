/*
 * Runs checkConnectionState on the activity that owns the given service connection;
 * ConnectionServiceConnection posts it to the main looper after binding.
 */
package au.com.ralmefen.pfodAppBase;

class ServiceConnectedRunnable implements Runnable {
    final ConnectionServiceConnection owner;

    ServiceConnectedRunnable(ConnectionServiceConnection connectionServiceConnection) {
        owner = connectionServiceConnection;
    }

    @Override
    public void run() {
        owner.owner.checkConnectionState();
    }
}
