/*
 * Refills the activity's menu display from its stored menu when run, using the connection's busy
 * state and the requested update mode.
 */
package au.com.ralmefen.pfodAppBase;

import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;

class MenuRefreshTask implements Runnable {
	final V2_NewMenuViewActivity activity;
	private final ConnectionController request;
	private final CmdType updateMode;

	MenuRefreshTask(V2_NewMenuViewActivity activity, ConnectionController request, CmdType updateMode) {
		this.activity = activity;
		this.request = request;
		this.updateMode = updateMode;
	}

	public void run() {
		// REFRESH sets the refresh flag. PARTIAL_SLIDER, or a pending partial slider message on
		// the connection, sets the partial-slider flag.
		activity.fillData2(activity.menu, request.isBusy(), (updateMode == CmdType.REFRESH), updateMode == CmdType.PARTIAL_SLIDER
				|| request.isPartialSliderMessage());

	}
}
