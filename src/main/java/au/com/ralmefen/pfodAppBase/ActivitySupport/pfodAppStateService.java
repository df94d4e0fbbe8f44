/*
 * Foreground Android service that holds state shared across the app's activities. That state
 * includes the connection data store, the current ConnectionController session, an activity
 * tracker, BLE support and an interrupt flag. onCreate resets connection state, starts the
 * foreground notification and creates the activity tracker used by the add, remove and pause
 * methods. Activities bind through the ServiceBinder, register with the tracker and attach
 * sessions through bindSession or createSession. Toasts are posted to the main looper.
 * setConnected(true) closes the store's database, wifi and image files on each connection, and
 * scheduleReconnect either returns early for a live session or posts a delayed StopServiceTask.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import au.com.ralmefen.pfodAppBase.NavigationHost;
import au.com.ralmefen.pfodAppBase.PfodBaseActivity2;
import au.com.ralmefen.pfodAppBase.StringResourceIds;
import au.com.ralmefen.pfodAppBase.TextFilter;

/**
 * A background service holding pfodApp state shared across activities.
 */
@SuppressLint("Registered")
public class pfodAppStateService extends Service implements MessageListener {

  /**
   * Service control data and Binder
   */
  private final IBinder binder = new ServiceBinder(this);
  /**
   * Stays null until onCreate runs. The activity methods below dereference it without a null
   * check.
   */
  public GattService activityTracker;
  ConnectionData connectionStore = new ConnectionData();

  /**
   * Static, so applyConnectionSettings on any instance changes the value seen everywhere. This
   * default holds until a PfodBaseActivity2 supplies its own.
   */
  public static AppVariant appMode = AppVariant.PFOD_DEMO;  // set to default if not available from derived PfodBaseActivity2
  public static String connectionName = "";  // set to default if not available from derived PfodBaseActivity2

  /**
   * Stays true until bindSession first accepts a session.
   */
  private boolean firstRun = true;

  private boolean bleSupported = false;

  public boolean isBleSupported() {
    return bleSupported;
  }

  public void setBleSupported(boolean bleSupported) {
    this.bleSupported = bleSupported;
    // The helper is created the first time support is set and kept if it is later cleared.
    if ((this.bleSupported) && (bluetoothStateHelper == null)) {
      // first time BLE support found
      bluetoothStateHelper = new BluetoothStateHelper(this);
    }
  }

  public BluetoothStateHelper getBluetoothStateHelper() {
    return bluetoothStateHelper;
  }

  private BluetoothStateHelper bluetoothStateHelper;

  /**
   * Does nothing until setBleSupported(true) has created the helper.
   */
  public void stopNotifications() {
    if (bluetoothStateHelper != null) {
      bluetoothStateHelper.cancel();
    }
  }

  /**
   * Returns true whatever checkConnection is.
   */
  public boolean checkStartAllowed(boolean checkConnection) {
    return true;
  }

  @Override
  public void showToast(String msg, ToastPosition position) {
    // Android requirement to display toast in main thread only.
    // Need Looper.getMainLooper() to get Main thread loop to send post to.
    new Handler(Looper.getMainLooper()).post(new LongToastRunnable(this, connectionStore, msg, position));
  }

  public void postStateChange(String msg, ToastPosition position) {
    // Android requirement to display toast in main thread only.
    // Need Looper.getMainLooper() to get Main thread loop to send post to.
    new Handler(Looper.getMainLooper()).post(new ShortToastRunnable(this, connectionStore, msg, position));
  }


  public boolean isFirstRun() {
    return this.firstRun;
  }


