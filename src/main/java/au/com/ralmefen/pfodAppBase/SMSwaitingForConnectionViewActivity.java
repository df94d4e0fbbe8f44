/*
 * Shows a waiting message naming the device while an SMS connection has not answered, and refresh
 * replaces it with a could-not-send message. The back key is ignored, so the screen is left
 * through the Quit button, which gets SmsWaitingClickListener, or through the options menu. Menu
 * items open the raw data, debug or about screens, clear the connection's cached images, interrupt
 * back to the connection list with result 6, or dismiss. Missing app state leads to dismissal in
 * dispatchBundle, refresh, the waiting message and the menu handler.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppBase.DrawingSupport.DrawingDefaults;

// shown while waiting for an SMS connection to respond

@SuppressLint("Registered") public class SMSwaitingForConnectionViewActivity extends PfodBaseActivity implements
        Refreshable {

  @Override
  public boolean dispatchBundle(Bundle inputBundle, boolean reloadFromStore) {
    // True only when it dismisses for missing app state; other bundles are not used here.
    boolean handled = false;
    if (getAppState() == null) {
      onDismiss();
      handled = true;
    }
    return handled;
  }


  @Override
  protected synchronized boolean handleServiceReady() {
    boolean handled = false;
    if (super.handleServiceReady()) {
      // The button and message lookups below depend on this layout being set first.
      setupContentView(LayoutIds.sms_await_connection_layout, false);

      Button b = (Button) findViewById(ViewIds.ButtonQuit);
      b.setBackgroundDrawable(DrawingDefaults.defaultBorderDrawable);
      b.setOnClickListener(new SmsWaitingClickListener(this));

      showWaitingMessage();
      handled = true;
    }
    return handled;
  }

  /**
   * Dismisses unconditionally; the quit menu item reaches here.
   */
  final void getContentRoot() {
      onDismiss();
  }


  @Override
  public void onBackPressed() {
    // ignore back button
    return;
  }

  // shows that the SMS could not be sent
  @Override
  public void refresh() {
    ConnectionController connection = getAppState();
    if (connection == null) {
        onDismiss();
    } else {
      // The device display name is appended directly to the resource text, with no separator
      // added.
      String msg0 = this.getString(StringResourceIds.sms_could_not_send);
      msg0 = msg0 + connection.getDeviceDisplayName();
      TextView textView = (TextView) findViewById(ViewIds.sms_waiting_message);
      textView.setText(msg0);
    }
  }

  private void showWaitingMessage() {
    ConnectionController connection = getAppState();
    if (connection == null) {
        onDismiss();
    } else {
      String msg0 = this.getString(StringResourceIds.sms_waiting_for_response_1);
      String msg2 = this.getString(StringResourceIds.sms_waiting_for_response_2);
      // The device name sits between the two resource strings.
      msg0 = msg0 + connection.getDeviceDisplayName() + msg2;
      TextView textView = (TextView) findViewById(ViewIds.sms_waiting_message);
      textView.setText(msg0);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(MenuIds.sms_initial_option_menu, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    for (int i = 0; i < menu.size(); i++) {
      MenuItem itemAt =
              menu.getItem(i);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    pfodAppStateService stateService = this.getStateService();
    ConnectionController appState = getAppState();
    // With the service or app state missing, the screen is dismissed and handled stays true, so
    // the item still counts as consumed.
    if (stateService != null && appState != null) {
      if (item.getItemId() == ViewIds.raw_data) {
        Intent intent = new Intent(this, RawDataViewActivity.class);
        // Request code 5 is shared by the raw data, debug and about screens.
        startActivityForResult(intent, 5);
      } else if (item.getItemId() == ViewIds.clear_image_cache) {
            appState.getSession().deleteCurrentConnectionImages();
      } else if (item.getItemId() == ViewIds.connections_menu) {
          // Interrupts the state service and returns result 6 to the caller before clearing the
          // display.
          pfodAppStateService.requestInterrupt();
          this.setResult(6);
          clearDisplay();
      } else if (item.getItemId() == ViewIds.quit_menu) {
          getContentRoot();
      } else if (item.getItemId() == ViewIds.debug_data) {
        Intent intent = new Intent(this, DebugViewActivity.class);
        startActivityForResult(intent, 5);

      } else if (item.getItemId() == ViewIds.about) {
        Intent intent = new Intent(this, AboutViewActivity.class);
        startActivityForResult(intent, 5);
      } else {
        handled = false;
      }
    } else {
      this.onDismiss();
    }
    return handled;
  }

}
