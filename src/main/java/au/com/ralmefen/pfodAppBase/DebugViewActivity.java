/*
 * Shows the app state's status text in a scrollable debug view and scrolls to the end once the
 * screen is built. The screen is set up in handleServiceReady, only after the base class reports
 * the service ready. It closes itself whenever no app state exists.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;

@SuppressLint("Registered")
public class DebugViewActivity extends SimpleBaseActivity {
  TextView debugText;
  ScrollView debugScroll;

  /**
   * showStatusText writes into debugText, so handleServiceReady must look up that view before this
   * runs.
   */
  private void getContentRoot() {
    ConnectionController appState = getAppState();
    if (appState == null) {
      onDismiss();
      return;
    }

    appState.showStatusText(debugText);
    debugText.invalidate();
  }

  private void scrollToBottom() {
    ScrollToBottomRunnable runnable = new ScrollToBottomRunnable(this);

    // Posting queues the scroll to run after the current setup finishes, not in the middle of it.
    debugScroll.post(runnable);
  }

  private TextView debugPrompt;

  @Override
  protected synchronized boolean handleServiceReady() {
    if (!super.handleServiceReady()) {
      return false;
    }

    if (getAppState() == null) {
      onDismiss();
      return false;
    }

    setupContentView(LayoutIds.debug_view, false);
    debugScroll = (ScrollView) findViewById(ViewIds.debugdata_scrollview);
    // The caller receives RESULT_CANCELED; this screen sets no other result.
    setResult(Activity.RESULT_CANCELED);

    Button quitBtn = (Button) findViewById(ViewIds.ButtonQuit);
    quitBtn.setVisibility(View.GONE);

    debugText = (TextView) findViewById(ViewIds.debugdata_text);
    debugPrompt = (TextView) findViewById(ViewIds.debugdata_prompt);
    debugPrompt.setText("Debug View");

    updateDebugView();
    debugText.setMovementMethod(new ScrollingMovementMethod());
    getContentRoot();

    scrollToBottom();
    return true;
  }

  private void updateDebugView() {
    getContentRoot();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return false;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    for (int i = 0; i < menu.size(); i++) {
      MenuItem it = menu.getItem(i);
      // Any debug_data item is hidden, so this screen does not offer itself again.
      if (it.getItemId() == ViewIds.debug_data) {
        it.setVisible(false);
      }
    }
    return true;
  }

  @Override
  public boolean dispatchBundle(Bundle savedInstanceState, boolean ready) {
    ConnectionController appState = getAppState();
    if (appState == null) {
      onDismiss();
      return true;
    }

    return false;
  }
}
