package au.com.ralmefen.pfodAppBase.ActivitySupport;

/**
 * Outgoing data goes through write; resend repeats data already sent.
 */
public interface ProtocolHandler {
    void close();

    /**
     * @param bytes bytes to send again
     */
    void resend(byte[] bytes);

    /**
     * @param sequence new sequence number
     */
    void resetSequence(int sequence);

    void write(byte[] bytes);

    void start();
}
