package au.com.ralmefen.pfodAppBase.ActivitySupport;

/**
 * Reads one byte at a time from chunks queued in receivedData. Returns -1 only after close, once
 * the queue is empty.
 */
class GattInputStream implements StreamCallback { 
	final GattConnectionService owner;
	volatile boolean closed;
	// need to cache buffer between reads since read one char at a time
	volatile byte[] buffer;
	volatile int bufferPos;
	
	
	GattInputStream(GattConnectionService owner) {
		this.owner = owner;
		closed = false;
		buffer = new byte[0];
		bufferPos = 0;
	}
	
	@Override
	public int read() {
		// return -1 if closed, i.e end of stream
		if (bufferPos >= buffer.length) {
			buffer = new byte[0];
			bufferPos = 0;
			// get new buffer
			while (buffer.length == 0) {
				synchronized (owner.receivedData) {
					// Waits with no timeout, and close() notifies to wake it.
					while (owner.receivedData.isEmpty() && !closed) {
						try {
							owner.receivedData.wait();
						} catch (Throwable e) {
							// ignore			
						}
					}
					// Data queued before close is still returned. -1 comes only when nothing is
					// left.
					if (owner.receivedData.isEmpty()) {
						return -1;
					} else {
						buffer = (byte[])owner.receivedData.remove(0);
						if (buffer == null) {
							buffer = new byte[0];
						}      		    	
						// Empty chunks are skipped and the next one is taken.
						if (buffer.length == 0) {
							continue;
						}
						bufferPos = 0;
						return buffer[bufferPos++] & 0xff; // processed next one
					}
				}
				// zero length data is ignored, read next data
			}
			return -1;
		}
		return buffer[bufferPos++] & 0xff; // processed next one
	}

	@Override
	public void close() {
		closed = true;
		synchronized (owner.receivedData) {
			owner.receivedData.notifyAll();  // wake up any waiting read
		}
	}
	
	@Override
	public void setMessageRef(int ack) {
		// not used 
	}
	
}
