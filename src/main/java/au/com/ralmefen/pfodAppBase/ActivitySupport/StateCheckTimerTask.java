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
    int lastRetryCount = owner.lineCount;
    // charLength is read under bufferLock; lineCount holds the last length seen.
    synchronized (owner.bufferLock) {
      currLength = owner.charLength;
    }
    // A change in length triggers one broadcast, then the new length is remembered.
    if (owner.lineCount != currLength) {
      // new data has arrived
      // broadcast new state data
      owner.broadcastAppendRawData();
      owner.lineCount = currLength;
    }

  }
}
