/*
 * Lets the user add, edit and delete saved connections, shown as a list read from the connection
 * database. checkConnectionState builds the screen when the service is ready and not connected: it
 * loads the message texts, fills the list through refreshList and wires the add buttons, hiding
 * those for Bluetooth, BLE or SMS when the device lacks them. Editor activities report back
 * through onActivityResult, which stores a single pending result and passes it to
 * processPendingResult, or holds it while the initialising flag is set. Each database access opens
 * a ConnectionManager and closes it in a finally block.
 */
package au.com.ralmefen.pfodAppBase;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionManager;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

import java.util.ArrayList;
import java.util.Set;

public class EditConnectionViewActivity extends ConnectionViewBaseActivity {

  /**
   * True from onCreate, onStart and onPause until checkConnectionState has finished building the
   * screen. While it is true, onActivityResult only stores a result, so no result touches the
   * views or the list before they exist.
   */
  private boolean initialising = true;
  /**
   * These texts are loaded from string resources in checkConnectionState and used for error toasts
   * by editConnection and processPendingResult. They stay empty until that load runs.
   */
  private String noSavedMessage = "";
  private String notFoundMessage = "";
  private String noGivenNameMessage = "";
  private String nameInUseMessage = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initialising = true;
  }

  @Override
  protected void onStart() {
    super.onStart();
    initialising = true;
  }

  @Override
  protected synchronized void checkConnectionState() {
    super.checkConnectionState();

    // Once the activity is finishing, no views are built for the closing screen.
    if (finishing) {
      return;
    }

    // Local copy of the service field, used below for the BLE support check.
    pfodAppStateService service = this.service;
    ConnectionController appState = getAppState();
    // The screen is only for editing while no connection is active. With no app state, or with the
    // service already connected, it dismisses itself instead.
    if ((appState == null) || appState.isServiceConnected()) {
      onDismiss();
      return;
    }
    // Pairs with the suppressUi call made in onOptionsItemSelected before the About screen opens,
    // so the UI is active again on return.
    appState.unsuppressUi();

    // showBluetooth decides below whether the Bluetooth add button is hidden or given its
    // listener.
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    boolean showBluetooth = true;
    if (mBluetoothAdapter == null) {
      // Device does not support Bluetooth
      showBluetooth = false;
    }

    // showSMS decides below whether the SMS add button is hidden or given its listener.
    SmsManager sms = SmsManager.getDefault();
    boolean showSMS = true;
    if (sms == null) {
      // SMS not supported
      showSMS = false;
    }

    setLayout(LayoutIds.edit_connections_list);
    // display subtitle
    toolbar.setSubtitle(StringResourceIds.editPfodDevices);

    // The messages are reloaded each time setup runs, before refreshList and processPendingResult
    // may need them.
    notFoundMessage = getString(StringResourceIds.new_connection_activity_not_found);
    noSavedMessage = getString(StringResourceIds.new_connection_activity_no_saved);
    noGivenNameMessage = getString(StringResourceIds.new_connection_activity_no_given_name);
    nameInUseMessage = getString(StringResourceIds.new_connection_activity_name_already_in_use);
    refreshList();

    // Set up the ListView's click listener
    getListView().setOnItemClickListener(onItemClickListener);
    // Both listener fields are set by field initialisers when the activity object is constructed,
    // so they already exist when they are attached here.
    getListView().setOnItemLongClickListener(onItemLongClickListener);

    // Find and set up the "Add Bluetooth" button
    ImageButton addButton = (ImageButton) findViewById(ViewIds.ButtonBluetoothAdd);
    if (!showBluetooth) {
      // Device does not support Bluetooth so don't show it.
      addButton.setVisibility(View.GONE);
    } else {
      View.OnClickListener addBluetoothClickListener = new AddPairedDeviceClickListener(this);
      addButton.setOnClickListener(addBluetoothClickListener);
    }

    addButton = (ImageButton) findViewById(ViewIds.ButtonBLEAdd);
    // The BLE add button is shown only when the service has found Bluetooth LE support.
    if (!service.isBleSupported()) {
      addButton.setVisibility(View.GONE);
    } else {
      View.OnClickListener addBluetoothClickListener = new AddBleDeviceClickListener(this);
      addButton.setOnClickListener(addBluetoothClickListener);
    }

    addButton = (ImageButton) findViewById(ViewIds.ButtonWifiAdd);
    // always supported
    View.OnClickListener addWifiClickListener = new AddWifiConnectionClickListener(this);
    addButton.setOnClickListener(addWifiClickListener);

    // Find and set up the "Add SMS" button
    addButton = (ImageButton) findViewById(ViewIds.ButtonSMSAdd);
    if (!showSMS) {
      // Device does not support SMS so don't show it.
      addButton.setVisibility(View.GONE);
    } else {
      // The SMS add button's listener is a MenuStore created with this activity.
      View.OnClickListener addSMSClickListener = new MenuStore(this);
      addButton.setOnClickListener(addSMSClickListener);
    }

    // The Done button is hidden but still gets a listener; the done menu item in
    // onOptionsItemSelected also goes back.
    Button doneButton = (Button) findViewById(ViewIds.ButtonDone);
    doneButton.setVisibility(View.GONE);
    View.OnClickListener doneClickListener = new BackPressClickListener(this);
    doneButton.setOnClickListener(doneClickListener);

    processPendingResult(); // handle any result that arrived while initialising
    // From here on, onActivityResult handles each result as soon as it arrives.
    initialising = false;
  }

  /**
   * Long presses on list rows go to RowSubtype and short presses go to RowType, each created with
   * this activity.
   */
  private AdapterView.OnItemLongClickListener onItemLongClickListener = new RowSubtype(
      this);

  // Set the on-click listener for the collection view
  private AdapterView.OnItemClickListener onItemClickListener = new RowType(this);

  /**
   * Collects the addresses of the saved connections that are of Bluetooth type.
   *
   * @return the list of Bluetooth connection addresses
   */
  public ArrayList setupToolbar() {
    // Despite its name, this returns the addresses of saved connections whose type is a Bluetooth
    // type, as BleDeviceListActivity checks them. It returns an empty list after dismissing when the app state is gone.
    ArrayList unSavedBondedDevices = new ArrayList();
    ConnectionController appState = getAppState();
    if (appState == null) {
      onDismiss();
    } else {
      // Scans deviceList as last loaded by refreshList. Each row's getMessage value is tested with
      // isBluetoothType, and when it passes, the row's getVersion value is added.
      for (int i = 0; i < deviceList.size(); i++) {
        if (ConnectionManager.isBluetoothType(deviceList.getMessage(i))) {
          unSavedBondedDevices.add(deviceList.getVersion(i));
        }
      }
    }
    return unSavedBondedDevices;
  }

  /**
   * Lists the bonded Bluetooth devices that are not yet saved.
   *
   * @return the list of unsaved bonded devices as "name\naddress"
   */
  public ArrayList getUnsavedBondedDevices() {
    ArrayList unSavedBondedDevices = new ArrayList();
    ConnectionController appState = getAppState();
    if (appState == null) {
      onDismiss();
    } else {
      // The adapter is cached in the app state on first use. If the default adapter is still null
      // afterwards, only a toast is shown and the list stays empty.
      if (appState.getBluetoothAdapter() == null) {
        appState.setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
      }
      if (appState.getBluetoothAdapter() == null) {
        TextFilter.showErrorToast("Bluetooth is not available");
      } else {
        Set<BluetoothDevice> pairedDevices = appState.getBluetoothAdapter().getBondedDevices();
        // If there are paired devices put into the list view
        if (pairedDevices.size() > 0) {
          for (BluetoothDevice device : pairedDevices) {
            String address = device.getAddress();
            String name = device.getName();
            boolean nameOK = true;
            // A non-empty getStateServiceText works as a name prefix filter. With prefix "pfod", a
            // device named "pfodPump" passes, while "Pump" or a null name does not. An empty text
            // lets every device through.
            if (appState.getStateServiceText().length() > 0) {
              nameOK = (name != null) && name.startsWith(appState.getStateServiceText());
            }
            boolean saved = false;
            //check DB for address to see if already stored
            ConnectionManager db = null;
            // The database is opened and closed once per bonded device. A negative id from
            // getConnectionId means the address is not saved yet.
            try {
              db = appState.createDeviceDatabase();
              long id = db.getConnectionId(address);
              saved = (id >= 0);
            } finally {
              if (db != null) {
                db.closeDatabase();
              }
            }
            if (!saved && nameOK) {
              // Each entry is the device name, then the address on the next line.
              unSavedBondedDevices.add(device.getName() + "\n" + device.getAddress());
            }
          }
        }
      }
    }
    return unSavedBondedDevices;
  }

  /**
   * Opens the editor that matches the saved type of the connection at list position i, and always
   * returns true. The editor's result comes back under request code 14, which processPendingResult
   * treats as an update to the existing row.
   */
  public boolean editConnection(long i) {
    Cursor deviceChosen = null;

    // The position is narrowed to int to index deviceList. The row id found there selects the
    // database row.
    long id = deviceList.getRowId((int)i);

    ConnectionController appState = getAppState();
    if (appState == null) {
      onDismiss();
    } else {
      ConnectionManager db = null;
      try {
        db = appState.createDeviceDatabase();

        deviceChosen = db.getConnectionById(id);
        String address = deviceChosen.getString(deviceChosen.getColumnIndex("address")).trim();
        // A blank stored address cannot be edited, so only an error toast is shown. The finally
        // block still closes the cursor and the database on this early return.
        if (address.length() == 0) {
          //no address
          TextFilter.showErrorToast("ERROR: " + notFoundMessage);
          return true;
        }

        Intent connectionEditIntent;
        String type = deviceChosen.getString(deviceChosen.getColumnIndex("type"));
        // Network, serial and local types each have their own editor. Every other type falls
        // through to NewBluetoothConnectionViewActivity.
        if (ConnectionManager.isNetworkType(type)) {
          connectionEditIntent = new Intent(activity, NewWifiConnectionViewActivity.class);
        } else if (ConnectionManager.isSerialType(type)) {
          connectionEditIntent = new Intent(activity, NewSMSConnectionViewActivity.class);
        } else if (ConnectionManager.isLocalType(type)) {
          connectionEditIntent = new Intent(activity, ConnectionEditActivity.class);
        } else {
          connectionEditIntent = new Intent(activity, NewBluetoothConnectionViewActivity.class);
        }
        // putDeviceExtras is given the open cursor, so it runs before the finally block closes
        // that cursor.
        appState.putDeviceExtras(deviceChosen, connectionEditIntent);
        startActivityForResult(connectionEditIntent, 14);

      } finally {
        if (deviceChosen != null) {
          deviceChosen.close();
        }
        if (db != null) {
          db.closeDatabase();
        }
      }
    }
    return true;
  }

  /**
   * Updates the view with list of saved connections.
   */
  private void refreshList() {
    ConnectionController appState = getAppState();
    if (appState == null) {
      onDismiss();
    } else {
      // Initialize the view
      TextView noDevices = (TextView) findViewById(ViewIds.connections_text);
      // The hint switches between an add prompt and an edit prompt, depending on whether the app
      // state reports any saved devices.
      if (appState.getDeviceCount() == 0) {
        noDevices.setText(StringResourceIds.click_to_add_connection);
      } else {
        noDevices.setText(StringResourceIds.click_to_edit_connection);
      }
      getListView().setBackgroundColor(getResources().getColor(ColorResources.black));

      // If no database can be opened, deviceList keeps whatever it held before, and the adapter is
      // rebuilt from that.
      ConnectionManager db = appState.createDeviceDatabase();
      if (db != null) {
        //get connections currently stored
        deviceList = db.getConnectionList();
        db.closeDatabase();
      }
      // A new adapter is built on every refresh, so the list shows deviceList as it stands after
      // each insert, update or delete.
      DeviceListAdapter mPairedDevicesArrayAdapter = new DeviceListAdapter(this, deviceList);
      getListView().setAdapter(mPairedDevicesArrayAdapter);
    }
  }

  /**
   * One slot holds the latest activity result, and a second result stored before processing
   * replaces the first. The fields are volatile, so a write made on one thread is visible to a
   * reader on another.
   */
  private volatile int resultRequestCode = 0;
  private volatile int resultCode = 0;
  private volatile Intent resultData = null;
  private volatile boolean resultPending = false;

  @Override
  public void onActivityResult(int requestCode, int resultock1, Intent data) {
    resultRequestCode = requestCode;
    resultCode = resultock1;
    this.resultData = data;
    this.resultPending = true;
    if (initialising) {
      // keep the result until set up is finished, it is processed then
      return;
    }

    processPendingResult();


  }

  /**
   * Handles at most one stored result and does nothing when none is pending. The flag and data are
   * cleared before any work, so a follow-up editor started from here can store its own result
   * without the old one being handled twice.
   */
  public void processPendingResult() {
    ConnectionController appState = getAppState();
    if (appState == null) {
      onDismiss();
      return;
    }

    if (!resultPending) {
      return; // nothing to do, keep all as they were
    }
    resultPending = false;
    // save pending data
    Intent data = this.resultData;
    resultData = null;
    int requestCode = resultRequestCode;
    int resultock1 = resultCode;


    // Codes 10 and 19 carry a chosen address and name; on OK they open an editor prefilled with
    // defaults under code 13. Code 13 inserts a new connection and code 14 updates an existing
    // one. In both, result code 12 deletes the connection named in the returned data.
    switch (requestCode) {
      case 10:
        if (resultock1 == Activity.RESULT_OK) {
          String address = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_address");
          String btName = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_name");

          //bring up editable name dialog
          Intent connectionPopupIntent = new Intent(this, NewBluetoothConnectionViewActivity.class);
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_name", btName);
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_address", address);
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_host", "");
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_port", 0);
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_password", "");
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_type", "B");
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", 10000);
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_sound_selection", ConnectionManager.getDefaultSoundPath());
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_log_debug", false);
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", true);  // always true on first popup

          //  device added, flag for setting up new
          requestCode = 13;
          startActivityForResult(connectionPopupIntent, requestCode);
        }
        break;

      case 13:
        if (resultock1 == Activity.RESULT_OK) {
          // save the new connection
          String address = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_address");
          String connectionName = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_name");
          String device_host = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_host");
          int device_port = data.getIntExtra("au.com.ralmefen.pfodAppBase.device_port", 0);
          String device_type = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_type");
          String device_password = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_password");
          int device_timeout = data.getIntExtra("au.com.ralmefen.pfodAppBase.device_timeout", 0);
          String device_confirm_menu_selection = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection");
          String device_sound_selection = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_sound_selection");
          boolean log_debug = data.getBooleanExtra("au.com.ralmefen.pfodAppBase.device_log_debug", false);
          boolean device_log_rawdata = data.getBooleanExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", true); // default true on first go;

          ConnectionManager db = null;
          boolean exists = false;
          boolean saved = false;
          String checkedName;
          Cursor deviceChosen = null;
          try {
            db = appState.createDeviceDatabase();

            //check DB for address to see if already stored
            saved = (db.getConnectionId(address) >= 0);
            // An address already stored is never inserted twice. The toast names the saved
            // connection, and the return skips the insert and the list refresh, while finally
            // still closes the cursor and the database.
            if (saved) {
              // already saved
              deviceChosen = db.getConnectionByAddress(address);

              String savedName = deviceChosen.getString(deviceChosen.getColumnIndex("connection"));
              TextFilter.showErrorToast(noSavedMessage + savedName);
              return;
            }

            // A blank name becomes the no-name message text. A name already in use gets "_" and
            // the current connection count appended, so "Pump" with 3 saved connections becomes
            // "Pump_3".
            checkedName = connectionName.trim();
            if (checkedName.length() == 0) {
              checkedName = noGivenNameMessage;
            }
            exists = db.connectionExists(checkedName);
            if (exists) {
              checkedName = checkedName + "_" + db.getConnectionCount();
            }
            db.insertConnection(checkedName, address, device_host, device_port, device_password, device_type, device_timeout, device_confirm_menu_selection, device_sound_selection, log_debug, device_log_rawdata);
          } finally {
            if (deviceChosen != null) {
              deviceChosen.close();
            }
            if (db != null) {
              db.closeDatabase();
            }
          }
          refreshList(); // refresh list of saved connections
          // This toast comes after the insert and refresh, and it reports the adjusted name that
          // was actually saved.
          if (exists) {
            //name already exists so flag to user
            TextFilter.showErrorToast(nameInUseMessage + checkedName);
          }

        } else if (resultock1 == 12) {
          deleteConnection(data);
        }
        break;

      case 14:
        if (resultock1 == Activity.RESULT_OK) {
          //save data in db
          String address = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_address");
          String connectionName = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_name");
          String originalName = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_orginal_name");
          String device_host = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_host");
          int device_port = data.getIntExtra("au.com.ralmefen.pfodAppBase.device_port", 0);
          String device_type = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_type");
          String device_password = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_password");
          int device_timeout = data.getIntExtra("au.com.ralmefen.pfodAppBase.device_timeout", 0);
          String device_confirm_menu_selection = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection");
          String device_sound_selection = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_sound_selection");
          boolean log_debug = data.getBooleanExtra("au.com.ralmefen.pfodAppBase.device_log_debug", false);
          boolean device_log_rawdata = data.getBooleanExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", true); // default true on first go;

          // The row id defaults to -1 when the returned data has none.
          long row_id = data.getLongExtra("au.com.ralmefen.pfodAppBase.device_row_id", -1);
          // In standalone mode the type, timeout and raw-data logging are forced to fixed values,
          // and the name is taken from the device_orginal_name extra. Only the remaining fields
          // can change.
          if (pfodAppStateService.appMode.isStandalone()) {
            device_type = "D";
            device_timeout = 15000;
            connectionName = originalName; // keep the original name
            device_log_rawdata = true;
          }
          String checkedName = connectionName.trim();
          if (checkedName.length() == 0) {
            checkedName = noGivenNameMessage;
          }
          ConnectionManager db = null;
          try {
            db = appState.createDeviceDatabase();
            // Two checks guard the update: the address must not belong to a different row, and the
            // name must not be used by another row. row_id is passed so the edited row does not
            // clash with itself, and either clash shows a toast and leaves the row unchanged.
            String existingName = db.getOtherConnectionName(address,row_id);
            if (existingName != null) {
              TextFilter.showErrorToast("Address "+address+" already saved as "+existingName);
            } else {
              boolean dupName = db.hasDuplicateName(checkedName, row_id);
              if (dupName) {
                TextFilter.showErrorToast("Name " + checkedName + " already saved");
              } else {
                db.updateConnectionById(checkedName, address, device_host, device_port, device_password, device_type, device_timeout, device_confirm_menu_selection, device_sound_selection, row_id, log_debug, device_log_rawdata);
              }
            }
          } finally {
            if (db != null) {
              db.closeDatabase();
            }
          }
          refreshList(); // refresh connection names list in case name or timeout or debugging changes
        } else if (resultock1 == 12) {
          deleteConnection(data);
          refreshList(); // refresh connection names list
        }
        break;

      case 19:
        if (resultock1 == Activity.RESULT_OK) {
          String address = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_address");
          String btName = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_name");

          //bring up editable name dialog
          Intent connectionPopupIntent = new Intent(this, ConnectionEditActivity.class);
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_name", btName);
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_address", address);
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_host", "");
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_port", 0);
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_password", "");
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_type", "L");
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", 10000);
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_sound_selection", ConnectionManager.getDefaultSoundPath());
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_log_debug", false);
          connectionPopupIntent.putExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", true); // default true on first go;

          //  device added, flag for setting up new
          requestCode = 13;
          startActivityForResult(connectionPopupIntent, requestCode);
        }
        break;
    }
  }

  /**
   * Deletes the connection whose address is in the returned data, then clears the stored menus and
   * images for the row id. The id is read before the delete because the address lookup no longer
   * finds the row afterwards.
   */
  private void deleteConnection(Intent data) {
    ConnectionController appState = getAppState();
    if (appState == null) {
      onDismiss();
      return;
    }
    //delete from db
    String address = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_address");
    String connectionName = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_name");
    int device_timeout = data.getIntExtra("au.com.ralmefen.pfodAppBase.device_timeout", 0);
    ConnectionManager db = null;
    try {
      db = appState.createDeviceDatabase();

      long id = db.getConnectionId(address);
      if (id < 0) {
        // already deleted so nothing to do
        return;
      }
      db.deleteByAddress(address);
      appState.getSession().clearMenus(db, id);
      appState.getSession().deleteConnectionImages2(id);
    } finally {
      if (db != null) {
        db.closeDatabase();
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(MenuIds.edit_connection_list_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    ConnectionController appState = getAppState();
    if (appState == null) {
      onDismiss();
      return true;
    }

    // suppressUi runs before the About screen starts; checkConnectionState calls unsuppressUi
    // again later.
    if (item.getItemId() == ViewIds.about) {
      appState.suppressUi();
      startActivityWith(AboutViewActivity.class, null);
      return true;
    }
    if (item.getItemId() == ViewIds.done_menu) {
      onBackPressed();
      return true;
    }

    // Items not handled here return false, so the default menu handling can still run for them.
    return false;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Setting the flag on pause means a result delivered while returning from an editor is held
    // until setup runs again.
    initialising = true;
  }

}
