/*
 * Click handler that, with both service and session present, raises pfodAppStateService's static
 * interrupt request and then closes the connection; otherwise it only clears the display.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.View;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

class StartClickListener implements View.OnClickListener {
				final PfodBaseActivity2 owner;

				StartClickListener(PfodBaseActivity2 pfodBaseActivity2) {
					owner = pfodBaseActivity2;
				}

				public void onClick(View v) {
					pfodAppStateService appService = owner.getService();
					ConnectionController myConnection = owner.getSessionState();
					if ((appService == null) || (myConnection == null)) {
						owner.clearDisplay();
						return;
					}
					// requestInterrupt is static, so the call goes to the service class and not to
					// the appService instance checked above.
					pfodAppStateService.requestInterrupt();
					myConnection.closeConnection();
				}
			}
