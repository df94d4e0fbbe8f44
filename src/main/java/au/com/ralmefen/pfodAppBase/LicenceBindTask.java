/*
 * Runnable posted to the main looper after the licence service binds; it runs the owner's
 * initialiseConnection.
 */
package au.com.ralmefen.pfodAppBase;

class LicenceBindTask implements Runnable {
    final LicenceServiceConnection connection;
    LicenceBindTask(final LicenceServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.owner.initialiseConnection();
    }
}
