/*
 * Lists saved connections read from the device database and hands the chosen one back to the
 * caller. checkConnectionState builds the screen when the service is not connected, and dismisses
 * it when there is no app state or a connection already exists. A tapped row's list position is
 * mapped to a database row id, and that row's Intent is returned with RESULT_OK before the screen
 * closes. The options menu leads to the connection editor, the about screen and quit.
 */
package au.com.ralmefen.pfodAppBase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionManager;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppBase.DrawingSupport.DrawingDefaults;

public class ConnectionViewActivity extends ConnectionViewBaseActivity {
  private AdapterView.OnItemClickListener itemClickListener;

  public ConnectionViewActivity() {
    itemClickListener = new ConnectionItemClickListener(ConnectionViewActivity.this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The result code is 3 unless connectToDevice later replaces it with RESULT_OK.
    setResult(3);
  }

  @Override
  protected synchronized void checkConnectionState() {
    super.checkConnectionState();

    // Once the finishing flag is set, the views are left alone.
    if (finishing) {
      return;
    }

    pfodAppStateService service = this.service;
    ConnectionController appState = getAppState();
    // A connected service leaves nothing to choose, so the list closes.
    if (appState == null || appState.isServiceConnected()) {
      onDismiss();
      return;
    }

    // Undoes the suppressUi call made when the about screen is opened from the menu.
    appState.unsuppressUi();
    service.resetConnectionState();

    setLayout(LayoutIds.connections_list);
    toolbar.setTitle(StringResourceIds.app_display_name);
    toolbar.setSubtitle("Connect to");
    TextView top2TextView = (TextView) findViewById(ViewIds.connections_text_button);
    top2TextView.setText(StringResourceIds.use_menu_to_edit);
    populateConnections();
    this.getListView().setOnItemClickListener(itemClickListener);
    Button quitBtn = (Button) findViewById(ViewIds.ButtonExit);
    quitBtn.setTextColor(Color.BLACK);
    quitBtn.setBackgroundDrawable(DrawingDefaults.defaultBorderDrawable);
    quitBtn.setOnClickListener(new ConnectionClickListener(ConnectionViewActivity.this));

    // When a forced refresh is pending, ConnectionRunnable fills the list again on the main thread
    // after this method has returned.
    if (appState.consumeForceRefresh()) {
      Runnable mUpdateUi = new ConnectionRunnable(ConnectionViewActivity.this);

      Handler mHandler = new Handler(Looper.getMainLooper());
      mHandler.post(mUpdateUi);
    }
  }

  private void populateConnections() {
    ConnectionController appState2 = getAppState();
    if (appState2 == null) {
      onDismiss();
      return;
    }

    {
      // The database is closed as soon as the list has been read. If it cannot be created,
      // deviceList keeps its earlier value.
      ConnectionManager fillDeviceDB2 = appState2.createDeviceDatabase();

      if (fillDeviceDB2 != null) {
        deviceList = fillDeviceDB2.getConnectionList();
        fillDeviceDB2.closeDatabase();
      }
    }
    // update labels
    TextView top2TextView = (TextView) findViewById(ViewIds.connections_text);
    // The label follows the app state's device count, not the size of the list just read.
    if (appState2.getDeviceCount() == 0) {
      top2TextView.setText(StringResourceIds.no_prompt);
    } else {
      top2TextView.setText(StringResourceIds.select_to_connect);
    }
    this.getListView().setBackgroundColor(getResources().getColor(ColorResources.color_primary_dark));
    DeviceListAdapter adapter = new DeviceListAdapter(ConnectionViewActivity.this, deviceList);
    this.getListView().setAdapter(adapter);
  }

  private class ConnectionItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      outerPfodBaseActivity.connectToDevice(position);
    }

    ConnectionViewActivity outerPfodBaseActivity;

    ConnectionItemClickListener(ConnectionViewActivity outerPfodBaseActivity) {
      this.outerPfodBaseActivity = outerPfodBaseActivity;
    }
  }

  private class ConnectionRunnable implements Runnable {
    @Override
    public void run() {
      outerPfodBaseActivity.populateConnections();
    }

    ConnectionViewActivity outerPfodBaseActivity;

    ConnectionRunnable(ConnectionViewActivity outerPfodBaseActivity) {
      this.outerPfodBaseActivity = outerPfodBaseActivity;
    }
  }

  /**
   * Returns the selected connection's details to the caller as the result Intent and closes.
   */
  void connectToDevice(long position) {
    // getRowId turns the clicked list position into the database id that loadDeviceIntent expects.
    long id = deviceList.getRowId((int) position);
    ConnectionController appState2 = getAppState();
    if (appState2 == null) {
      onDismiss();
      return;
    }

    Intent intent = appState2.loadDeviceIntent(id);
    setResult(Activity.RESULT_OK, intent);

    finishAndClose();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(MenuIds.connection_list_menu, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    ConnectionController appState2 = getAppState();

    if (appState2 == null) {
      onDismiss();
    } else {
      for (int i = 0; i < menu.size(); i++) {
        MenuItem it = menu.getItem(i);
        if (it.getItemId() == ViewIds.add_edit_connections_menu) {
          if (appState2 == null || appState2 == null) {
            it.setVisible(false);
          }
        }
      }
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    ConnectionController appState2 = getAppState();

    if (appState2 == null) {
      onDismiss();
      return true;
    } else if (item.getItemId() == ViewIds.add_edit_connections_menu) {
      this.setupToolbar();
      return true;
    } else if (item.getItemId() == ViewIds.about) {
      // The UI stays suppressed while the about screen is shown; checkConnectionState and
      // setupToolbar re-enable it through unsuppressUi.
      appState2.suppressUi();
      startActivityWith(AboutViewActivity.class, null);
      return true;
    } else if (item.getItemId() == ViewIds.quit_menu) {
      onDismiss();
      return true;
    }

    // Unhandled items return false so Android can pass them to other handlers.
    return false;
  }

  /**
   * Called from the add/edit menu item: re-enables the UI and opens EditConnectionViewActivity.
   */
  public void setupToolbar() {
    ConnectionController appState = getAppState();

    if (appState == null) {
      onDismiss();
    } else {
      appState.unsuppressUi();
      startActivityWith(EditConnectionViewActivity.class, null);
    }
  }
}
