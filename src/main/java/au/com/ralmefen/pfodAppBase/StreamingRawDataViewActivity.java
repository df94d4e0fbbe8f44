/*
 * Streams the connection's raw text into a scrolling view under a title taken from the bundle and
 * coloured by its markup. handleServiceReady looks up the views, creates the receiver and loads
 * the title. It then fills the text through getContentRoot, posts a scroll to the bottom,
 * registers for appended raw data broadcasts and starts the status timer. onPause stops the timer
 * and unregisters. The lock and registered flag pair the two registration methods, so the receiver
 * is added at most once until it is removed. The raw data menu entry is hidden on this screen.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanner;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RenderCache;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StateConstants;

//streaming raw data model


@SuppressLint("Registered") public class StreamingRawDataViewActivity extends PfodBaseActivity {

  ScrollView scrollView;
  TextView rawDataView;

  private String title;

  private TextView promptView;

  /**
   * Null until handleServiceReady creates it, which happens before registerReceiver needs it.
   */
  private BroadcastReceiver receiver = null;

  private Object lock = new Object();

  /**
   * True while the receiver is registered; read and written only under lock.
   */
  private boolean registered;

  public StreamingRawDataViewActivity() {
    registered = false;
  }


  @Override
  public boolean dispatchBundle(Bundle inputBundle, boolean reloadFromStore) {
    // Returns true only on dismissal for missing app state, and false otherwise.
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
      // rawDataView must already be looked up, so this works only after handleServiceReady has set
      // it.
      appState.showInputText(rawDataView);
      // force re-layout of scrollview
      rawDataView.invalidate();
    }
  }

  private void scrollToBottom() {
    // Posting runs the scroll later on the UI thread instead of inside this setup call.
    StreamingScroller rawDataScroller = new StreamingScroller(this);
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
        // All the findViewById lookups below depend on this layout being set first.
        setupContentView(LayoutIds.streaming_raw_data, false);
        scrollView = (ScrollView) findViewById(ViewIds.rawdata_scrollview);
        appState.refreshRawWriter();
        rawDataView = (TextView) findViewById(ViewIds.rawdata_text);
        promptView = (TextView) findViewById(ViewIds.rawdata_prompt);
        rawDataView.setMovementMethod(new ScrollingMovementMethod());
        receiver = new StreamingReceiver(this);
        // Needs promptView, which is found above. With a non-empty bundle, this also calls
        // getContentRoot, so the text is filled twice during setup.
        loadFromBundle(deviceConnection.getBundle(), true, true);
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

  public void loadFromBundle(Bundle inputBundle, boolean reload, boolean isOptionsMenuChange ) {
    // An empty bundle keeps the previous title and text.
    if (inputBundle.size() != 0) {
      title = inputBundle.getString("au.com.ralmefen.pfodAppBase.rawDataTitle");// plus HTML markup
      RowState rowState = RenderCache.renderLine(title);
      int stateColor = rowState.getColor();
      // Flashing rows use the tertiary state colour instead of their own.
      if (rowState.isFlashing()) {
        stateColor = StateConstants.tertiaryState.getColourNo();
      }
      // OR-ing with 0xFF000000 forces a fully opaque alpha byte.
      promptView.setBackgroundColor(stateColor | 0xFF000000);
      promptView.setTextColor(StateConstants.secondaryState.getColourNo() | 0xFF000000);
      Spanned prompt = MarkupSpanner.applyBlackWhiteColor(rowState.getText(), stateColor);
      promptView.setText(prompt);
      getContentRoot();
    }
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
        // If unregistering throws, the error is swallowed, but finally still resets registered
        // before the return.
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
  public boolean onPrepareOptionsMenu(Menu menu) {
    // hide the raw data menu item
    for (int i = 0; i < menu.size(); i++) {
      MenuItem itemAt =
              menu.getItem(i);
      // This screen already shows raw data, so its menu entry is hidden.
      if (itemAt.getItemId() == ViewIds.raw_data) {
        itemAt.setVisible(false);
      }
    }
    return true;
  }

  @Override
  protected void onPause() {
    // Stops the status timer and drops the receiver while the screen is paused.
    ConnectionController appState = getAppState();
    if (appState != null) {
      appState.setStatusTimer(false);
    }
    unregisterReceiver();
    super.onPause();
  }

}
