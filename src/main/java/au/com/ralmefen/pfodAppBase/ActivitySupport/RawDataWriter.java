/*
 * Saves streamed raw bytes to a text file on external storage named after the connection address.
 * Bytes collect in a fixed buffer under lock. Each flush copies the filled part into a new array
 * and hands it, as a BlockWriteCallable, to a single thread executor, so blocks are appended in
 * flush order. Every flush first re-runs openFile, whose result sets the writing flag. close
 * flushes the rest and posts a FinishWriteTask to the main looper, which shuts the executor down.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import au.com.ralmefen.pfodAppBase.TextFilter;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class RawDataWriter {
    private static boolean loggingEnabled = false;
    static final String TAG = RawDataWriter.class.getName();
    /**
     * Read at construction to size the buffer, and by BlockWriteCallable for its stream buffer.
     */
    public static int BUFFER_SIZE = 8196;
    private String sdRoot = null;
    File file = null;
    private String filePath = null;
    String fileName = null;
    private volatile boolean writing = false;
    private byte[] buffer = new byte[BUFFER_SIZE];
    private int bufferLen = 0;

    private final Object lock = new Object();

    /**
     * Holds only the last submitted block. Because the executor runs blocks in order, waiting on
     * this block in reset also waits for the earlier ones.
     */
    private volatile FutureTask writeTask = null;
    ExecutorService executor = null;

    final ConnectionController notifier;

    private volatile boolean closed = false;
    volatile boolean saveOnClose = true;

    char[] charBuf = new char[1];

    public RawDataWriter(String address, byte[] data, int length, ConnectionController notifier) {
        this.notifier = notifier;
        // sdRoot must be set before setFileName, because openFile builds the file path from it.
        sdRoot = "" + Environment.getExternalStorageDirectory();
        file = null;
        setFileName(address);
        // The executor must exist before the flushBuffer below submits the initial block to it.
        executor = Executors.newSingleThreadExecutor();
        int offset = 0;
        // Example: with length 10000 and a buffer of 8196, offset becomes 1804, so
        // data[1804..9999] is written as the first block.
        if (buffer.length < length) {
            // won't all fit, keep only the last buffer.length bytes
            offset = length - buffer.length;
            length = buffer.length;
        }
        synchronized (lock) {
            System.arraycopy(data, offset, buffer, 0, length);
            flushBuffer(length);
        }
    }

    public boolean isWriting() {
        return writing;
    }

    /**
     * Waits for the last queued block before deleting the file, so a pending append cannot
     * recreate it afterwards. Errors from that block are ignored.
     */
    public void reset() {
        if (writeTask != null) {
            try {
                writeTask.get();
            } catch (Throwable e) {
                // ignore
            }
        }
        File rawDataFile = new File(filePath);
        rawDataFile.delete();
        synchronized (lock) {
            bufferLen = 0;
        }

    }

    /**
     * Example: the address "my host?1" gives "/pfodAppRawData/my_host_1.txt". A null address gives
     * a file directly under the storage root.
     */
    private void setFileName(String address) {
        fileName = "/pfodAppRawDataNoConnection.txt";
        if (address != null) {
            fileName = "/pfodAppRawData/" +
                    address.replace("?", "_").replace("/", "_").replace("<", "_").replace(">", "_")
                            .replace("\\", "_").replace("\\", "_").replace(":", "_").replace("*", "_")
                            .replace("|", "_").replace("\"", "_").replace(".", "_").replace(" ", "_")
                    + ".txt";
        }
        synchronized (lock) {
            writing = openFile();
        }
    }

    /**
     * Checks that external storage is mounted and creates the raw data directory. On any failure
     * it shows an error toast and returns false.
     */
    public static boolean prepareDir() {
        try {
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                TextFilter.showErrorToast("Cannot write raw data file\nSD card not writable");
                return false;
            }
            String sdRoot = "" + Environment.getExternalStorageDirectory();
            File dir = new File(sdRoot + "/pfodAppRawData");
            if (!dir.exists() && !dir.mkdirs()) {
                if (loggingEnabled) {
                    Log.d(TAG, "error creating directory " + dir);
                }
                TextFilter.showErrorToast("Unable to create raw data directory " + dir);
                return false;
            }
            // else it exists
        } catch (Throwable e) {
            TextFilter.showErrorToast("Unable to create raw data directory - " + e.getMessage());
            return false;
        }
        return true;
    }


    /**
     * Runs on every flush, close and status check, so storage is re-checked each time. filePath
     * and file are set once, by the first call that passes the mount check. Each failure shows a
     * toast and returns false instead of throwing.
     */
    private boolean openFile() {
        try {
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                TextFilter.showErrorToast("ERROR: Cannot write raw data file \n" + fileName + "\nSD card not writable");
                return false;
            }
            if (filePath == null || file == null) {
                filePath = sdRoot + fileName;
                file = new File(filePath);
            }
            File dir = new File(sdRoot + "/pfodAppRawData");
            if (!dir.exists() && !dir.mkdirs()) {
                if (loggingEnabled) {
                    Log.d(TAG, "error creating directory " + dir);
                }
                TextFilter.showErrorToast("ERROR: Unable to create raw data directory " + dir);
                return false;
            }
            if (!file.exists() && !file.createNewFile()) {
                if (loggingEnabled) {
                    Log.d(TAG, "error opening file " + fileName);
                }
                TextFilter.showErrorToast("ERROR: Unable to create raw data file \n" + fileName);
                return false;
            }
            if (loggingEnabled) {
                Log.d(TAG, "opened file " + fileName);
            }
        } catch (Throwable e) {
            if (loggingEnabled) {
                Log.e(TAG, "error opening file " + fileName, e);
            }
            TextFilter.showErrorToast("ERROR opening raw data file \n" + fileName + "\n" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Only the first call has any effect. saveRawData only decides whether the success toast is
     * shown. Nothing is flushed or shut down if the file cannot be opened.
     */
    public void close(boolean saveRawData) {
        if (closed) {
            return;
        }
        closed = true;
        this.saveOnClose = saveRawData;
        synchronized (lock) {
            writing = openFile();
            if (writing) {
                if (loggingEnabled) {
                    Log.d(TAG, "Shutting down " + bufferLen + " bytes to write.");
                }
                flushBuffer(bufferLen);
                // shutdown the executor in a separate task that gives up after 5 seconds
                final FinishWriteTask finishWrite = new FinishWriteTask(this);
                new Handler(Looper.getMainLooper()).post(new FinishWriteRunnable(this, finishWrite));
            }
        } // end sync
    }

    public void writeByte(byte data) {
        if (closed) {
            return;
        }
        synchronized (lock) {
            // flushBuffer resets bufferLen to 0 only when openFile succeeds, which is why the
            // length is tested again below.
            buffer[bufferLen++] = data;
            if (bufferLen >= buffer.length) {
                flushBuffer(bufferLen);
                if (bufferLen >= buffer.length) {
                    // file not writable, discard the unsaved block so the buffer can refill
                    bufferLen = 0;
                }
            }
        }
    }

    public void flush() {
        if (closed) {
            return;
        }
        synchronized (lock) {
            flushBuffer(bufferLen);
        }
    }

    /**
     * Callers hold lock. The bytes are copied into a fresh array because buffer is refilled while
     * the executor writes them. If openFile fails, the buffered bytes stay in place.
     */
    private void flushBuffer(int len) {
        if (loggingEnabled) {
            Log.d(TAG, "Writing " + len + " bytes");
        }

        writing = openFile();
        if (!writing) {
            return;
        }
        byte[] byteBuffer = new byte[len];
        System.arraycopy(buffer, 0, byteBuffer, 0, len);
        bufferLen = 0;
        BlockWriteCallable blockWrite = new BlockWriteCallable(this, byteBuffer);
        writeTask = new FutureTask(blockWrite);
        try {
            // A submit error, such as a rejection after shutdown, is only logged, and that block
            // is lost.
            executor.execute(writeTask);
        } catch (Throwable e) {
            Log.e(TAG, "Error trying to write rawdata ", e);
        }
        if (loggingEnabled) {
            Log.d(TAG, "Finished writing " + len + " bytes");
        }
    }

    /**
     * Re-runs openFile so the toast reflects the current storage state. The error toast always
     * shows; the success toast shows only when showMsg is true.
     */
    public void showSaveStatus(boolean showMsg) {
        synchronized (lock) {
            writing = openFile();
        }
        if (isWriting()) {
            if (showMsg) {
                notifier.showToast("Streaming RawData being saved to\n" + fileName, ToastPosition.BOTTOM);
            }
        } else {
            TextFilter.showErrorToast("ERROR: Cannot write raw data file \n" + fileName + "\nStreaming RawData not being saved.");
        }
    }


}
