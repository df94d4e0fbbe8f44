package au.com.ralmefen.pfodAppBase.ActivitySupport;

import java.io.IOException;

/**
 * read and close may throw IOException; setMessageRef does not declare it.
 */
public interface StreamCallback {
    void setMessageRef(int ref);

    void close() throws IOException;

    int read() throws IOException;
}
