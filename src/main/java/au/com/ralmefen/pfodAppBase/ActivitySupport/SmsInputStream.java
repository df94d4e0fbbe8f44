package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.content.IntentFilter;

import au.com.ralmefen.pfodAppBase.TextFilter;
import au.com.ralmefen.pfodAppBase.comms.DeviceConnection;

import java.util.concurrent.Semaphore;

/**
 * Reassembles numbered SMS parts for the current message reference into a byte stream that is read
 * one byte at a time. Raw data skips reassembly.
 */
public class SmsInputStream implements StringCallback, StreamCallback {
	
	private static final SmsReceiver smsReceiver = new SmsReceiver();
	
	public static final Object LOCK = new Object();
	
	private String threadName = "inputSMSReadThread";
	public volatile boolean closed = false;
	private volatile int nextSeq = 1;
	private volatile int messageRef = 1;
	private volatile int windowStart = 1;
	private volatile int partCount = 0;
	
	private MessageBuffer[] parts = new MessageBuffer[11]; // default length accomodates max number of parts
	
	private Object partsLock = new Object();
	
	// buffer for reassembled sms message to hold raw (unencoded) bytes 
	byte[] buffer = new byte[1036];
	
	byte[] readBuffer = new byte[4096];
	volatile int readLength = 0;
	volatile int readPos = 0;
	Semaphore readSemaphore = new Semaphore(0);
	
	private volatile boolean registered = false;
	
	private Object waitLock = new Object();
	private volatile ConnectedThread callback;
	private final String address;
	
	protected volatile DeviceConnection service;
	
	public SmsInputStream(String address, DeviceConnection service, ConnectedThread callback) {
		this.address = address;
		this.service = service;
		this.callback = callback;
		
		smsReceiver.setPhoneNumber(address);
		smsReceiver.setListener(this);
		registerSmsReceiver();
		// Part numbering continues from the ack window stored in the service, so a new stream
		// picks up where the previous one stopped.
		nextSeq = service.getAckWindow();
		messageRef = service.getSequence();
		windowStart = nextSeq;
		partCount = 0;
		clearParts();
	}
	
	@Override
	public void setMessageRef(int value) {
		// restart the part sequence for the new message reference
		synchronized (partsLock) {
			messageRef = value;
			nextSeq = 1;
			windowStart = 1;
			partCount = 0;
			clearParts();			
		}
	}



	private void clearParts() {
		for (int j = 0; j < parts.length; j++) {
			parts[j] = null;
		}
	}
	
	
	
	// returns -(index+1) of the first missing part, otherwise the index of the last part to process
	private int findContiguousParts() {
		// Example: if parts 0 and 1 are present and slot 2 is null, this returns -3. If part 1 is
		// terminated, it returns 1.
		int numParts = parts.length;
		int bufferLen = 0;
		for(int j = 0; j < parts.length; j++) {
			if (parts[j] == null) {
				// all parts not here yet
				numParts = -(j+1); 
				break;
			}
			bufferLen += parts[j].getMsgLen();
			// The part that pushes the total past 1034 is still included. The copy loop then cuts
			// it to fit the 1036-byte buffer.
			if (bufferLen > 1034) {
				// buffer full
				numParts = j;
				break;
			}
			if (parts[j].isTerminated()) {
				// last part of message
				numParts = j;
				break;
			}
		}
		return numParts;
	}
	
	
	@Override
	public int read() {
		// return -1 if closed, i.e end of stream
		int ans = -1;
		if (closed) {
			return ans;
		}
		// Polls every 100 ms instead of waiting without limit, so a close from another thread ends
		// the read within about 100 ms.
		while (!closed && (readPos >= readLength)) {
			synchronized (waitLock) { 
				try {
					waitLock.wait(100);
				} catch (InterruptedException e) {
					// ignore			
				}
			}
		} 
		if (!closed) {
			// readSemaphore is used here only as a monitor shared with writeToBuffer.
			synchronized (readSemaphore) { // just in case
				if (readPos < readLength) {
					ans = readBuffer[readPos++] & 0xFF;
				}
			}
		}
		return ans;
	}

