/*
 * Runs on the main thread after RawDataWriter.close posts it there, and starts the FinishWriteTask
 * with no parameters.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class FinishWriteRunnable implements Runnable {
    final RawDataWriter writer;
    private final FinishWriteTask finishTask;

    FinishWriteRunnable(RawDataWriter writer, FinishWriteTask finishTask) {
        this.writer = writer;
        this.finishTask = finishTask;
    }

    @Override
    public void run() {
        finishTask.execute((Void[]) null);
    }
}
