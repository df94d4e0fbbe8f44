/*
 * Shows the connection's raw incoming text in a scrolling view under a fixed title, with the Quit
 * button hidden and no options menu. handleServiceReady builds the layout and fills the text
 * through getContentRoot. It then posts a scroll to the bottom, registers a local broadcast
 * receiver for appended raw data and starts the status timer. onPause stops the timer and
 * unregisters. The lock and registered flag pair the two registration methods, so the receiver is
 * added at most once until unregisterReceiver clears the flag. Missing app state dismisses the
 * screen.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;

//streaming raw data model


@SuppressLint("Registered") public class RawDataViewActivity extends SimpleBaseActivity {

  ScrollView scrollView;
  TextView rawDataView;

  private String title;

  private TextView promptView;

  /**
   * Created in handleServiceReady, which must happen before registerReceiver hands it to the
   * broadcast manager.
   */
  private BroadcastReceiver receiver;

  private Object lock = new Object();

  /**
   * True from a registration until the next unregistration, and read and written only under lock.
   */
  private boolean registered;

  public RawDataViewActivity() {
    registered = false;
  }


  @Override
  public boolean dispatchBundle(Bundle inputBundle, boolean reloadFromStore) {
    // Returns true only when the app state is missing and the screen is dismissed; otherwise the
    // bundle is not used and false is returned.
    boolean handled = false;
    if (getAppState() == null) {
      onDismiss();
      handled = true;
    }
    return handled;
  }

  final void getContentRoot() {
    ConnectionController appState = getAppState();
    if (appState == null) {
      onDismiss();
    } else {
      // Copies the connection's input text into rawDataView, so this needs the view that
      // handleServiceReady looks up.
      appState.showInputText(rawDataView);
      // force re-layout of scrollview
      rawDataView.invalidate();
    }
  }

  private void scrollToBottom() {
    // Posting queues the scroll to run later on the UI thread instead of inside this setup call.
    RawDataScroller rawDataScroller = new RawDataScroller(this);
    scrollView.post(rawDataScroller);
  }

  @Override
  protected synchronized boolean handleServiceReady() {
    boolean handled = false;
    if (super.handleServiceReady()) {
      ConnectionController appState = getAppState();
      if (appState == null) {
        onDismiss();
      } else {
        // The views looked up below exist only once this layout is set. promptView must be found
        // before showTitle writes to it.
        setupContentView(LayoutIds.streaming_raw_data, false);
        scrollView = (ScrollView) findViewById(ViewIds.rawdata_scrollview);
        appState.refreshRawWriter();
        // hide Quit button
        Button button = (Button) findViewById(ViewIds.ButtonQuit);
        button.setVisibility(View.GONE);
        rawDataView = (TextView) findViewById(ViewIds.rawdata_text);
        promptView = (TextView) findViewById(ViewIds.rawdata_prompt);
        rawDataView.setMovementMethod(new ScrollingMovementMethod());
        receiver = new RawDataReceiver(this);
        showTitle(deviceConnection.getBundle(), false, false);
        getContentRoot();
        scrollToBottom();
        // Runs after the receiver is created and the text view is filled.
        registerReceiver();
        appState.setStatusTimer(true);
        handled = true;
      }
    }
    return handled;
  }


  public void showTitle(Bundle titleBundle, boolean reload, boolean isOptMenuChange) {
    // The arguments are ignored, so the title is always this fixed text.
    title = "Raw Data View";
    promptView.setText(title);
    getContentRoot();
  }

  private void registerReceiver() {
    synchronized (lock) {
      // must lock to sync with unregisterReceiver()
      if (!registered) {
        LocalBroadcastManager receiverManager = LocalBroadcastManager.getInstance(this
            .getApplication().getApplicationContext());
        IntentFilter intentFilter = new IntentFilter("au.com.ralmefen.pfodAppBase.appendRawDataIntentFilter");
        receiverManager.registerReceiver(receiver, intentFilter);
        registered = true;
      }
    }
  }

  private void unregisterReceiver() {
    synchronized (lock) {
      // must lock to sync with registerReceiver()
      if (registered) {
        // If unregistering throws, the error is swallowed, but the finally block still runs before
        // the return, so registered is reset either way.
        try {
          LocalBroadcastManager receiverManager = LocalBroadcastManager.getInstance(this
              .getApplication().getApplicationContext());
          receiverManager.unregisterReceiver(receiver);
        } catch (Throwable e1) {
          // ignore
          return;
        } finally {
          registered = false;
        }
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // no menu on raw data view
    return false;
  }


  @Override
  protected void onPause() {
    // Stops the status timer and drops the receiver, so no raw data broadcasts reach this screen
    // while it is paused.
    ConnectionController appState = getAppState();
    if (appState != null) {
      appState.setStatusTimer(false);
    }
    unregisterReceiver();
    super.onPause();
  }

}
