package au.com.ralmefen.pfodAppBase;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ServiceBinder;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

/**
 * Binds the activity to the state service. A missing service, a first run, no display or no
 * Bluetooth state helper each finish the activity with an error.
 */
class ServiceConnectionListener implements ServiceConnection {
    final BleDeviceListActivity activity;

    ServiceConnectionListener(BleDeviceListActivity context) {
      activity = context;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // Set before any check, so it stays true even when the activity then finishes with an error.
      activity.bound = true;
      // Now that we have a binder to the service, we can access the
      // service instance
      ServiceBinder binder = (ServiceBinder) service;
      activity.setStateService(binder.getService());
      pfodAppStateService stateService = activity.getStateService();
      if ((stateService == null) || stateService.isFirstRun() || (activity.getConnection() == null)) {
        activity.finishWithError();
        return;
      }
      activity.bluetoothState = stateService.getBluetoothStateHelper();
      // The Bluetooth state helper is needed by the rest of the activity, so a null one ends it too.
      if (activity.bluetoothState == null) {
        activity.finishWithError();
        return;
      }
      // continue on the main thread
      Handler handler = new Handler(Looper.getMainLooper());
      // Posted to the main looper, so the check runs after this callback has returned.
      handler.post(new ServiceCheckTask(this));
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      // This is called when the connection with the service has been
      // unexpectedly disconnected -- that is, its process crashed.
      Log.e(
              activity.getClassTag(),
              "Service stopped.");

      // Cleared before finishing, so nothing goes on using the lost service.
      activity.setStateService(null);
      activity.finishWithError();
    }

  }