  // Variables shared across activities
  private static volatile boolean interruptRequested = false;

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }

  /**
   * Releases the store's resources before stopSelf, so onDestroy, which closes the session, runs
   * after the release.
   */
  public void shutdownApp() {
    if (connectionStore != null) {
      connectionStore.releaseResources();
    }
    stopSelf();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    // START_NOT_STICKY tells Android not to recreate the service after it is killed unless a new
    // start request arrives.
    return START_NOT_STICKY;
  }

  /**
   * Synchronized so the interrupt flag, connected flag and store are cleared together relative to
   * other synchronized methods.
   */
  public synchronized void resetConnectionState() {
    interruptRequested = false;
    connected = false;
    connectionStore.reset();
  }


  ///////////////////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////////////////////
  //
  //   BEGIN Shared Data and Common Functions
  //
  ///////////////////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////////////////////
  public synchronized ConnectionData getConnectionStore() {
    return this.connectionStore;
  }

  public static NavigationHost getDefaultAppConfig() {
    return ConnectionData.getListener();
  }

  public static void setDefaultAppConfig(NavigationHost defaultAppConfig) {
    ConnectionData.setListener(defaultAppConfig);
  }

  public void addActivityClass(Class c) {
    // Classes that TextFilter treats as special are never pushed onto the tracker; the matching
    // remove methods skip them the same way.
    if (!TextFilter.isSpecialActivity(c)) {
      activityTracker.pushClass(c);
    }
  }

  public void addActivity(Activity a) {
    if (!TextFilter.isSimpleBaseActivity(a)) {
      activityTracker.pushActivity(a);
    }
  }

  public void removeActivity(Activity a) {
    if (!TextFilter.isSimpleBaseActivity(a)) {
      activityTracker.removeActivity(a);
    }
  }

  public void removeActivityClass(Class c) {
    if (!TextFilter.isSpecialActivity(c)) {
      activityTracker.removeEntry(new ActivityRecord(c));
    }
  }

  public void pauseActivity(Activity a) {
    if (!TextFilter.isSimpleBaseActivity(a)) {
      activityTracker.finishActivity(a);
    }
  }

  public Class getCurrentActivityClass() {
    return activityTracker.bottomClass();
  }

  public Class getPreviousActivityClass() {
    ActivityRecord top = activityTracker.peekEntry();
    // Returns null when the tracker's peekEntry returns null.
    return (top == null) ? null : top.getActivityClass();
  }


  private static AlertDialog currentDialog = null;

  /**
   * Exceptions from dismiss are swallowed so that teardown in onDestroy continues.
   */
  private static void dismissDialog(Dialog dialog) {
    if (dialog != null && dialog.isShowing()) {
      try {
        dialog.dismiss();
      } catch (Throwable ex) {
        // do nothing
      }
    }
  }

  public synchronized void applyConnectionSettings(PfodBaseActivity2 activity) {
    if (activity != null) {
      // Although written through this, these are the static fields, so the change applies to every
      // instance.
      this.appMode = activity.getAppType();
      this.connectionName = activity.getAddress();
    }

  }


  /**
   * Closes the current session first. If the session then reports that it is still closing or that
   * its service is connected, nothing more happens. Otherwise, unless an interrupt has been
   * requested, StopServiceTask is posted to the main thread after 4000 ms. With no session, only
   * the interrupt check applies.
   */
  public void scheduleReconnect() {
    ConnectionController currentSession = getCurrentSession();
    if (currentSession != null) {
      currentSession.closeSession();
      if (currentSession.isClosing()) return;
      if (currentSession.isServiceConnected()) return;
    }
    if (!isInterruptRequested()) {
      // run after a 4 second delay on the main thread
      new Handler(Looper.getMainLooper()).postDelayed(new StopServiceTask(this), 4000L);
    }
  }

  public synchronized ConnectionController getCurrentSession() {
    return currentSession;
  }


  /**
   * Null sessions and activities that are not PfodBaseActivity2 are ignored. The first accepted
   * bind clears firstRun.
   */
  public synchronized void bindSession(ConnectionController sessionToBind, Activity activity) {
    if ((sessionToBind != null) && (activity instanceof PfodBaseActivity2)) {
      this.currentSession = sessionToBind;
      firstRun = false;
    }
  }

  /**
   * The interrupt flag is static and volatile, so it is shared by all instances and visible across
   * threads without locking. It is cleared by resetConnectionState and resetInterruptRequest, and
   * scheduleReconnect reads it.
   */
  public static void requestInterrupt() {
    interruptRequested = true;
  }

  public static boolean isInterruptRequested() {
    return interruptRequested;
  }

  public static void resetInterruptRequest() {
    interruptRequested = false;
  }

  public synchronized void createSession() {
    // Replaces currentSession with a new controller built on the shared store, passing this
    // service.
    currentSession = new ConnectionController(getApplication(), getConnectionStore(), this);
  }


  /**
   * END shared data and functions
   **/


  ///////////////////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////////////////////
  //
  //   BEGIN pfodMsg Protocol Connection Service helper functions
  //
  ///////////////////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////////////////////
  volatile ConnectionController currentSession;

  private Class pendingClass = null;

  public void setPendingClass(Class pendingClass) {
    // Not synchronized, unlike the connection fields around it.
    this.pendingClass = pendingClass;
  }

  public Class getPendingClass() {
    return pendingClass;
  }

  private boolean connected = false;

  public synchronized boolean isConnected() {
    return connected;
  }

  public synchronized void setConnected(boolean connected) {
    // Only true triggers cleanup, and it runs on every connection; setting false just records the
    // state.
    this.connected = connected;

    if (this.connected) {
      // on each connection clean out old tables, stop wifi, close old files
      if (connectionStore != null) {
        connectionStore.closeDatabase();
        connectionStore.stopWifi();
        connectionStore.closeImageFiles();
      }
    }
  }

  /**
   * END pfodMsg Protocol Connection Service helper functions
   **/
  Application application;
  /**
   * Android rejects a foreground notification id of 0, so this value must stay non-zero.
   */
  private static final int NOTIFY_ME_ID = 3142;

  @Override
  public synchronized void onCreate() {
    super.onCreate();
    // Clears any interrupt, connection flag and store state left over before the service starts.
    resetConnectionState();
    application = getApplication();


    // Android rejects a foreground notification without a small icon and, from Android 8, without
    // a notification channel.
    Notification.Builder builder = new Notification.Builder(this).setSmallIcon(getApplicationInfo().icon);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel("pfodAppStateService",
          getString(StringResourceIds.app_display_name), NotificationManager.IMPORTANCE_LOW);
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
      builder.setChannelId(channel.getId());
    }
    Notification notification = builder.build();
    // FLAG_NO_CLEAR keeps the notification from being cleared while the service is in the
    // foreground.
    notification.flags |= Notification.FLAG_NO_CLEAR;
    notification.flags = notification.flags | Notification.FLAG_FOREGROUND_SERVICE;
    startForeground(NOTIFY_ME_ID, notification);
    // The tracker is created last, after the service is already in the foreground.
    activityTracker = new GattService();
  }


  @Override
  public void onDestroy() {
    // Removes the foreground notification, closes any open session, then dismisses a dialog that
    // is still showing before the base class teardown runs.
    stopForeground(true);
    if (currentSession != null) {
      currentSession.closeSession();
    }
    dismissDialog(currentDialog);
    super.onDestroy();
  }

}
