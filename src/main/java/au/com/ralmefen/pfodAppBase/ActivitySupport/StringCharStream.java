/*
 * Exposes the underlying char buffer; getChars returns the live array, so writing to it changes
 * the stream's content.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import org.antlr.v4.runtime.ANTLRInputStream;

public class StringCharStream extends ANTLRInputStream implements ByteSource {
    public StringCharStream(String s) {
        super(s);
    }

    @Override
    public char[] getChars() {
        return data;
    }

    public char charAt(int idx) {
        return data[idx];
    }
}
