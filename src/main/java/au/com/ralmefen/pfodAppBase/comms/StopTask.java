/*
 * Runnable that halts a DeviceConnection: it marks the owner suspended, then shuts down its
 * message sender and stops its protocol timer, skipping either one that is null.
 */
package au.com.ralmefen.pfodAppBase.comms;

class StopTask implements Runnable {
    final DeviceConnection owner;

    StopTask(DeviceConnection deviceConnection) {
        this.owner = deviceConnection;
    }

    @Override
    public void run() {
        this.owner.suspended = true;
        if (this.owner.msgSender != null) {
            this.owner.msgSender.shutdown();
        }
        if (this.owner.protocol != null) {
            this.owner.protocol.stopTimer();
        }
    }
}
