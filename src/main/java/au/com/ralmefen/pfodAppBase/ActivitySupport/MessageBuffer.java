package au.com.ralmefen.pfodAppBase.ActivitySupport;

import au.com.ralmefen.pfodAppBase.TextFilter;

/**
 * Collects one message of up to 117 bytes; msgNo 0 marks raw data.
 */
public class MessageBuffer {
    private byte[] buf = new byte[117];
    private int writePos = 0;
    private int msgNo = 0; // pfod msg number
    private String errMsg = ""; // set on error

    private boolean terminated = false;  // set when appendBytes receives a \0


    @Override
    public String toString() {
        String result = "";
        result += " hasError:" + hasError();
        result += " errMsg:" + errMsg;
        result += " getMsgLen:" + getMsgLen();
        result += " msgNo:" + getMsgNo();
        result += " isRawData:" + isRawData();
        result += " '" + getText() + "'";
        return result;
    }

    public void reset() {
        msgNo = 0;
        writePos = 0;
        errMsg = "";
        terminated = false;
    }

    public boolean isRawData() {
        // rawData has msgNo 0
        return msgNo == 0;
    }

    public int getMsgNo() {
        return msgNo;
    }

    public int getMsgLen() {
        // drop trailing \0 bytes
        while (writePos > 0 && buf[writePos - 1] == 0) {
            writePos--;
        }
        return writePos;
    }
    
    public byte[] getBytes() {
        byte[] result = new byte[getMsgLen()];
        System.arraycopy(buf, 0, result, 0, getMsgLen());
        return result;
    }

    public String getText() {
        String result = TextFilter.decodeUtf8(buf, getMsgLen());
        return result;
    }

    public void setMsgNo(int msgNo) {
        this.msgNo = msgNo;
    }

    public boolean isTerminated() {
        return terminated;
    }

    /**
     * clears the buffer and sets the error msg
     *
     * @param newEMsg the error msg
     */
    public void setError(String newEMsg) {
        // reset also sets msgNo to 0, so a buffer in error reports isRawData true.
        reset();
        // "" + null gives "null", so even a null message counts as an error.
        errMsg = "" + newEMsg;
    }
    
    public boolean hasError() {
        if (errMsg.length() > 0) {
            return true;
        } else {
            return false;
        }
    }


    public boolean appendBytes(int readPacked) {
        // readPacked=256*256*byte3 + 256*byte2 + byte1
        // a \0 byte ends the msg, returns true if the msg is terminated
        boolean result = false;
        // Bytes are taken high first: 0x414200 stores 0x41 then 0x42, and the zero then ends the
        // message and returns true. Bits above 23 are ignored, and bytes after a zero in the same
        // int are dropped.
        byte byte3 = (byte)((readPacked >> 16) & 0xFF);
        if (byte3 == 0) {
            // at end of add bytes
            result = true;
            terminated = true;
            return result;
        } else {
            putByte(byte3);
        }
        byte byte2 = (byte)((readPacked >> 8) & 0xFF);
        if (byte2 == 0) {
            // at end of add bytes
            result = true;
            terminated = true;
            return result;
        } else {
            putByte(byte2);
        }
        byte byte1 = (byte)(readPacked & 0xFF);
        if (byte1 == 0) {
            // at end of add bytes
            result = true;
            terminated = true;
            return result;
        } else {
            putByte(byte1);
        }
        return result;
    }

    // stores one byte, sets the error msg if the msg is longer than the buffer
    private void putByte(byte b) {
        // Once in error, further bytes are ignored until reset; appendBytes still sets terminated.
        if (hasError()) {
            return;
        }
        if (writePos >= buf.length) {
            setError("Message longer than " + buf.length + " bytes");
            return;
        }
        buf[writePos++] = b;
    }
}
