package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import au.com.ralmefen.pfodAppBase.TextFilter;
import au.com.ralmefen.pfodAppBase.comms.DeviceConnection;

import java.util.concurrent.Semaphore;

/**
 * Sends queued messages as sms text messages on its own thread.
 * It runs till it shuts down (closed = true).
 */
public class SmsOutputThread extends Thread implements ProtocolHandler {
		
	private String threadName = "outputSMSWriteThread";
	
	public volatile boolean closed = false;
	private final boolean sendFailed = false;
	
	/**
	 * dataAvailable wakes run once per queued message. writeSemaphore holds a single permit: write
	 * or resend takes it, and run returns it after sending.
	 */
	private Semaphore dataAvailable = new Semaphore(0);
	private Semaphore writeSemaphore = new Semaphore(0);  // only one message queued at a time
	
	private final SmsManager smsManager = SmsManager.getDefault();
	private final String phoneNumber;
	protected final DeviceConnection service;
	
	private final String sentAction = "sent";
	
    private final Intent sentIntent = new Intent(sentAction);
    private final PendingIntent sentPendingIntent;
    
    /**
     * 0 means no pfod message has been sent yet, so SmsSentReceiver posts no disconnect.
     */
    volatile long notifyAfter = 0; // sentCount of the last part of a pfod message
    
	private volatile BroadcastReceiver sentReceiver = null;
	
	private volatile ConnectedThread callback;
	
	private Object seqLock = new Object(); 
	
	private volatile long	sentCount = 0;
	volatile long	deliveredCount = 0;
	
	
	private volatile int seqBase = 0;
	private volatile int seqStart = 0;
	private volatile int seq = 0;
	
	private volatile byte[] pendingMessage = null;
	private final Object messageLock = new Object();
	
	private volatile ByteSource2 smsPart = new ByteSource2(); // object to extract base64 encoded part of the message 
  
