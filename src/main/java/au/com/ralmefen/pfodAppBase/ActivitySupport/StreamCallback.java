package au.com.ralmefen.pfodAppBase.ActivitySupport;

import java.io.IOException;

/**
 * read and close may throw IOException; write does not declare it.
 */
public interface StreamCallback {
    void write(int b);

    void close() throws IOException;

    int read() throws IOException;
}
