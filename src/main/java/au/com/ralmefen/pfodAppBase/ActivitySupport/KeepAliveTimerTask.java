package au.com.ralmefen.pfodAppBase.ActivitySupport;

import java.util.TimerTask;

/**
 * Timer task that notifies the connection once MAX_MISSED_RFRS runs
 * have passed without the counter being reset.
 */
class KeepAliveTimerTask extends TimerTask {

   final private boolean enabled = false;

   private static final int MAX_MISSED_RFRS = 20;
   private final String taskName = "KeepAliveTimerTask";
   private Object lock = new Object();
   private final ConnectionCallbacks connection;
   private int missedCount = 0;

   /**
    * Creates a new instance of KeepAliveTimerTask
    */
   public KeepAliveTimerTask(ConnectionCallbacks connection) {
      this.connection = connection;
   }

   /**
    * Each run counts one missed period; returns true from the 20th run since the last reset.
    */
   private boolean tickAndCheck() {
      boolean resetFlag = false;
      synchronized (lock) {
         missedCount = missedCount + 1;
         if (missedCount >= MAX_MISSED_RFRS) {
            resetFlag = true;
         }
      }
      return resetFlag;
   }

   /**
    * lock guards missedCount between the timer thread and callers resetting it from elsewhere.
    */
   synchronized public void resetCounter() {
      synchronized (lock) {
         missedCount = 0;
      }
   }

   @Override
   public void run() {
      if (tickAndCheck()) {
         // Resetting before the callback means the next timeout needs another 20 runs; without it
         // every later run would fire again.
         resetCounter();
         connection.onKeepAliveTick();
      }
   }
}
