/*
 * Byte sink for the designer connection that discards every byte written to it.
 */
package au.com.ralmefen.pfodDesigner;

import java.io.OutputStream;

class ConnectionOutputStream extends OutputStream {
    final DesignerConnectedThread thread;

    ConnectionOutputStream(DesignerConnectedThread parent) {
        thread = parent;
    }

    @Override
    public void write(int arg0) {
        // ignore this
    }
}
