/*
 * Wraps an output stream so that each write is copied and queued on one background thread, where a
 * WriteTask decodes it with the current DesignerMode's generator and passes the result to the
 * DesignerService. The constructor also hands the host callback to that generator, cast to
 * DesignerMsgProcessor. close stops the worker before closing the wrapped stream.
 */
package au.com.ralmefen.pfodDesigner;

import au.com.ralmefen.pfodAppBase.ActivitySupport.AppHost;
import au.com.ralmefen.pfodAppBase.ActivitySupport.GuardedOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// write hands a copy of the bytes to a single background thread and returns at once
public class AsyncOutputStream extends GuardedOutputStream {
    protected final boolean closed2 = false;
    private final AppHost callback;
    DesignerService service;
    /**
     * Static and shared by every instance; WriteTask reads it when the task runs, not when write
     * was called.
     */
    public static DesignerMode mode = DesignerMode.DESIGNER;
    private ExecutorService executor = null;


    public AsyncOutputStream(OutputStream outputStream, DesignerService service, AppHost callback) {
        super(outputStream);
        this.service = service;
        this.callback = callback;
        // One worker thread, so queued writes are decoded in the order they were written.
        executor = Executors.newSingleThreadExecutor();
        ((DesignerMsgProcessor)mode.getGenerator()).setDesignerActivity(callback);
    }

    @Override
    public void close() throws IOException {
        // shutdownNow drops writes still queued and interrupts the one running.
        if (executor != null) executor.shutdownNow();
        super.close();
    }

    @Override
    public synchronized void write(byte[] data) {
        // The copy lets the caller reuse its array as soon as write returns.
        byte[] cpy = new byte[data.length];
        System.arraycopy(data, 0, cpy, 0, data.length);
        executor.execute(new WriteTask(this, cpy));
    }

}
