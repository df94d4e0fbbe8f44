package au.com.ralmefen.pfodDesigner;

import java.io.UnsupportedEncodingException;

// decodes the bytes and passes the result on to the service, run on the stream's worker thread
class WriteTask implements Runnable {
    final AsyncOutputStream owner;
    private final byte[] data;

    WriteTask(AsyncOutputStream send, byte[] data) {
        this.owner = send;
        this.data = data;
    }

    @Override
    public void run() {
        String msg = "";
        // Reads the shared static mode at run time. A mode change affects tasks already queued.
        DesignerMode m = AsyncOutputStream.mode;
        msg = m.getGenerator().decode(data);
        // A message that decodes to an empty string sends nothing.
        if (msg.length() > 0) {
            try {
                // Delay in milliseconds before forwarding. It is never negative because
                // DesignerMode clamps it.
                int delay = m.getDelay();
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (Throwable e) {
                    }
                }
                // sendBytes blocks until the previous buffer is consumed, so this worker thread
                // and everything queued behind it wait too.
                owner.service.sendBytes(msg.getBytes("UTF-8"), true);
            } catch (UnsupportedEncodingException e) {
                // ignore this
            }
        }
    }

}
