/*
 * Appends one block of bytes to the RawDataWriter's file on the executor thread. It opens the file
 * in append mode and wraps it in a buffered stream sized RawDataWriter.BUFFER_SIZE.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

class BlockWriteCallable implements Callable {
    final RawDataWriter writer;
    private final byte[] data;

    BlockWriteCallable(RawDataWriter writer, byte[] data) {
        this.writer = writer;
        this.data = data;
    }

    @Override
    public Object call() {
        return writeBlock();
    }

    public Boolean writeBlock() {
        try {
            FileOutputStream fouts = new FileOutputStream(writer.file, true);
            BufferedOutputStream bufferedWriter = new BufferedOutputStream(fouts, RawDataWriter.BUFFER_SIZE);
            bufferedWriter.write(data);
            bufferedWriter.flush();//flush bufStream
            bufferedWriter.close();
            fouts.close();
        } catch (Throwable e) {
            Log.e(RawDataWriter.TAG, "Error writing rawdata", e);
        }
        // Returns true whether or not the write succeeded, because any failure is only logged.
        return true;
    }
}
