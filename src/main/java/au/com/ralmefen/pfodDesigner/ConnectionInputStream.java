/*
 * Placeholder input for the designer connection; read always returns 0, never blocking or
 * reporting end of stream.
 */
package au.com.ralmefen.pfodDesigner;

import java.io.InputStream;

class ConnectionInputStream extends InputStream {


    final DesignerConnectedThread thread;

    ConnectionInputStream(DesignerConnectedThread parent) {
        thread = parent;
    }

    @Override
    public int read() {
        return 0;
    }
}
