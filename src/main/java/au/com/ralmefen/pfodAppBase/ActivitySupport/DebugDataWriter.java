/*
 * Collects debug bytes in memory and hands full or flushed blocks to a single-thread executor,
 * which appends them to a file under pfodAppDebugData on external storage. write, flush and
 * shutdown all take lock and pass through writeBuffer. writeBuffer rechecks the file, copies the
 * buffer and queues a DebugBlockWriteTask, so blocks reach the file in the order they were queued.
 * shutdown sets closing, which turns later write and flush calls into no-ops, writes the
 * remainder, then posts a DebugShutdownRunnable to the main thread. That runnable starts a
 * DebugShutdownTask, which waits for the executor to drain.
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

public class DebugDataWriter {
  private static boolean logEnabled = false;
  static final String logTag = DebugDataWriter.class.getName();
  private final String classNameLabel = "\nClass Name:";
  private final String messageLabel = "\n   Message:";
  private final String newline = "\n";
  /**
   * This size is used both for the in-memory buffer and for the BufferedOutputStream in each block
   * task. Changing it after construction does not resize a buffer already allocated.
   */
  public static int bufferSize = 8196;
  private String storageRoot = null;

  /**
   * Replaces characters that are awkward in file names with underscores and wraps the result as a
   * path relative to the storage root. For example, "My Dev:1.2" becomes
   * "/pfodAppDebugData/My_Dev_1_2_debug.txt", and null gives the NoConnection name.
   */
  public static String sanitizeFileName(String strname) {
    if (strname != null) {
      strname = "/pfodAppDebugData/" + strname.replace('?', '_').replace('/', '_').replace('<', '_').replace('>', '_').replace('\\', '_').replace(':', '_').replace('*', '_')
          .replace('|', '_').replace('\"', '_').replace('.', '_').replace(' ', '_') + "_debug.txt";
    } else {
      strname = "/pfodAppDebugData/NoConnection_debug.txt";
    }
    return strname;
  }

  File debugFile = null;
  private String debugFilePath = null;
  String fileName = null;
  /**
   * Volatile because isFileReady reads it without taking lock.
   */
  private volatile boolean fileReady = false;
  private byte[] buffer = new byte[bufferSize];
  /**
   * Index of the next free byte in buffer; changed only under lock.
   */
  private int bufferCount = 0;
  private final Object lock = new Object();
  /**
   * Holds the most recently queued block task.
   */
  private volatile FutureTask writeTask = null;
  ExecutorService writeExecutor = null;


  char[] charBuffer = new char[1];

  public boolean isFileReady() {
    return fileReady;
  }

  public DebugDataWriter(String fileName) {
    // The storage root is fixed at construction, so every later path built in openDebugFile uses
    // this value.
    storageRoot = "" + Environment.getExternalStorageDirectory();
    debugFile = null;
    setFileName(fileName);
    // A single worker thread runs block tasks one at a time in submission order, which keeps the
    // file contents in write order.
    writeExecutor = Executors.newSingleThreadExecutor();
  }

  private void setFileName(String fileName) {
    this.fileName = sanitizeFileName(fileName);
    synchronized (lock) {
      this.fileReady = openDebugFile();
    }
  }

  /**
   * Static check, independent of any instance. It returns true if the directory already exists or
   * was created, and false when storage is not mounted, mkdirs fails, or an exception occurs. Each
   * failure also shows a toast.
   */
  public static boolean ensureDebugDirectory() {
    boolean ok = false;
    try {
      if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        TextFilter.showErrorToast("Cannot write debug data file\nSD card not writable");
        return false;
      }
      String storageRoot = "" + Environment.getExternalStorageDirectory();
      File dir = new File(storageRoot + "/pfodAppDebugData");
      if (!dir.exists()) {
        boolean ok2 = dir.mkdirs();
        if (!ok2) {
          if (logEnabled) {
            Log.d(logTag, "error creating directory " + dir);
          }
          TextFilter.showErrorToast("Unable to create debug data directory " + dir);
          ok = false;
        } else {
          ok = true;
        }
      } else {
        ok = true;
      }
    } catch (Throwable ex) {
      TextFilter.showErrorToast("Unable to create debug data directory - " + ex.getMessage());
    }

    return ok;
  }

  /**
   * Returns true only when external storage is mounted and the directory and file exist or were
   * just created. Because it runs before every block, a file deleted between blocks is recreated.
   */
  private boolean openDebugFile() {
    boolean ok = false;
    try {
      // need to create the folder and file if needed
      if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        TextFilter.showErrorToast("ERROR: Cannot write debug data file \n" + fileName + "\nSD card not writable");
        ok = false;
        return ok;
      }
      // The path is built once, on the first call that gets past the mount check, and is reused
      // afterwards.
      if ((debugFilePath == null) || (debugFile == null)) {
        debugFilePath = storageRoot + fileName;
        debugFile = new File(debugFilePath);
      }
      File dir = new File(storageRoot + "/pfodAppDebugData");
      if (!dir.exists()) {
        boolean ok2 = dir.mkdirs();
        if (!ok2) {
          if (logEnabled) {
            Log.d(logTag, "error creating directory " + dir);
          }
          TextFilter.showErrorToast("ERROR: Unable to create debug data directory " + dir);
          ok = false;
          return ok;
        }
      }
      if (!debugFile.exists()) {
        boolean ok2 = debugFile.createNewFile();
        if (!ok2) {
          if (logEnabled) {
            Log.d(logTag, "error opening file " + fileName);
          }
          TextFilter.showErrorToast("ERROR: Unable to create debug data file \n" + fileName);
          ok = false;
          return ok;
        }
      }
      ok = true;
      if (logEnabled) {
        Log.d(logTag, "opened file " + fileName);
      }
    } catch (Throwable ex) {
      if (logEnabled) {
        Log.e(logTag, "error opening file " + fileName, ex);
      }
      TextFilter.showErrorToast("ERROR opening debug data file \n" + fileName + "\n" + ex.getMessage());
      ok = false;
    }
    return ok;
  }

  private volatile boolean closing = false;

  public void shutdown(boolean notifyOnFinish) {
    // Only the first call proceeds; closing also blocks any later write and flush.
    if (!closing) {
      closing = true;
      this.notifyOnFinish = notifyOnFinish;
      boolean ok;
      synchronized (lock) {
        ok = openDebugFile();
        fileReady = ok;
        // If the file cannot be opened, the buffered bytes stay unwritten and no shutdown task is
        // posted.
        if (ok) {
          if (logEnabled) {
            Log.d(logTag, "Shutting down " + bufferCount + " bytes to write.");
          }
          // flush the writer
          writeBuffer(bufferCount);
          // wait for the pending writes in an AsyncTask started on the UI thread
          DebugShutdownTask shutdownTask = new DebugShutdownTask(this);
          // An AsyncTask must be executed from the main thread, hence the post through a
          // main-looper Handler.
          new Handler(Looper.getMainLooper()).post(new DebugShutdownRunnable(this, shutdownTask));
        }
      }
    }
  }

  public void write(byte b) {
    if (!closing) {
      synchronized (lock) {
        // The buffer is handed off as soon as it fills, so bufferCount never exceeds its length.
        buffer[bufferCount++] = b;
        if (bufferCount >= buffer.length) {
          writeBuffer(bufferCount);
        }
      }
    }
  }

  public void flush() {
    if (!closing) {
      synchronized (lock) {
        // A flush with nothing buffered still queues a zero-length block, which only opens and
        // closes the file.
        writeBuffer(bufferCount);
      }
    }
  }

  /**
   * Callers hold lock, so buffer and bufferCount cannot change during the copy.
   */
  private void writeBuffer(int count) {
    if (logEnabled) {
      Log.d(logTag, "Writing " + count + " bytes");
    }
    // Runs under lock, and the file is checked before every block. On failure the buffered bytes
    // are dropped and nothing is queued.
    boolean ok = openDebugFile();
    fileReady = ok;
    if (!ok) {
      bufferCount = 0;
      return;
    }
    // Copying exactly count bytes lets the buffer be reused at once while the block waits in the
    // executor.
    byte[] bytes = new byte[count];
    System.arraycopy(buffer, 0, bytes, 0, count);
    bufferCount = 0;
    DebugBlockWriteTask writeTaskToExecute = new DebugBlockWriteTask(this, bytes);
    writeTask = new FutureTask(writeTaskToExecute);
    // execute on background thread
    try {
      // If the executor rejects the task, the error is logged and that block is lost.
      writeExecutor.execute(writeTask);
    } catch (Throwable ex) {
      Log.e(logTag, "Error trying to write debugdata ", ex);
    }
    if (logEnabled) {
      Log.d(logTag, "Finished writing " + count + " bytes");
    }
  }

  private boolean notifyOnFinish = true;
}