    public SmsOutputThread(String phoneNumber, DeviceConnection service, ConnectedThread callback) {	    	
		this.phoneNumber = phoneNumber;
		this.service = service;
		this.callback = callback;
		
		// start with one permit so one message can be queued
		synchronized (writeSemaphore) {
			writeSemaphore.release();
			writeSemaphore.notify();
		}
		// Part numbering continues from the ack count saved in the service.
		setSeq(service.getAckCount());
		// register the onSent callback
		sentPendingIntent = PendingIntent.getBroadcast(this.service.getContext(), 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		sentReceiver = new SmsSentReceiver(this);
		this.service.getContext().registerReceiver(sentReceiver, new IntentFilter(sentAction));  
    }
    
    
    final AppHost getBaseService() {
		if (service == null) {
			return null;
		}
		return service.getConnectionModel();
	}

    /**
     * Reports the loss to the service, stops this thread and shuts down the connection. Used when
     * a send fails.
     */
    final void closeSmsThread() {
		service.connectionLost(); 
		close();
		callback.shutdown();
    }
    
    /* If current message is in the process of sending wait till it is finished before
     * sending this message again with the same sequence base.
     */
    @Override
    synchronized public void resend(byte[] data2send) {
		if (closed) {
			return;
		}
		while (!writeSemaphore.tryAcquire()) {
			try {
				synchronized (writeSemaphore) {
					writeSemaphore.wait(50);
				}
			} catch (Throwable e) {
				// ignore
			} 
		} 
		// A resend reuses seqBase, so its parts get the same numbers as the earlier send.
		setSeq(seqBase);
		queueMessage(data2send);
    } 
    
	@Override
	public void resetSequence(int ignore) {
		synchronized (seqLock) {
			seq = 0;
		} 
		
	}
	
    /* Waits for any current message to finish, then sends this message
     * as the start of a new sequence.
     */
    @Override
	synchronized public void write(byte[] data2send) {
		if (closed) {
			// closeConnection in progressing
			return;
		}
		while (!writeSemaphore.tryAcquire()) {
			try {
				synchronized (writeSemaphore) {
					writeSemaphore.wait(50);
				}
			} catch (Throwable e) {
				// ignore
			} 
		} 
		// Every new message starts at a multiple of 3. The service stores that start so a later
		// thread or resend can reuse it.
		seqBase = nextSeq(); 
		service.setAckCount(seqBase); // this msg starts a new sequence of msgs
		seqStart = service.getSequence();
		queueMessage(data2send);
   }
    
    public synchronized void queueMessage(byte[] data2send) {
  	   	synchronized (messageLock) {
   			// replace any current message with this one
   			pendingMessage = new byte[data2send.length+1];
   			System.arraycopy(data2send, 0, pendingMessage, 0,  data2send.length);
   			pendingMessage[pendingMessage.length-1] = 0; // add \0 at the end of each message
			// Checked on the caller's data, without the added trailing 0.
			if (TextFilter.isPfodMessage(data2send)) {
   				AppHost service2 = getBaseService(); 
   				if (service2 != null) {
   					service2.connect();
   				}
   			}
   		}
		synchronized (dataAvailable) { 
			dataAvailable.release();
			dataAvailable.notifyAll();
		}
   }
    
    
    
    // must be thread safe
    public int nextSeq() {
    	synchronized (seqLock) {
    		// Example: seq 4 becomes 6, seq 6 stays 6, and seq 0 stays 0.
    		if (((seq) % 3) != 0) {
    			// round up to next multiple of 3
    			seq = ((seq/3)+1)*3;
    		}
    		return seq;
    	}
    }
    
    public void setSeq(int newseq) {
    	synchronized (seqLock) { 
    		seq = newseq;
    	}
    }

    @Override
    public void run() {
    	
    	try {
    		while (!closed || (pendingMessage != null)) { // send last message then exit
    			try {
        			dataAvailable.acquire();
    			} catch (Throwable e) {
    				// ignore
    				continue;  // and try again
    			}
    			// Once closed is set, the next permit ends the thread without sending
    			// pendingMessage.
    			if (closed) {
    				logClose();
    				return;
    			}
    			
	    		try {
					byte[] fixPendingMessage = pendingMessage;
					if (fixPendingMessage == null) {
						continue; // jump to finally 
					}
					smsPart.setData(fixPendingMessage);
	    			try {	
			 			// seqLock is held for the whole message, so nextSeq, setSeq and
			 			// resetSequence cannot change seq between parts.
			 			synchronized (seqLock) {
				    		while(!smsPart.isAtEnd()) {
								// Each part is numbered with seqStart and the next seq value.
								TextFilter.base64Encode(seqStart, seq++, smsPart); 
	
				    			sentCount++;
				    			if (TextFilter.isPfodMessage(fixPendingMessage)) {
				        			// SmsSentReceiver compares this with deliveredCount to find
				        			// the callback for this part.
				        			notifyAfter = sentCount; // send notification when delivery completes
				        		}
				    			// Every part shares one sentPendingIntent, so the receiver counts
				    			// callbacks instead of matching them to parts.
				    			smsManager.sendTextMessage(phoneNumber, null, smsPart.getName(), sentPendingIntent, null);
			    			}
			 			}
	    			} finally {
	    				synchronized(messageLock) {
							pendingMessage = null;
	    				}
	    			}
	    		} finally {
	    			synchronized (writeSemaphore){
	    				// release one count so can process next message, even after an exception
	    				writeSemaphore.release();
	    				writeSemaphore.notifyAll();
	    			}
	    		}
    		}
    		logClose();
    		return;
    	} catch (Throwable t) {
    		// catch any exceptions, out of memory etc
    		closeSmsThread();
    	}
    }
    

	@Override
	public void close() {
		closed = true;
		if (sentReceiver != null) {
			service.getContext().unregisterReceiver(sentReceiver);
			// Cleared so that a second close does not unregister again.
			sentReceiver = null;
		}	  
	}


	private void logClose() {
		Log.e(threadName, " closeStream called ");
	}
   
}
