/*
 * Collects one image's bytes from the device link. The constructor and appendRaw queue copies of
 * each block on a single-thread executor, so blocks reach the temporary file in call order.
 * closeFile marks the image complete, runs FlushLastBufferTask's flush on the calling thread and
 * posts its error report to the main looper. After close or release, appendRaw drops further data,
 * and release stops the executor and deletes the temporary file instead. When an on-demand image
 * is already cached, the new data is discarded and the cached file kept.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import au.com.ralmefen.pfodAppBase.DrawingSupport.ImageDataType;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ImageTypeData;
import au.com.ralmefen.pfodAppBase.comms.ImageUpdateItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes one image's data to the image cache. Blocks are appended to a temporary file on a single
 * background thread (RawDataWriteTask); closeFile flushes the last block and renames the temporary
 * file to the cache file (FlushLastBufferTask). Update items are kept in memory until the image is
 * loaded.
 */
public class PfodFileWriter {
    static boolean debugEnabled = false;
    static final String logTag = "pfodFileWriter";
    static final int bufferSize = 8192;

    /**
     * fileName is the final cache path; file is the same path with ".tmp", which holds the data
     * until renameFile moves it there.
     */
    final String fileName;
    final File file;
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    volatile boolean renameFailed = false;

    private final ImageDataType dataType;
    private volatile String version;
    private final boolean saved;
    /**
     * Updates are kept as a singly linked list; the tail is held so appending does not walk the
     * list.
     */
    private ImageUpdateItem updateHead = null;
    private ImageUpdateItem updateTail = null;
    private boolean complete = false;
    private boolean closed = false;

    public PfodFileWriter(long connectionId, ImageTypeData image, boolean onDemand) {
        fileName = imagePath(connectionId, image.getTrimmedCmd());
        file = new File(fileName + ".tmp");
        dataType = image.getType();
        version = image.getVersionNo();
        // an on-demand request for an image already cached keeps that file
        saved = onDemand && cacheFile(fileName).exists();
        // The folder is created before any block is queued, and a leftover temporary file is
        // deleted so blocks start a fresh file.
        connectionDir(connectionId).mkdirs();
        file.delete();
        if (image.getImageBytes() != null) {
            appendRaw(image.getImageBytes(), image.getDataLength());
        }
    }

    /** The folder that holds the cached images of one connection. */
    public static File connectionDir(long connectionId) {
        return new File(Environment.getExternalStorageDirectory(), "pfodAppImages/" + connectionId);
    }

    public static String imagePath(long connectionId, String imageCmd) {
        StringBuilder name = new StringBuilder();
        // After trimming, letters and digits are kept and every other character becomes "_" plus
        // its code, so "img 1" becomes "img_321".
        for (char c : imageCmd.trim().toCharArray()) {
            name.append(Character.isLetterOrDigit(c) ? String.valueOf(c) : "_" + (int) c);
        }
        return new File(connectionDir(connectionId), name.toString()).getPath();
    }

    public static File imageFile(long connectionId, String imageCmd) {
        return cacheFile(imagePath(connectionId, imageCmd));
    }

    public static File cacheFile(String cacheFileName) {
        return new File(cacheFileName);
    }

    public static File indexFile(String cacheFileName) {
        return new File(cacheFileName + ".idx");
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public boolean isSaved() {
        return saved;
    }

    public ImageDataType getDataType() {
        return dataType;
    }

    /** The version the data came with; blank when none came, so no version is kept for the file. */
    public String getVersion() {
        return (version == null) ? "" : version;
    }

    public synchronized ImageUpdateItem getUpdateItem() {
        return updateHead;
    }

    /**
     * Takes the version the device's data comes with. The data itself is added by
     * ConnectionData.addToImageFile, which the device link calls next for the same data.
     */
    public void appendData(ImageTypeData image) {
        // A null version leaves the one held, so data without a version keeps the earlier version.
        if (image.getVersionNo() != null) {
            version = image.getVersionNo();
        }
    }

    public synchronized void appendRaw(byte[] bytes, int length) {
        // Once closeFile or release has run, or for empty input, the data is dropped.
        if (closed || (bytes == null) || (length <= 0)) {
            return;
        }
        // Only the first length bytes are copied, so later changes to the caller's array do not
        // reach the queued write; a length beyond the array makes arraycopy throw.
        byte[] block = new byte[length];
        System.arraycopy(bytes, 0, block, 0, length);
        executor.submit(new RawDataWriteTask(this, block));
    }

    public synchronized void appendUpdate(ImageTypeData image) {
        for (ImageUpdateItem item = image.getUpdateHead(); item != null; item = item.getNext()) {
            // Items are linked in the order they arrive, across calls.
            if (updateHead == null) {
                updateHead = item;
                updateTail = item;
            } else {
                updateTail = updateTail.setNext(item);
            }
        }
    }

    /**
     * Finishes the file: the last block is flushed and the file renamed before this returns, so a
     * load that follows, under the same file-name lock, reads the whole image.
     */
    public void closeFile() {
        // The flags are set under the lock, so a second closeFile, or one after release, returns
        // at once, while the flush itself runs outside the lock.
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            complete = true;
        }
        if (saved) {
            // shutdown accepts no new tasks; the temporary file is deleted and the existing cache
            // file is left untouched.
            executor.shutdown();
            file.delete();
            return;
        }
        final FlushLastBufferTask flush = new FlushLastBufferTask(this);
        final String result = flush.flushLastBlock();
        // flushLastBlock has already returned here; only reportError is posted, so it runs on the
        // main thread after closeFile returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                flush.reportError(result);
            }
        });
    }

    /** Drops the file without keeping it. */
    public void release() {
        synchronized (this) {
            closed = true;
        }
        // shutdownNow interrupts a running write and drops queued ones before the temporary file
        // is deleted.
        executor.shutdownNow();
        file.delete();
    }

    boolean renameFile() {
        File target = cacheFile(fileName);
        // Any old cache file is removed first so the new data takes its name.
        target.delete();
        if (!file.exists()) {
            // nothing written: an empty image
            try {
                // With no temporary file, a zero-length cache file is created, and the result is
                // true only if it was newly made.
                return target.createNewFile();
            } catch (Throwable t) {
                Log.e(logTag, "Error creating " + target, t);
                return false;
            }
        }
        return file.renameTo(target);
    }

    void closeStream(FileOutputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Throwable t) {
            // ignore
        }
    }
}
