package au.com.ralmefen.pfodAppBase.ActivitySupport;

import java.util.TimerTask;

class StateCheckTimerTask extends TimerTask {
  final ConnectionController owner;

StateCheckTimerTask(ConnectionController controller) {
    owner = controller;
  }

  @Override
  public void run() {
    int currLength = 0;
    int lastRetryCount = owner.retryCount;
    // charLength is read under bufferLock; retryCount holds the last length seen.
    synchronized (owner.bufferLock) {
      currLength = owner.charLength;
    }
    // A change in length triggers one broadcast, then the new length is remembered.
    if (owner.retryCount != currLength) {
      // new data has arrived
      // broadcast new state data
      owner.broadcastAppendRawData();
      owner.retryCount = currLength;
    }

  }
}
