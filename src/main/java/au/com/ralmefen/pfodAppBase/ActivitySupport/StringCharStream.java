package au.com.ralmefen.pfodAppBase.ActivitySupport;

import a.b.a.a.b_2;

public class StringCharStream extends b_2 implements ByteSource {
    public StringCharStream(String s) {
        super(s);
    }

    @Override
    public char[] getChars() {
        return a;
    }

    /**
     * No bounds check; an idx outside the array throws ArrayIndexOutOfBoundsException.
     */
    public char charAt(int idx) {
        return a[idx];
    }
}
