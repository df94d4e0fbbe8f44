/*
 * Wraps an OutputStream so each array write passes the buffer through NewlineConverter, writes the
 * converted bytes and flushes, while single-byte writes are refused with an IOException.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import java.io.IOException;
import java.io.OutputStream;

public class GuardedOutputStream extends OutputStream {

  private volatile boolean closed = false;

  private String tag = "pfodAppOutputStream";

  private OutputStream out;


  public GuardedOutputStream(OutputStream out) {
    this.out = out;
  }

  /**
   * Synchronized so converted buffers written from different threads are not interleaved.
   */
  public synchronized void write(byte[] buffer) throws IOException {
    NewlineConverter k1 = new NewlineConverter(buffer);
    out.write(k1.getBuffer(), 0, k1.getLength());
    flush();
  }


  public synchronized void write(int i) throws IOException {
    throw new IOException("write(int) called. Use write(byte[]) instead");
  }

  // don't flush once closed
  public void flush() throws IOException {
    if (!closed) {
      out.flush();
    }
  }

  public void close() throws IOException {
    // closed is set before the inner stream is closed and nulled, so a later flush() is skipped
    // instead of using the null field.
    closed = true;
    if (out != null) {
      out.close();
    }
    out = null;
  }

}
