/*
 * Finishes a PfodFileWriter's pending writes off the UI thread. It shuts down the owner's
 * executor, waits up to 5 seconds for queued writes, and then renames the file. Afterwards it
 * shows a toast on the UI thread only if the returned message starts with "ERROR:". A timeout or
 * exception closes the file and sets owner.renameFailed, which the rename step can also set.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.os.AsyncTask;
import android.util.Log;

import au.com.ralmefen.pfodAppBase.TextFilter;

import java.util.concurrent.TimeUnit;

class FlushLastBufferTask extends AsyncTask<Void, Void, String> {
    final PfodFileWriter owner;

    @Override
    protected String doInBackground(Void... voids) {
        return flushLastBlock(voids);
    }

    @Override
    protected void onPostExecute(String ret) {
        reportError(ret);
    }

    FlushLastBufferTask(PfodFileWriter a) {
        owner = a;
    }

    protected String flushLastBlock(Void... voids) {
        if (PfodFileWriter.debugEnabled) Log.d(PfodFileWriter.logTag, "FlushLastBufferTask.doInBackground  renameFailed:" + owner.renameFailed);
        String ret = "Finished writing last block of imageData to\n" + owner.fileName;
        try {
            owner.executor.shutdown();
            // After shutdown no new write tasks are accepted, but queued ones may still run. If
            // the wait times out, the file is closed without waiting for them.
            if (!owner.executor.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
                ret = "ERROR: Could not finish writing last block of imageData to\n" + owner.fileName + "\n in 5secs.";
                owner.closeFile();
                owner.renameFailed = true;
            }
        } catch (Throwable t) {
            ret = "ERROR: Could not finish writing last block of rawData to\n" + owner.fileName + "\n in 5secs.";
            Log.e(PfodFileWriter.logTag, "Exception from rawDataFile termination ", t);
            owner.closeFile();
            owner.renameFailed = true;
        }
        // completed writing all data to file, now rename it
        if (!owner.renameFile()) {
            owner.renameFailed = true;
        }
        if (PfodFileWriter.debugEnabled) Log.d(PfodFileWriter.logTag, "FlushLastBufferTask.doInBackground RETURN  renameFailed:" + owner.renameFailed);
        return ret;
    }

    protected void reportError(String err) {
        if (err == null) {
            return;
        }
        // The success message has no "ERROR:" prefix, so only failures produce a toast.
        if (err.startsWith("ERROR:")) {
            TextFilter.showErrorToast(err);
        }
    }
}
