/*
 * Sends the initial image-load command for the given text over the connection when run, so the
 * request can be posted as a Runnable.
 */
package au.com.ralmefen.pfodAppBase;

import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.menu.ProtocolVersion;

class ImageLoadTask implements Runnable {
	ImageLoadTask(V2_NewMenuViewActivity activity, ConnectionController request, String text) {
		this.activity = activity;
		this.request = request;
		this.text = text;
	}

	private final ConnectionController request;
	private final String text;

	final V2_NewMenuViewActivity activity;

	public void run() {
		// Appends `0 to the text, so "x" is sent as "x`0", tagged LOAD_IMAGE_INITIAL with no
		// protocol version.
		request.sendCommand(text + "`0", CmdType.LOAD_IMAGE_INITIAL, ProtocolVersion.NONE);
	}
}
