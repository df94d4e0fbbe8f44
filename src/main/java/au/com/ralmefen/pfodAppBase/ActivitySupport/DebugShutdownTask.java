/*
 * AsyncTask that finishes a DebugDataWriter. On a background thread it shuts down the writer's
 * executor and waits up to 5 seconds for queued blocks to finish. Then, on the main thread, it
 * shows a toast only when the returned status starts with "ERROR:".
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.os.AsyncTask;
import android.util.Log;

import au.com.ralmefen.pfodAppBase.TextFilter;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
class DebugShutdownTask extends AsyncTask<Void, Void, String> {

  final DebugDataWriter writer;

  DebugShutdownTask(DebugDataWriter writer) {
    this.writer = writer;
  }

  @Override
  protected String doInBackground(Void... params) {
    return awaitWriterShutdown(params);
  }


  protected String awaitWriterShutdown(Void... input ) {
    String errorMsg;

    errorMsg = "Finished writing last block of debugData to\n" + writer.fileName;
    try {
      // Shutting down the executor lets already-queued blocks, including the final one from
      // shutdown, run to completion while rejecting new ones.
      writer.writeExecutor.shutdown();
      // awaitTermination returns false when the 5000 ms limit passes with tasks still running,
      // which switches the status to an error.
      if (!writer.writeExecutor.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
        errorMsg = "ERROR: Could not finish writing last block of debugData to\n" + writer.fileName + "\n in 5secs.";
      }
    } catch (Throwable ex) {
      errorMsg = "ERROR: Could not finish writing last block of debugData to\n" + writer.fileName + "\n in 5secs.";
      Log.e(DebugDataWriter.logTag, "Exception from debugDataFile termination ", ex);
    }
    return errorMsg;
  }

  @Override
  protected void onPostExecute(String errorMsg) {
      reportShutdownError(errorMsg);
  }

  protected void reportShutdownError(String errorMsg) {
    // The success message is returned too, but only strings starting with "ERROR:" are shown to
    // the user.
    if ((errorMsg != null) && errorMsg.startsWith("ERROR:")) {
      TextFilter.showErrorToast(errorMsg);
    }
  }
}
