package au.com.ralmefen.pfodAppBase;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ServiceBinder;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

/**
 * Bind callback for one PfodBaseActivity; whatever service it receives goes into the static
 * reference shared by all activities.
 */
class ActivityServiceConnection implements ServiceConnection {

    final PfodBaseActivity activity;

    ActivityServiceConnection(PfodBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, final IBinder service) {
        ((PfodBaseActivity)activity).serviceBound = true;

        // This is called when the connection with the service has been
        // established, giving us the service object we can use to
        // interact with the service.  Because we have bound to a explicit
        // service that we know is running in our own process, we can
        // cast its IBinder to a concrete class and directly access it.
        ServiceBinder pfodAppStateService = (ServiceBinder) service;
        activity.setAppStateService(pfodAppStateService.getService());
        pfodAppStateService service2 = activity.getStateService();
        // A service on its first run, or one without a session, has nothing to show, so the
        // activity dismisses.
        if ((service2 == null) || service2.isFirstRun() || (activity.getAppState() == null)) {
            // no state available shutdown
            activity.onDismiss();
            return;
        }
        // handleServiceReady is deferred to the main looper, and ServiceConnectedTask checks state
        // again when it runs.
        new android.os.Handler(Looper.getMainLooper()).post(new ServiceConnectedTask(this));
    }

    /**
     * Losing the service always clears the shared reference and dismisses the screen.
     */
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        Log.e(activity.getSimpleClassName(), "Service stopped.");
        activity.setAppStateService(null);
        // no state available shutdown
        activity.onDismiss();
    }

}