	@Override
	public void close() {
		unregisterSmsReceiver();
		closed = true;
	}

	/**
	 * Holds one block at a time: the caller waits until every byte of the previous block has been
	 * read. Input over 4096 bytes is cut to 4096.
	 */
	public synchronized void writeToBuffer(byte[] bytes) {
		// waits until the previous data has been read, unless closed
		if (closed) {
			return;
		}
		int numBytes = Math.min(readBuffer.length, bytes.length);
		if (numBytes < bytes.length) {
			 // 4k is limit here just ignore extra stuff
		}
		while (!closed &&(readPos < readLength)) {
			synchronized (waitLock) {
				try {
					waitLock.wait(100);
				} catch (InterruptedException e) {
					// ignore			
				}
			}
		}
		if (!closed) {
			synchronized (readSemaphore) { // just in case
				System.arraycopy(bytes, 0,  readBuffer, 0, Math.min(readBuffer.length, bytes.length));
				readPos = 0;
				readLength = numBytes;
			}
		}
	}
	


	private void registerSmsReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Integer.MAX_VALUE priority offers each SMS broadcast to this receiver before
		// lower-priority receivers.
		filter.setPriority(Integer.MAX_VALUE); // highest priority for these sms messages
		service.getContext().registerReceiver(smsReceiver, filter);
	}

	private void unregisterSmsReceiver() {
		service.getContext().unregisterReceiver(smsReceiver);
	}

	@Override
	public void onSmsReceived(String sms) {
		synchronized (partsLock) {
			int bufferLen = 0;
			MessageBuffer destBuff = new MessageBuffer();
			MessageBuffer srcBuff = TextFilter.decodeSmsMessage(messageRef, nextSeq, sms, destBuff);
			if (srcBuff.hasError()) {
				return;  // not valid base64 message  or not a pfod message
			} 
			int msgLen = srcBuff.getMsgLen();
			if (msgLen == 0) {
					// not base64 string
					return;
			} else if (srcBuff.isRawData()) {
				// raw data is passed straight to the read buffer
				writeToBuffer(srcBuff.getBytes());
				return;
			}

			// this is a pfod message
			int msgPart = srcBuff.getMsgNo();
			// Only parts windowStart to windowStart+9 are kept. Example: windowStart 5 accepts
			// parts 5 to 14, which fill slots 0 to 9.
			if ((msgPart < windowStart) || (msgPart >= (windowStart+parts.length-1))) {
				// out side ack window, could be old sequence number
				// just ignore it
				return;
			}
			parts[msgPart-windowStart] = srcBuff;
			int lastInBuffer = findContiguousParts();
			if (lastInBuffer < 0) {
				// more parts needed
			} else {
				// write contiguous parts to the stream
				bufferLen = 0;
				for(int j = 0; j < parts.length; j++) { 
					if (j > lastInBuffer) {
						// end of contiguous parts
						break;
					}
					if (bufferLen >= buffer.length) {
						// no more room
						break;
					}
					srcBuff = parts[j];
					// Copying stops at the first gap in numbering. The parts after the gap are
					// still dropped by clearParts below.
					if (srcBuff.getMsgNo() != nextSeq) {
						// out of order
						break;
					}
					nextSeq++;
					// The service keeps the ack window, so a stream built later starts from the
					// next expected part.
					service.setAckWindow(nextSeq);
					msgLen = srcBuff.getMsgLen();
					int len = Math.min(buffer.length - bufferLen, msgLen);
					System.arraycopy(srcBuff.getBytes(), 0, buffer, bufferLen, len);
					bufferLen += len;
				}
				//advance windowStart
				windowStart = nextSeq;
				// Slots are relative to windowStart, which has just moved, so every stored part is
				// dropped.
				clearParts();
				byte[] writeBuffer = new byte[bufferLen];
				System.arraycopy(buffer, 0, writeBuffer, 0, bufferLen);
				// Called while holding partsLock, so later SMS for this stream wait until the
				// reader drains the previous block.
				writeToBuffer(writeBuffer);
			}
		}
	}

}
