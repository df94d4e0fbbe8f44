/*
 * Runs an abstract Android activity that ties its screen to a bound pfodAppStateService and that
 * service's current ConnectionController session. onStart starts the service and onResume binds
 * it; once bound, initialiseConnection builds the layout, toolbar and main menu, then decides
 * whether to close, reconnect, open the connection list or process a saved activity result.
 * onActivityResult stores child-activity results in the pending fields, and handleActivityResult
 * turns them into pfod commands, device changes or shutdown, either at once or later during setup.
 * Most methods first fetch the service and session and call clearDisplay if either is null. UI
 * work from other threads is posted to the main looper as task objects.
 */
package au.com.ralmefen.pfodAppBase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionData;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionManager;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionState;
import au.com.ralmefen.pfodAppBase.ActivitySupport.AppVariant;
import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ValidationResult;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppBase.DrawingSupport.DrawingDefaults;
import au.com.ralmefen.pfodAppBase.menu.ProtocolVersion;

import java.util.ArrayList;

/**
 * Subclasses supply onPfodStateChanged and getMainActivityClass, and may override getAppType,
 * onReadyHook and restoreState; the rest of the connection flow is shared.
 */
public abstract class PfodBaseActivity2 extends android.support.v7.a.e implements NavigationHost {

  /**
   * Set in onCreate to the newest instance; registration with the service and the licence dialogs
   * use it rather than this, so they target the most recently created activity.
   */
  public static PfodBaseActivity2 currentInstance;

  /**
   * Built in setupMainMenu from the first version resource text plus the package versionCode;
   * appVersionText adds a space and the second version text, so versionCode 42 gives text1 + "42"
   * + " " + text2.
   */
  public static String appVersion;
  public static String appVersionText;

  // salt for the licence obfuscator, replace with your own 20 random bytes
  public final static byte[] obfuscationSalt = new byte[]{
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};


  /**
   * Applied by setupToolbar only when non-null; the title is then replaced by the session's device
   * display name whenever a session exists.
   */
  public static Drawable toolbarLogo = null;
  public static String toolbarTitle = "";

  protected Toolbar toolbar;

  /**
   * Both dialogs are dismissed by onDismiss and cancelled in onPause, where either one being
   * non-null also triggers a device reset and dismissal.
   */
  protected AlertDialog primaryDialog;
  protected AlertDialog secondaryDialog;


  private Menu optionsMenu = null;

  /**
   * Set by clearDisplay just before finish() is called.
   */
  boolean finishRequested = false;

  /**
   * Set true in onCreate, onStart and onPause, and cleared only at the end of the fallback branch
   * of initialiseConnection; while true, onActivityResult only stores the result.
   */
  protected boolean needsSetup = true;

  static boolean initialised = false;

  /**
   * These four messages are read from resources in initialiseConnection and stay empty until it
   * has run; the two errorOpeningAddress parts are placed before and after the quoted device name
   * in the connect-failure toast.
   */
  private String newConnectionNotFoundMsg = "";
  String errorOpeningAddressPart1 = "";
  String errorOpeningAddressPart2 = "";
  private String blankAddressMsg = "";


  /**
   * Read through getAddress, which maps null to "" and trims surrounding whitespace.
   */
  protected static String address = ""; // stores the address of the connected device

  /**
   * MarketType.None makes checkLicence go straight to licenceCallback without building
   * licenceChecker.
   */
  public MarketType licenceMode = MarketType.AndroidMarket;

  // public key passed to the licence checker
  String licencePublicKey = "";

  /**
   * licenceCallback is created in initialiseConnection; licenceChecker is built on the first
   * checkLicence call outside MarketType.None and set back to null in onStop, so the next check
   * builds a fresh one.
   */
  private com.google.a.a.a.m licenceCallback = null;
  private com.google.a.a.a.i licenceChecker = null;
  private PhoneStateListener phoneStateListener = null;
  /**
   * Stays 1 for standalone apps; otherwise initialiseConnection replaces it with the String
   * hashCode of ANDROID_ID, and it is compared with the device_checked extra returned by
   * applyDeviceIntent.
   */
  protected int deviceIdHash = 1; // hash of the device's android id

  private Intent serviceIntent = null;
  /**
   * Volatile so that a service reference or bound flag written on one thread is visible to
   * lifecycle methods reading it on another.
   */
  volatile pfodAppStateService pfodService = null;
  volatile boolean serviceBound = false;
  private ServiceConnection serviceConnection = new LicenceServiceConnection(this);

  /**
   * Holds one child-activity result between onActivityResult and handleActivityResult; a newer
   * result overwrites an unhandled older one, and hasPendingResult is written last.
   */
  private volatile int pendingRequestCode = 0;
  private volatile int pendingResultCode = 0;
  private volatile Intent pendingResultIntent = null;
  private volatile boolean hasPendingResult = false;



  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    currentInstance = this;
    // Kept so that onStart can start the service on every start, not just the first.
    serviceIntent = new Intent(this, pfodAppStateService.class);

