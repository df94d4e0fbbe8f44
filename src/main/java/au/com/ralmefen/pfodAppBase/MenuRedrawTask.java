/*
 * Redraws the activity's current menu when run, passing whether the connection is busy along with
 * two flags taken from the update mode.
 */
package au.com.ralmefen.pfodAppBase;

import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;

class MenuRedrawTask implements Runnable {
	private final ConnectionController request;
	private final CmdType updateMode;

	MenuRedrawTask(V2_NewMenuViewActivity activity, ConnectionController request, CmdType updateMode) {
		this.activity = activity;
		this.request = request;
		this.updateMode = updateMode;
	}

	final V2_NewMenuViewActivity activity;

	public void run() {
		// The third argument is true only for REFRESH. The fourth is true for PARTIAL_SLIDER or
		// whenever the connection reports a partial slider message, so a REFRESH with such a
		// message sets both.
		activity.fillData2(activity.menu, request.isBusy(), (updateMode == CmdType.REFRESH), updateMode == CmdType.PARTIAL_SLIDER
				|| request.isPartialSliderMessage());
	}
}
