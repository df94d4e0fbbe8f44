/*
 * Callable that appends one byte block to owner.file on a background thread, opening and closing
 * the stream for each block. Errors are logged and the stream is closed through owner.closeStream.
 * call returns true whether or not the write succeeded.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/*
Appends a block of raw data to the owner's file.
*/
class RawDataWriteTask implements Callable {
    final PfodFileWriter owner;
    private final byte[] data;


    RawDataWriteTask(PfodFileWriter a, byte[] b) {
        owner = a;
        data = b;
    }

    // called on background thread
    public Object call() {
        return writeToFile();
    }

    public Boolean writeToFile() {
        FileOutputStream fout = null;
        try {
            // Append mode adds each block after whatever earlier tasks wrote, rather than
            // truncating the file.
            fout = new FileOutputStream(owner.file, true); // append
            BufferedOutputStream bout = new BufferedOutputStream(fout, PfodFileWriter.bufferSize);
            bout.write(data);
            bout.flush();
            bout.close();
            fout.close();
        } catch (Throwable t) {
            Log.e(PfodFileWriter.logTag, "Error writing rawdata", t);
            owner.closeStream(fout);
        }
        return true;
    }
}
