package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import au.com.ralmefen.pfodAppBase.TextFilter;
import au.com.ralmefen.pfodAppBase.comms.DeviceConnection;

import java.util.concurrent.Semaphore;

/**
 * Writes queued messages to the output stream on its own thread.
 * It runs till it shuts down (closed = true), via a close call
 */
public class OutputWriteThread extends Thread implements ProtocolHandler {

	private String threadName = "outputWriteThread";
	
	public volatile boolean closed = false;

	/**
	 * writeSemaphore tells run that data is pending. doneSemaphore starts with one permit and gets
	 * it back after each write, so write blocks while a message is unsent.
	 */
	private Semaphore writeSemaphore = new Semaphore(0);
	private Semaphore doneSemaphore = new Semaphore(0);
	
	
	private volatile byte[] pendingData = null;
	private final Object dataLock = new Object();
	
	private volatile GuardedOutputStream stream;
	
	protected volatile DeviceConnection service;
	private volatile ConnectedThread connection;

	public OutputWriteThread(GuardedOutputStream stream, DeviceConnection serviceArg, ConnectedThread connection) {
		this.stream = stream;
		this.service = serviceArg;
		this.connection = connection;

		// start with one slot/permit open for this queue, sets number of msgs queued 
		synchronized (doneSemaphore) {
			doneSemaphore.release(); 
			doneSemaphore.notify();
		}
	}

	
	private AppHost getBaseService() {
		if (service == null) {
			return null;
		}
		return service.getConnectionModel();
	}
	@Override
	public void resend(byte[] data2send) {
		// not used 
	}

	@Override
	public void write(byte[] data2send) {
		if (closed) {
			return;
		}
		// allow only one message to get queued at a time
		// waiting up to 50mSec, then retry to acquire
		while (!doneSemaphore.tryAcquire()) {
			try {
				synchronized (doneSemaphore) {
					doneSemaphore.wait(50);
				}
			} catch (Throwable e) {
				// ignore
			} 
		} 
		synchronized (dataLock) {
			// Keeps the caller's array, not a copy, so it must not be changed until written.
			pendingData = data2send;
			if (TextFilter.isPfodMessage(data2send)) {
				AppHost bs = getBaseService();
				if (bs != null) { // just in case already disconnecting
					bs.connect();
				}
			}
		} 
		synchronized (writeSemaphore) {
			writeSemaphore.release();
			writeSemaphore.notifyAll();
		}
	}

	@Override
	public void resetSequence(int ignore) {
		// not used in OutputWriteThread
		
	}
	

	@Override
	public void run() {
		// Keeps looping while data is pending, so a message queued before close is still written.
		while (!this.closed || (pendingData != null)) {
			try {
				writeSemaphore.acquire();
			} catch (Throwable e) {
				continue;
			}
			try {
				byte[] sendData = pendingData;
				if (sendData == null) {
					continue;
				}
				try {
					stream.write(sendData);
				} catch (Throwable e) {
					// A failed write closes this thread and shuts down the connection. pendingData
					// is still cleared below so the loop can end.
					service.connectionLost();
					this.close();
					this.connection.shutdown();
				} finally {
					if (TextFilter.isPfodMessage(sendData)) {
						try {
							// This pause delays taking the next message by 100 ms after each pfod
							// message.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// ignore
						}
						
						// queue this on main thread
						new Handler(Looper.getMainLooper()).post(
								new WriteDelayRunnable(this));
					}
					synchronized (dataLock) {
						pendingData = null;
					}
				} 
			} finally {
				synchronized (doneSemaphore){
					// release one count so can process next message, even after an exception
					doneSemaphore.release();
					doneSemaphore.notifyAll();
				}
			}  
		} 
		closeStreams();  // close on the thread using the stream
		return;
	}


	@Override
	public void close() {
		closed = true;
		writeSemaphore.release(); // wake run so it can see closed and exit
	}


	private void closeStreams() {
		Log.e(threadName, " closeStream called ");
		if (stream != null) {
			try {
				// Flush and close errors are ignored so closing always finishes.
				stream.flush();
			} catch(Throwable e) {}
			try {
				stream.close();
			} catch(Throwable e) {}
		}
	}
	
}
