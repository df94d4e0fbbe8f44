/*
 * Adapts ProtocolHandler to GATT by passing each write straight to the owner's
 * BluetoothStateHelper on the caller's thread; the other methods do nothing.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class GattOutputStream implements ProtocolHandler {
	final GattConnectionService owner;
	byte[] lastData;
	
	GattOutputStream(GattConnectionService owner) {
		this.owner = owner;
		 lastData = new byte[0];
	}
	
	@Override
	public void write(byte[] data) {
		// lastData keeps its own copy of the bytes written.
		lastData = new byte[data.length];
		System.arraycopy(data, 0,  lastData, 0,  data.length);
		owner.connectionHandler.write(lastData);
	}

	@Override
	public void resend(byte[] data2send) {
		// not used
		
	}

	@Override
	public void start() {
		// no actual thread
	}

	@Override
	public void close() {
		// no actual thread
		
	}

	@Override
	public void resetSequence(int ignore) {
		// not used for GATT

		
	} 
}
