/*
 * Holds a byte array, a name and a read position. isAtEnd is true once the position reaches the
 * array length, so newly set empty data starts already at its end.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

/**
 * Named byte array with a read position
 */
public class ByteSource2 {
    public ByteSource2() {
        position = 0;
        name = "";
        data = new byte[0];
    }

    public synchronized boolean isAtEnd() {
        return position >= data.length;
    }

    private int position;
    private String name;
    private byte[] data;

    public int getPosition() {
        return position;
    }

    public synchronized void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Also resets position and name, so setName must be called after setData.
     */
    public void setData(byte[] data) {
        this.data = data;
        this.position = 0;
        this.name = "" ;
    }
}