    needsSetup = true;

    phoneStateListener = new ServiceStateListener(this);
  }

  /**
   * Does nothing until setupToolbar has found the toolbar, so it is a no-op for the early part of
   * initialiseConnection.
   */
  @Override
  public void setTitleText(String title) {
    if (toolbar != null) {
      toolbar.b(title);
    }
  }

  @Override
  public void showMessage(String msg) {
    if (toolbar != null) {
      toolbar.c(msg);
    }
  }

  /**
   * Posting to the main looper lets background connection code call this; running and alternate
   * are handed unchanged to UpdateTitleTask.
   */
  @Override
  public void showProgress(boolean running, boolean alternate) {
    new Handler(Looper.getMainLooper()).post(new UpdateTitleTask(this, alternate, running));
  }


  @Override
  public void setButtonsEnabled(boolean enable) {
    // The menu is stored by onCreateOptionsMenu, so this does nothing before the options menu
    // exists or when it lacks the progress item; enable passes the indeterminate progress layout
    // id and disable passes null.
    if (optionsMenu != null) {
      MenuItem progress = optionsMenu.findItem(ViewIds.progress_menu);
      if (progress != null) {
        if (enable) {
          android.support.v4.h.aw.b(progress, LayoutIds.toolbar_indermediate_progress);
        } else {
          android.support.v4.h.aw.a(progress, (View) null);
        }
      }
    }
  }

  /**
   * Synchronized with onResume and onPause, so setup never overlaps pause handling on the same
   * instance.
   */
  protected synchronized void initialiseConnection() {
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    if (service == null || conn == null) {
      clearDisplay();
      return;
    }
    // The session is attached to this activity before its title and status are read, so both are
    // shown on the new toolbar.
    conn.attachActivity((NavigationHost) this);
    setTitleText(conn.getConnectionTitle());
    showMessage(conn.getStatusMessage());
    if (conn.isClosed()) {
      service.createSession();
    }
    service.addActivity(currentInstance);
    // The device hash is only needed for the licence comparison, which standalone apps skip.
    if (false == getAppType().isStandalone()) {
      deviceIdHash = computeDeviceIdHash();
    }

    newConnectionNotFoundMsg = getString(StringResourceIds.new_connection_activity_not_found);
    errorOpeningAddressPart1 = getString(StringResourceIds.error_opening_address_1);
    errorOpeningAddressPart2 = getString(StringResourceIds.error_opening_address_2);
    blankAddressMsg = getString(StringResourceIds.blank_address);

    getResources().getString(StringResourceIds.security);

    // The layout must be set before setupMainMenu, which looks up the toolbar, buttons and version
    // text by id.
    setContentView(LayoutIds.base_layout);
    setupMainMenu();
    new DialogCancelListener(this);

    refreshUi();

    licenceCallback = new LicenseCallback(this);
    service.addActivity(currentInstance);

    // With the session's service already connected, onDismiss dismisses the dialogs and, unless a
    // reconnect is running, closes the session and finishes.
    if (conn.isServiceConnected()) {
      // the service is already connected
      onDismiss();
    } else if (!conn.isSuspendedSlider() && !conn.isSliderOpen()) {
      // Only when the slider is neither suspended nor open; showErrorMessage suspends it, which
      // skips this whole connect branch.
      if ((conn.getBluetoothAdapter() != null) && (conn.getBluetoothAdapter().isEnabled()) && (false == getAppType().isStandalone())) {
        conn.setPendingCommand("Bluetooth enabled");
        refreshUi();
      }

      // BLE support is set only on API 18 or later with the Bluetooth LE feature; otherwise it
      // stays cleared.
      service.setBleSupported(false);
      if (android.os.Build.VERSION.SDK_INT >= 18) {
        if (getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
          service.setBleSupported(true);
        } else {
          service.setBleSupported(false);
        }
      }

      // readyToStart is false when a stored connection exists but is not STATE_CONNECTED; with no
      // stored connection it stays true and the fallback runs only if startActivityForBundle
      // returns false.
      ConnectionData config = getConnection();
      boolean readyToStart = true;
      if (config != null) {
        if (config.getConnectionState() != ConnectionState.STATE_CONNECTED) {
          readyToStart = false;
        }
      }
      if (!readyToStart || (false == conn.startActivityForBundle((Bundle) null))) {

        if (!pfodAppStateService.isInterruptRequested() && !hasPendingResult
            && service.getConnectionStore().isConnectionValid()) {
          // nothing to do here
        }
        // An interrupt closes an open session; when the session is already closed and no reconnect
        // is running or finished, connecting restarts from the connection list.
        if (pfodAppStateService.isInterruptRequested()) {
          if (!conn.isClosed()) {
            conn.closeConnection();
          } else {
            if (ConnectionController.isReconnecting()) {
              // already being reconnected
            } else if (conn.isServiceConnected()) {
              // already reconnected
            } else {
              startConnecting();
            }
          }
        } else {
          // Without an interrupt, a result saved while setup was pending is processed now;
          // otherwise an invalid stored connection sends the user to the connection activity.
          if (hasPendingResult) {
            handleActivityResult();
          } else {
            boolean connVal = service.getConnectionStore().isConnectionValid();
            if (!connVal) {
              attachActivity(this);
            }
          }
        }
        // Cleared only on this path, so later onActivityResult calls are handled immediately only
        // after this fallback has run.
        needsSetup = false;
      }
    }
  }

  /**
   * Any failure to read the package info is swallowed and leaves versionCode as "0", so the label
   * is never missing.
   */
  private String buildVersionLabel() {
    String ver = "0";
    try {
      ver = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    } catch (Throwable t) {
    }

    return "" + getResources().getText(StringResourceIds.app_version1) + ver;
  }

  private String appendVersionSuffix(String prefix) {
    CharSequence t2 = getResources().getText(StringResourceIds.app_version2);
    return prefix + " " + t2;
  }

  /**
   * Skipped while ConnectionController reports a reconnect, so the connection activity is not
   * opened over it.
   */
  protected void attachActivity(PfodBaseActivity2 newActivity) {
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    if (service == null || conn == null) {
      clearDisplay();
      return;
    }
    if (!ConnectionController.isReconnecting()) {
      conn.attachConnectionActivity(newActivity);
    }
  }

  void setService(pfodAppStateService service) {
    pfodService = service;
  }

  final pfodAppStateService getService() {
    return pfodService;
  }

  /**
   * Returns null until setService has stored the service, which makes callers take their
   * clearDisplay path.
   */
  protected ConnectionController getSessionState() {
    pfodAppStateService service = getService();
    return service == null ? null : service.getCurrentSession();
  }

  /**
   * Flag 0 omits BIND_AUTO_CREATE, so the binding relies on the service already started by
   * onStart.
   */
  protected final void bindPfodService() {
    Intent intent = new Intent(this, pfodAppStateService.class);
    bindService(intent, serviceConnection, 0);
  }

  protected ConnectionData getConnection() {
    pfodAppStateService service = getService();
    return service == null ? null : service.getConnectionStore();
  }

  /**
   * serviceBound is reset in finally even if unbindService throws, so a second call does nothing.
   */
  protected final void unbindPfodService() {
    if (serviceBound) {
      try {
        unbindService(serviceConnection);
      } catch (Throwable t) {

      } finally {
        serviceBound = false;
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  private int computeDeviceIdHash() {
    String androidId = android.provider.Settings.Secure.getString(getContentResolver(),
          android.provider.Settings.Secure.ANDROID_ID);
    return androidId.hashCode();
  }

  /**
   * The session lock serialises checks; DELETE_ON_FAIL marks a check as in progress, so a repeated
   * call only refreshes the "waiting .." status and returns.
   */
  public void checkLicence() {
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    if (service == null || conn == null) {
      clearDisplay();
      return;
    }
    synchronized (conn.getLock()) {
      conn.updateStatus(conn.getDeviceDisplayName(), "waiting ..", true);
      if (conn.getMessageValidity() == ValidationResult.DELETE_ON_FAIL) {
        // check already in progress
        return;
      }
      setButtonsEnabled(true);
      conn.setMessageValidity(ValidationResult.DELETE_ON_FAIL);
      if (licenceMode == MarketType.None) {
        licenceCallback.a(256);
      } else {
        // The checker is built once from the salt, package name, ANDROID_ID and licencePublicKey,
        // and reused until onStop clears it.
        if (licenceChecker == null) {
          String androidId = android.provider.Settings.Secure.getString(getContentResolver(),
              android.provider.Settings.Secure.ANDROID_ID);
          licenceChecker = new com.google.a.a.a.i(this,
              new com.google.a.a.a.t(this,
                  new com.google.a.a.a.a_2(
                      obfuscationSalt,
                      getPackageName(),
                      androidId
                  )),
              licencePublicKey);
        }
        licenceChecker.a(licenceCallback);
      }
    }
  }



  /**
   * Callable from any thread because ShowAboutTask runs on the main looper.
   */
  public void refreshUi() {
    new Handler(Looper.getMainLooper()).post(new ShowAboutTask(this));
  }




  /**
   * Title precedence: the static toolbarTitle is applied first, then the session's device display
   * name overrides it when a session exists.
   */
  private void setupToolbar() {
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    // Find our Toolbar and setup as ActionBar
    toolbar = (Toolbar) findViewById(ViewIds.toolbar);
    if (toolbar != null) {
      a(toolbar);
      if (toolbarLogo != null) {
        toolbar.a(toolbarLogo);
      }
      if (toolbarTitle != null) {
        toolbar.b(toolbarTitle);
      }
      if (conn != null) {
        toolbar.b(conn.getDeviceDisplayName());
      }
    }
  }

  /**
   * Requires base_layout to be set already; it writes the default main-menu title and
   * not-connected status into the stored connection, then wires the connect and quit buttons and
   * fills the version text.
   */
  final void setupMainMenu() {
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    if (service == null || conn == null) {
      clearDisplay();
      return;
    }
    ConnectionData config = getConnection();
    if (config == null) {
      clearDisplay();
      return;
    }
    config.setMainMenuTitle(getResources().getString(StringResourceIds.app_main_menu));
    config.setStatusText(getResources().getString(StringResourceIds.not_connected));
    setupToolbar();

    Button connectBtn = (Button) findViewById(ViewIds.ButtonConnections);
    connectBtn.setBackgroundDrawable(DrawingDefaults.defaultBorderDrawable);
    connectBtn.setOnClickListener(new StartClickListener(this));

    TextView about_version = (TextView) findViewById(ViewIds.about_appVersionText);
    appVersion = buildVersionLabel();
    appVersionText = appendVersionSuffix(appVersion);
    about_version.setText(appVersionText);
    Button quitBtn = (Button) findViewById(ViewIds.ButtonQuit);
    quitBtn.setBackgroundDrawable(DrawingDefaults.defaultBorderDrawable);
    quitBtn.setOnClickListener(new ActionClickListener(this));
  }

  /**
   * The progress dialog is shown on the main looper, so background code may call this.
   */
  final void showInfoMessage(String msg) {
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    if (service == null || conn == null) {
      clearDisplay();
      return;
    }
    new Handler(Looper.getMainLooper()).post(new ShowProgressDialogTask(this, msg));
  }

  /**
   * The slider is suspended and the session closed before the alert is queued, so a later
   * initialiseConnection does not try to reconnect.
   */
  final void showErrorMessage(String msg) {
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    if (service == null || conn == null) {
      clearDisplay();
      return;
    }
    conn.setSuspendedSlider(true);
    conn.closeSession();
    new Handler(Looper.getMainLooper()).post(new ShowAlertDialogTask(this, msg));

  }


  /**
   * Accepts null and ignores any exception from dismiss, so teardown continues even if the
   * dialog's window is gone.
   */
  private void dismissDialog(Dialog dlg) {
    if (dlg != null) {
      try {
        dlg.dismiss();
      } catch (Throwable t) {

      }
    }
  }

  public String getAddress() {

    return (address == null ? "" : address.trim());
  }

  private void dismissDialogs() {
    dismissDialog(primaryDialog);
    dismissDialog(secondaryDialog);
  }

  /**
   * Dialogs are dismissed even when the service is missing; while a reconnect is running nothing
   * else happens, otherwise Wi-Fi is restored, the session and service are closed and the activity
   * finishes.
   */
  @Override
  public void onDismiss() {
    dismissDialogs();
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    if (service == null || conn == null) {
      clearDisplay();
      return;
    }
    if (!ConnectionController.isReconnecting()) {
      enableWifi();
      conn.closeSession();
      conn.stopServiceAndClose();
      clearDisplay();
    }
  }

  /**
   * Turns Wi-Fi on only for non-standalone apps and only when the session's consumeWifiInitiallyOn
   * returns true.
   */
  private void enableWifi() {
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    if ((service != null) && (conn != null)
        && (false == getAppType().isStandalone()) && (conn.getSession().consumeWifiInitiallyOn())) {
      // enable wifi if it was on initially
      WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
      if (wifiManager != null) {
        wifiManager.setWifiEnabled(true);
      }
    }
  }

  /**
   * Every missing-service guard ends here: the activity finishes, the service is told to shut down
   * when present, and the binding is released.
   */
  @Override
  public void clearDisplay() {

    finishRequested = true;

    pfodAppStateService service = getService();
    finish();
    if (service != null) {
      service.shutdownApp();
    }
    unbindPfodService();

  }

  @Override
  public void onStart() {
    super.onStart();
    // Started as well as bound, so the service can outlive this activity's binding.
    startService(serviceIntent);

    needsSetup = true;
  }

  /**
   * The message is text1 + " " + reason + " " + text2; the dialog is not cancelable, so the user
   * must choose Retry or Close.
   */
  final AlertDialog createLicenceRetryDialog(String reason) {
    AlertDialog.Builder builder = new AlertDialog.Builder(PfodBaseActivity2.this.currentInstance);
    builder.setTitle(PfodBaseActivity2.this.currentInstance.getResources().getString(StringResourceIds.licence_retry_message))
          .setMessage(PfodBaseActivity2.this.currentInstance.getResources().getString(StringResourceIds.licence_retry_message_1) + " "
                + reason + " "
                + PfodBaseActivity2.this.currentInstance.getResources().getString(StringResourceIds.licence_retry_message_2)
          ).setPositiveButton("Retry", new LicenceRetryClickListener(PfodBaseActivity2.this))
          .setCancelable(false)
          .setNegativeButton("Close", new LicenceCancelClickListener(PfodBaseActivity2.this));
    AlertDialog retryLicenceDialog = builder.create();
    return retryLicenceDialog;
  }

  /**
   * Not cancelable and offers only Close, so the failure must be acknowledged.
   */
  final AlertDialog createLicenceFailedDialog(String reason) {
    AlertDialog.Builder builder = new AlertDialog.Builder(PfodBaseActivity2.this.currentInstance);
    builder.setTitle(PfodBaseActivity2.this.currentInstance.getResources().getString(StringResourceIds.licence_failed_message))
          .setMessage(PfodBaseActivity2.this.currentInstance.getResources().getString(StringResourceIds.licence_failed_message_1) + " "
                + reason + " "
                + PfodBaseActivity2.this.currentInstance.getResources().getString(StringResourceIds.licence_failed_message_2))
          .setCancelable(false)
          .setNegativeButton("Close", new DialogDismissClickListener(PfodBaseActivity2.this));
    AlertDialog failLicenceDialog = builder.create();
    return failLicenceDialog;

  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // save the result; it is handled now only if setup has already finished,
    // otherwise during setup from onResume

    pendingRequestCode = requestCode;
    // The fields are only stored here; handleActivityResult consumes them now if setup is done,
    // otherwise initialiseConnection does so later.
    pendingResultCode = resultCode;
    pendingResultIntent = data;
    hasPendingResult = true;
    if (needsSetup == false) {

      handleActivityResult();

    }


  }

  /**
   * An already-connected session also counts as a reason to clearDisplay; otherwise the interrupt
   * flag and connection state are reset and the connection view opens after 500 ms.
   */
  public void startConnecting() {
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    if (service == null || conn == null || conn.isServiceConnected()) {
      clearDisplay();
      return;
    }
    enableWifi();
    pfodAppStateService.resetInterruptRequest();
    service.resetConnectionState();

    // slight delay before opening the connection view
    new Handler(Looper.getMainLooper()).postDelayed(new OpenConnectionViewTask(this), 500);
  }


  /**
   * A result code of 5 returns before hasPendingResult is cleared, so that result stays saved;
   * other results clear the pending fields before dispatch, so a nested call finds nothing
   * pending.
   */
  public void handleActivityResult() {
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    if (service == null || conn == null) {
      clearDisplay();
      return;
    }
    if ((pendingResultCode == 5) || (!hasPendingResult)) {
      return;
    }
    refreshUi();
    hasPendingResult = false;
    Intent data = pendingResultIntent;
    pendingResultIntent = null;
    int requestCode = pendingRequestCode;
    int resultCode = pendingResultCode;

    synchronized (conn.getLock()) {
      // Result code 6 follows the same close-or-restart rule as an interrupt in
      // initialiseConnection.
      if (resultCode == 6) {
        if (!conn.isClosed()) {
          conn.closeConnection();
        } else {
          if (ConnectionController.isReconnecting()) {
            // already being reconnected
          } else if (conn.isServiceConnected()) {
            // already reconnected
          } else {
            startConnecting();
          }
        }
      } else if (resultCode == 3) {
        conn.stopServiceAndClose();
        setResult(3);
        conn.closeConnection();

        onDismiss();
        return;
      } else if ((resultCode == RESULT_CANCELED) || (resultCode == 4)
            || (resultCode == 1) || (resultCode == 2)) {
        // ignored
      } else {
        // Remaining result codes are dispatched by the request code that launched the child
        // activity.
        switch (requestCode) {
          case 2:
            // Request 2: in a non-standalone app a result other than RESULT_OK leaves a message
            // and an error toast; otherwise the connection activity is attached.
            if ((conn.getBluetoothAdapter() != null) && (conn.getBluetoothAdapter().isEnabled()) && (false == getAppType().isStandalone())) {
              conn.setPendingCommand("Bluetooth enabled");
            }
            if ((resultCode != RESULT_OK) && (false == getAppType().isStandalone())) {
              Log.d("pfodAppBase", "BT not enabled");
              conn.setPendingCommand("Bluetooth must be enabled\nto run pfodApp.");
              String msg = getResources().getString(StringResourceIds.bt_not_enabled_leaving)
                    + " " + getResources().getString(StringResourceIds.app_display_name);
              TextFilter.showErrorToast(msg);
            } else {
              attachActivity(this);
            }
            refreshUi();
            break;
          case 3:
            // Request 3 with RESULT_OK: a blank address stops with a toast; otherwise the device
            // extras are applied, an INVALID validity resets the device, a hash different from
            // deviceIdHash starts a licence check, and only then is a connection attempted.
            if (resultCode == RESULT_OK) {
              String newAddress = data.getExtras()
                    .getString("au.com.ralmefen.pfodAppBase.device_address");
              if (newAddress.trim().length() == 0) {
                TextFilter.showErrorToast("ERROR: " + newConnectionNotFoundMsg);
                break;
              }

              int deviceIdHash_i = applyDeviceIntent(data);
              if (false == getAppType().isStandalone()) {
                ValidationResult msgValidity = conn.getMessageValidity();
                if (msgValidity == ValidationResult.INVALID) {
                  resetDeviceState();
                  break;
                }
                if (deviceIdHash_i != deviceIdHash) {
                  checkLicence();
                  break;
                }
              }
              try {
                conn.connect(false);
              } catch (Throwable t) {
                String formattedAddr = conn.getQuotedDeviceName();
                TextFilter.showErrorToast(errorOpeningAddressPart1 + formattedAddr + errorOpeningAddressPart2);
              }
              break;
            }
            // Reached for request 3 when the result is not RESULT_OK, which cancels and dismisses.
            setResult(RESULT_CANCELED);
            onDismiss();
            break;
          case 4:
            if (resultCode == RESULT_OK) {
              // The chosen menu command is wrapped in braces, so "A" is sent as "{A}".
              conn.sendCommand("{" + data.getStringExtra("au.com.ralmefen.pfodAppBase.selectedMenuCmd") + "}",
                  CmdType.NORMAL, ProtocolVersion.NONE);
            }
            break;
          case 5: {
            if (resultCode == RESULT_OK) {
              ArrayList<Integer> chosenItems = data.getIntegerArrayListExtra("au.com.ralmefen.pfodAppBase.multiselectSelected");
              // first marks whether an index has been written; the command "m" with items [0, 2]
              // becomes "{m`0`2}", and an empty list gives "{m`}".
              String first = "1";
              String cmd = "{" + data.getStringExtra("au.com.ralmefen.pfodAppBase.multiselectCmd") + "`" ;
              for (Integer itemIndex : chosenItems) {
                if (!first.equals("1")) {
                  cmd+= "`";
                }
                cmd+= String.valueOf(itemIndex);
                first = "0";
              }
              cmd+= "}";
              conn.sendCommand(cmd, CmdType.NORMAL, ProtocolVersion.NONE);
            }
          }
          break;

          case 6: {
            if (resultCode == RESULT_OK) {
              // A missing index defaults to 0; the command "s" with index 3 becomes "{s|3}".
              int selectedIdx = data.getIntExtra("au.com.ralmefen.pfodAppBase.singleSelected", 0);
              String cmd = "{" + data.getStringExtra("au.com.ralmefen.pfodAppBase.singleselectCmd") + "|" ;
              cmd+= String.valueOf(selectedIdx);
              cmd+= "}";
              conn.sendCommand(cmd, CmdType.NORMAL, ProtocolVersion.NONE);
            }
          }
          break;
          case 7:
            // Requests 7 and 8 resend the session's state text whatever the result code was.
            conn.sendCommand(conn.getStateText(), CmdType.NORMAL, ProtocolVersion.NONE);
            break;
          case 8:
            conn.sendCommand(conn.getStateText(), CmdType.NORMAL, ProtocolVersion.NONE);
            break;
          case 15:
            if (resultCode == RESULT_OK) {
              conn.sendCommand("{" + data.getStringExtra("au.com.ralmefen.pfodAppBase.selectedMenuCmd") + "}",
                  CmdType.NORMAL, ProtocolVersion.NONE);
            }
            break;
          default:
            break;
        } // switch
      }
    } // sync

  }


  /**
   * Returns 0 when the service or stored connection is missing; otherwise resets connection state,
   * copies the chosen device's extras into the stored connection and returns the device_checked
   * extra, 0 when absent.
   */
  public int applyDeviceIntent(Intent data) {
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    if (service == null || conn == null) {
      clearDisplay();
      return 0;
    }
    service.resetConnectionState();
    ConnectionData config = getConnection();
    if (config == null) {
      clearDisplay();
      return 0;
    }
    config.setMainMenuTitle(getResources().getString(StringResourceIds.app_main_menu));
    config.setStatusText(getResources().getString(StringResourceIds.not_connected));

    long _id = data.getExtras().getLong("au.com.ralmefen.pfodAppBase.device_row_id");

    String newAddress = data.getExtras()
          .getString("au.com.ralmefen.pfodAppBase.device_address");
    String newHost = data.getExtras()
          .getString("au.com.ralmefen.pfodAppBase.device_host");
    int newTcpPort = data.getExtras()
          .getInt("au.com.ralmefen.pfodAppBase.device_port");
    String newSecurity = data.getExtras() // run time password
          .getString("au.com.ralmefen.pfodAppBase.device_password");
    int security_hash = data.getExtras()
          .getInt("au.com.ralmefen.pfodAppBase.device_hash_type");

    String verifyHash_challenge = data.getExtras()
          .getString("au.com.ralmefen.pfodAppBase.device_this_challenge");
    long verifyHash_connection = data.getExtras()
          .getLong("au.com.ralmefen.pfodAppBase.device_this_connection");
    String newtype = data.getExtras()
          .getString("au.com.ralmefen.pfodAppBase.device_type");

    String newConfirmation = data.getExtras()
          .getString("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection");
    String newSoundName = data.getExtras()
          .getString("au.com.ralmefen.pfodAppBase.device_sound_selection");
    // Absent extras default to false for device_log_debug, true for device_log_rawdata and 0 for
    // the timeout.
    boolean wifiRequired = data.getBooleanExtra("au.com.ralmefen.pfodAppBase.device_log_debug", false);
    boolean showMessages = data.getBooleanExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", true);
    int timeout = data.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_timeout", 0);


    config.setConnectionId(_id);
    config.setConnectionName(data.getExtras().getString("au.com.ralmefen.pfodAppBase.device_name"));
    config.setConnectionAddress(newAddress);
    config.setConnectionDisplayName(newSecurity);
    config.setRetryCount(security_hash);
    config.setMenuAlias(newHost);
    config.setMenuId(newTcpPort);
    config.setBluetoothName(verifyHash_challenge);
    config.setLastMessageTime(verifyHash_connection);
    config.setMenuName(newtype);
    config.setMenuHeader(newConfirmation);
    config.setMenuPrompt(newSoundName);
    config.setPollInterval(timeout);
    config.setWifiActive(wifiRequired);
    config.setShowMessages(showMessages);
    // The stored connection is fully written before the default app configuration is set and this
    // activity is registered with the service.
    pfodAppStateService.setDefaultAppConfig((NavigationHost) this);
    service.addActivity(this);

    return data.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_checked", 0);
  }



  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(MenuIds.option_menu, menu);
    // Saved so that setButtonsEnabled can find the progress item later.
    optionsMenu = menu;
    return true;
  }

  /**
   * Every standalone check in this class calls this, so overriding it switches off Bluetooth
   * prompts, device hashing, licence comparison and Wi-Fi restore together.
   */
  public AppVariant getAppType() {
    return AppVariant.PFOD_APP;
  }

  @Override
  public void onOptionsMenuClosed(Menu menu) {
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    if (service == null || conn == null) {
      clearDisplay();
      return true;
    }

    for (int i = 0; i < menu.size(); i++) {
      menu.getItem(i);
    }
    // Pushes the session's current title, status and visibility again each time the menu is
    // prepared.
    conn.updateStatus(conn.getConnectionTitle(), conn.getStatusMessage(), conn.isStatusVisible());
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    if (service == null || conn == null) {
      clearDisplay();
      return true;
    }
    if (item.getItemId() == ViewIds.raw_data) {
      startActivityForResult(new Intent(this, RawDataViewActivity.class), 5);
    } else if (item.getItemId() == ViewIds.clear_image_cache) {
      // clear image cache for current connection
      conn.getSession().deleteCurrentConnectionImages();
    } else if (item.getItemId() == ViewIds.connections_menu) {
      // Marks an interrupt before closing, so the next setup or result pass restarts connecting
      // once the session is closed.
      pfodAppStateService.requestInterrupt();
      conn.closeConnection();
    } else if (item.getItemId() == ViewIds.quit_menu) {
      // Same shutdown order as result code 3 in handleActivityResult.
      conn.closeConnection();
      setResult(3);
      conn.stopServiceAndClose();
      onDismiss();
    } else if (item.getItemId() == ViewIds.debug_data) {
      startActivityForResult(new Intent(this, DebugViewActivity.class), 5);
    } else if (item.getItemId() == ViewIds.about) {
      startActivityForResult(new Intent(this, AboutViewActivity.class), 5);
    } else {
      return false;
    }
    return true;
  }




  @Override
  public synchronized void onResume() {
    super.onResume();
    // When not yet bound, it only requests the binding and returns; setup here runs only on a
    // resume where the service is already bound.
    if (serviceBound == false) {
      bindPfodService();
      return;
    }

    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    if (service == null || conn == null) {
      clearDisplay();
      return;
    }
    initialiseConnection();
  }


  @Override
  public synchronized void onPause() {

    // Results arriving while paused are deferred until setup runs again.
    needsSetup = true;
    // If either dialog is open, both are cancelled, the device state is reset and the activity is
    // dismissed.
    if ((secondaryDialog != null) || (primaryDialog != null)) {
      if (secondaryDialog != null) {
        secondaryDialog.cancel();
      }
      if (primaryDialog != null) {
        primaryDialog.cancel();
      }
      resetDeviceState();
      onDismiss();
    }

    super.onPause();
  }


  @Override
  public void onStop() {
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    // Unlike the other guards this one does not return, so checker cleanup and unbinding still
    // run.
    if (service == null || conn == null) {
      clearDisplay();
    }
    if (licenceChecker != null) {
      licenceChecker.a();
      licenceChecker = null;
    }

    unbindPfodService();

    super.onStop();
  }

  /**
   * Empty by default; subclasses may override it.
   */
  public void onReadyHook() {
  }


  public void connectSelectedDevice() {
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    if (service == null || conn == null) {
      clearDisplay();
      return;
    }
    // Returns unless validity is VALID and the session is not already connected with a listener.
    if ((conn.getMessageValidity() != ValidationResult.VALID) || ((conn.getListener() != null) && (conn.getConnectionState() == ConnectionState.STATE_CONNECTED))) {
      // not validated or already connected
      return;
    }
    int deviceCount = conn.getDeviceCount();

    boolean connectOk = false;
    // A direct reconnect is tried only with exactly one saved device; with 2 devices connectOk
    // stays false and the connection list opens instead.
    if (deviceCount == 1) {
      Intent data = conn.loadLastDeviceIntent();
      String newAddress = data.getExtras().getString("au.com.ralmefen.pfodAppBase.device_address");
      // A blank address shows a toast but does not stop the attempt.
      if (newAddress.trim().length() == 0) {
        // if it's blank
        TextFilter.showErrorToast("ERROR: " + newConnectionNotFoundMsg);
      }
      int deviceIdHash_i = applyDeviceIntent(data);
      if (getAppType().isStandalone()) {
        // skip next tests for standalone devices
        connectOk = true;
      } else {
        // Outside standalone mode a reconnect needs a matching device hash, a non-SMS session and
        // no pending interrupt; an INVALID validity or a hash mismatch also resets the device
        // state.
        boolean sameDevice = true;
        ValidationResult msgValidity = conn.getMessageValidity();
        if (msgValidity == ValidationResult.INVALID) {
          resetDeviceState();
        }
        if (deviceIdHash_i != deviceIdHash) {
          resetDeviceState();
          sameDevice = false;
        }
        if (conn.isSmsType()) {
          sameDevice = false;
        }
        if (!pfodAppStateService.isInterruptRequested()) {
          connectOk = sameDevice;
        }
      }
    }
    if (connectOk) {
      // just reconnect
      try {
        conn.connect(false);
      } catch (Throwable t) {
        String formattedAddr = conn.getQuotedDeviceName();
        TextFilter.showErrorToast(errorOpeningAddressPart1 + formattedAddr + errorOpeningAddressPart2);
      }

    } else {
      // With no saved devices the session is marked for a forced refresh before the connection
      // list opens.
      if (deviceCount == 0) {
        // no saved devices
        conn.markForceRefresh();
      }
      startConnecting();
    }
  }

  /**
   * Deletes only the current device target when there is one, otherwise resets the whole device
   * database; validity is set back to VALID, the status is cleared and the session is closed.
   */
  final void resetDeviceState() {
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    if (service == null || conn == null) {
      clearDisplay();
      return;
    }
    ConnectionManager database = null;
    try {
      database = conn.createDeviceDatabase();
      if (conn.getDeviceTarget() != null) {
        database.deleteConnection(conn.getDeviceTarget());
      } else {
        database.resetDatabase();
      }
      conn.setMessageValidity(ValidationResult.VALID);
      conn.updateStatus("", "", false);

      conn.closeSession();
    } finally {
      // The database is closed in finally, even if deletion or reset throws.
      if (database != null) {
        database.closeDatabase();
      }
    }
  }



  @Override
  public boolean restoreState(Bundle savedInstanceState) {
    // Returns false, so no state is restored by this class.
    return false;
  }

  /**
   * Does not call super, so Back does not finish the activity; it only sends the state text as a
   * BACK_PRESSED command and cancels scheduled work under the session lock.
   */
  @Override
  public void onBackPressed() {
    pfodAppStateService service = getService();
    ConnectionController conn = getSessionState();
    if (service == null || conn == null) {
      clearDisplay();
      return;
    }
    synchronized (conn.getLock()) {
      conn.sendCommand(conn.getStateText(), CmdType.BACK_PRESSED, ProtocolVersion.NONE);
      conn.cancelScheduled();
    }
  }

  public abstract void onPfodStateChanged();

  public abstract Class getMainActivityClass();
}
