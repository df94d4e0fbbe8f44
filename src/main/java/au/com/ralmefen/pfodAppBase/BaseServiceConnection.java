package au.com.ralmefen.pfodAppBase;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ServiceBinder;

/**
 * Receives the bind callbacks for a ConnectionBaseActivity and hands the service over to it.
 */
class BaseServiceConnection implements ServiceConnection {

    final ConnectionBaseActivity activity;

    BaseServiceConnection(ConnectionBaseActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        // While bound is true, onResume refreshes the screen instead of binding again.
        activity.bound = true;
        // This is called when the connection with the service has been
        // established, giving us the service object we can use to
        // interact with the service.  Because we have bound to a explicit
        // service that we know is running in our own process, we can
        // cast its IBinder to a concrete class and directly access it.
        ServiceBinder binder = (ServiceBinder) service;
        activity.setStateService(binder.getService());
        // A binder that returns no service closes the screen with a cancelled result.
        if (activity.getStateService() == null) {
            activity.finishCancelled();
        } else {
            // set up gui stuff
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // run this in on the UI thread
            mainHandler.post(new ServiceReadyRunnable(this));
        }
    }

    /**
     * Finishes the activity without setting a result.
     */
    public void onServiceDisconnected(ComponentName arg0) {
        Log.e("NewConnectionBaseActivity", "Service stopped.");
        activity.setStateService(null);
        activity.finish();
    }
}
