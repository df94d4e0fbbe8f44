/*
 * Plays the controller's ringtone for its device description up to count times, checking
 * ringtoneStopped before each play; a count of zero or less plays nothing.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class RepeatedActionTask implements Runnable {
  final ConnectionController owner;

RepeatedActionTask(ConnectionController controller, int count) {
    this.owner = controller;
    this.count = count;
  }  private final int count;

  @Override
  public void run() {
    try {
      for (int i = 0; i < count && !owner.ringtoneStopped; i++) {
        owner.playRingtone(owner.getDeviceDescription());
      }
    } catch (Throwable t) {
      // ignored
    }
  }
}
