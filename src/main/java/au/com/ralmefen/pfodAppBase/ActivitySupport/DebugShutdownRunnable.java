/*
 * Main-thread runnable that executes the DebugShutdownTask created by DebugDataWriter.shutdown; it
 * is posted to the main looper because the AsyncTask must be started from the UI thread.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class DebugShutdownRunnable implements Runnable {
  private final DebugShutdownTask shutdownTask;

  final DebugDataWriter writer;

  DebugShutdownRunnable(DebugDataWriter writer, DebugShutdownTask shutdownTask) {
    this.writer = writer;
    this.shutdownTask = shutdownTask;
  }

  @Override
  public void run() {
    // must launch async task on UI thread
    shutdownTask.execute((Void[]) null);
  }
}
