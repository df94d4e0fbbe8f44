package au.com.ralmefen.pfodAppBase.ActivitySupport;

/**
 * Incoming data arrives through onBytesReceived; outgoing data goes through writeBytes.
 */
public interface ProtocolHandler {
    void stop();

    /**
     * @param bytes bytes read that should now be processed
     */
    void onBytesReceived(byte[] bytes);

    /**
     * @param state new state
     */
    void onStateChanged(int state);

    void writeBytes(byte[] bytes);

    void start();
}
