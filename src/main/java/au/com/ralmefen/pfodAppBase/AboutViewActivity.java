/*
 * Shows the about screen with the app version. When the app state holds a non-empty pending
 * command, that text is shown above the layout's own text. The screen closes itself when no app
 * state is available.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;

@SuppressLint("Registered")
public class AboutViewActivity extends SimpleBaseActivity {

  @Override
  public boolean dispatchBundle(Bundle savedInstanceState, boolean ready) {
    ConnectionController appState = getAppState();
    if (appState == null) {
      onDismiss();
      return true;
    }

    return false;
  }

  @Override
  protected boolean handleServiceReady() {
    if (!super.handleServiceReady()) {
      return false;
    }

    setupContentView(LayoutIds.about_layout, false);
    Button quitBtn = (Button) findViewById(ViewIds.ButtonQuit);
    quitBtn.setVisibility(View.GONE);
    TextView appVersionText = (TextView) findViewById(ViewIds.about_appVersionText);
    appVersionText.setText(PfodBaseActivity2.appVersion);

    getContentRoot();
    return true;
  }

  private void getContentRoot() {
    ConnectionController appState = getAppState();
    if (appState != null) {
      if (appState.getPendingCommand().length() > 0) {
        TextView contentRoot = (TextView) findViewById(ViewIds.aboutTextView);
        // The layout's text is kept, not replaced: the command text goes first, followed by a
        // blank line.
        contentRoot.setText(appState.getPendingCommand() + "\n\n" + contentRoot.getText());
      }
    }
  }

  /**
   * Returning false keeps Android from showing an options menu on this screen.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return false;
  }
}
