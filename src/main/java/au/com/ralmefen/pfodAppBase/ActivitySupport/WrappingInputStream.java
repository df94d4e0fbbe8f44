package au.com.ralmefen.pfodAppBase.ActivitySupport;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class wraps the InputStream.
 * read() is blocking.
 * This running in its own ConnectedThread
 */

public class WrappingInputStream extends java.io.InputStream  implements StreamCallback {

  /**
   * A null stream is left alone, so closing a thread whose socket streams were never obtained does
   * not throw.
   */
  private InputStream stream;

  public WrappingInputStream(InputStream stream) {
    this.stream = stream;
  }

  public synchronized int read() throws IOException {
    return stream.read();
  }

  public void close() throws IOException {
    if (stream != null) {
      stream.close();
    }
  }

  @Override
  public void setMessageRef(int progress) {
    // not supported
  }
}
