/*
 * Finishes a RawDataWriter after close. In the background it shuts down the writer's executor so
 * the block writes already queued can complete, waits at most 5 seconds, and builds a message.
 * Back on the UI thread it shows that message as a toast.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.os.AsyncTask;
import android.util.Log;

import au.com.ralmefen.pfodAppBase.TextFilter;

import java.util.concurrent.TimeUnit;

class FinishWriteTask extends AsyncTask<Void, Void, String> {
    final RawDataWriter writer;

    FinishWriteTask(RawDataWriter writer) {
        this.writer = writer;
    }

    @Override
    protected String doInBackground(Void... params) {
        return shutdownWriter(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    /**
     * After shutdown no new blocks are accepted; a false awaitTermination or any exception
     * produces an ERROR: message.
     */
    protected String shutdownWriter(Void[] params) {
        String result = "Finished writing last block of rawData to\n" + writer.fileName;
        try {
            writer.executor.shutdown();
            if (!writer.executor.awaitTermination(5000L, TimeUnit.MILLISECONDS)) {
                result = "ERROR: Could not finish writing last block of rawData to\n" + writer.fileName + "\n in 5secs.";
            }
        } catch (Throwable e) {
            result = "ERROR: Could not finish writing last block of rawData to\n" + writer.fileName + "\n in 5secs.";
            Log.e(RawDataWriter.TAG, "Exception from rawDataFile termination ", e);
        }
        return result;
    }

    protected void showResult(String result) {
        // on UI thread!
        if (result != null) {
            // The ERROR: prefix is the only failure signal, and success is shown only when
            // saveOnClose is true.
            if (result.startsWith("ERROR:")) {
                TextFilter.showErrorToast(result);
            } else if (writer.saveOnClose) {
                writer.notifier.showToast(result, ToastPosition.BOTTOM);
            }
        }
    }

}
