package au.com.ralmefen.pfodAppBase;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionData;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ServiceBinder;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

/**
 * Bind callback for PfodBaseActivity2. It stores the service, records the main activity class as
 * pending and gives the connection data the application context. On the service's first run it
 * creates and binds a new ConnectionController, and finally posts initialiseConnection.
 */
class LicenceServiceConnection implements ServiceConnection {
    final PfodBaseActivity2 owner;

    LicenceServiceConnection(final PfodBaseActivity2 owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

        // This is called when the connection with the service has been
        // established, giving us the service object we can use to
        // interact with the service.  Because we have bound to a explicit
        // service that we know is running in our own process, we can
        // cast its IBinder to a concrete class and directly access it.
        owner.serviceBound = true;
        owner.licencePublicKey = "YOUR_LICENSING_PUBLIC_KEY";
        ServiceBinder pfodAppStateService = (ServiceBinder) service;
        owner.setService(pfodAppStateService.getService());
        pfodAppStateService service2 = owner.getService();
        // A missing service or missing connection data closes the screen before anything is bound.
        if (service2 == null) {
            owner.clearDisplay();
            return;
        }
        service2.setPendingClass(owner.getMainActivityClass());
        ConnectionData connectionData = owner.getConnection();
        if (connectionData == null) {
            // no state available shutdown
            owner.clearDisplay();
            return;
        }
        connectionData.setContext(owner.getApplicationContext());
        // A session is created only on the service's first run; later bindings keep the existing
        // one.
        if (service2.isFirstRun()) {
            service2.bindSession(new ConnectionController(owner.getApplication(), owner.getConnection(), service2), owner);
        }
        // initialiseConnection runs on the main looper after this callback returns.
        new android.os.Handler(Looper.getMainLooper()).
                post(new LicenceBindTask(this));
    }

    /**
     * Losing the service clears the owner's reference and closes the screen.
     */
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        Log.e("pfodAppBase", "Service stopped.");
        owner.pfodService = null;
        // no state available shutdown
        owner.clearDisplay();
        return;
    }

}
