package au.com.ralmefen.pfodDesigner.c;

/**
 *   Converts an encoded message to a pfod message.
 */
public interface MessageDecoder {
    /**
     * Return the {} message decoded from the given byte array.
     * @param inBytes
     * @return converted message
     */
    public String decode(byte[] inBytes);
}
