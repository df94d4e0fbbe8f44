/*
 * Receives the bind callbacks for the background state service and writes the bound flag and
 * service reference straight into the owning activity. On connection, a first run dismisses the
 * activity at once; otherwise checkConnectionState is posted to the main looper. On disconnection
 * the reference is cleared and the activity finishes and unbinds.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ServiceBinder;

class ConnectionServiceConnection implements ServiceConnection {
    final ConnectionViewBaseActivity owner;

    ConnectionServiceConnection(ConnectionViewBaseActivity connectionViewBaseActivity) {
        owner = connectionViewBaseActivity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        owner.serviceBound = true;
        // The binder must be the service's own ServiceBinder; any other IBinder throws
        // ClassCastException here.
        ServiceBinder binder = (ServiceBinder) service;
        owner.service = binder.getService();
        if(owner.service.isFirstRun()) {
            owner.onDismiss();
        } else {
            // continue with checkConnectionState() on the main thread
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new ServiceConnectedRunnable(this));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        String tag = "ConnectionViewBaseActivity";
        Log.e(tag, "Service stopped.");
        owner.service = null; // force update on reconnect
        owner.finishAndClose();
    }
}
