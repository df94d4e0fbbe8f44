package au.com.ralmefen.pfodAppBase;

import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

class ShowAboutTask implements Runnable {
				final PfodBaseActivity2 owner;

				ShowAboutTask(PfodBaseActivity2 pfodBaseActivity2) {
					owner = pfodBaseActivity2;
				}

				@Override
				public void run() {
					pfodAppStateService appService = owner.getService(); // may be null at end of app on shutdown
					ConnectionController myConnection = owner.getSessionState();
					if ((appService == null) || (myConnection == null)) {
						owner.clearDisplay();
						return;
					}
					// show menu and copy of pending command with about
					if (myConnection.getPendingCommand().length() > 0) {
						// The base layout and main menu are rebuilt only when a command is
						// pending; with none, the current view stays as it is.
						owner.setContentView(LayoutIds.base_layout);
						owner.setupMainMenu();
						// add pending command to top of about text
						TextView aboutText = (TextView) owner.findViewById(ViewIds.aboutTextView);
						String msgSentStr = myConnection.getPendingCommand() + "\n\n";
						// Prepends the command and a blank line to the existing text, e.g. "cmd"
						// gives "cmd\n\n" followed by the old about text.
						aboutText.setText(msgSentStr + aboutText.getText());
						aboutText.invalidate();
					}
				}
			}
