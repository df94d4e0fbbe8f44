/*
 * Keeps a connection-list screen tied to the background state service and closes it as soon as a
 * session is already connected to a device. onCreate starts the service so it outlives the
 * activity. onResume then dismisses at once, binds, or rechecks state when already bound, and
 * ConnectionServiceConnection fills service and serviceBound when binding completes. Back presses,
 * dismissal and loss of the service all end in finishAndClose, which finishes and unbinds.
 */
package au.com.ralmefen.pfodAppBase;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppBase.connection.ConnectionRowList;

abstract class ConnectionViewBaseActivity extends android.support.v7.a.e implements DismissListener {
    protected Activity activity;

    private ListView listView = null;
    protected Toolbar toolbar;
    protected ConnectionRowList deviceList = new ConnectionRowList();

    /*
     * Local link back to the pfodApp Background Service
     */
    protected volatile pfodAppStateService service = null;
    /**
     * Set by ConnectionServiceConnection on connect and cleared only by unbindPfodService;
     * onResume reads it to choose between binding and rechecking.
     */
    protected volatile boolean serviceBound = false;

    /**
     * @return the current session, null if the service is not connected
     */
    protected ConnectionController getAppState() {
        return service == null ? null : service.getCurrentSession();
    }

    protected boolean finishing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent serviceIntent = new Intent(activity, pfodAppStateService.class);
        startService(serviceIntent); // start the service to keep running even if activity goes away
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectionController appState = getAppState();
        if (appState != null && appState.isServiceConnected()) {
            onDismiss();
            return;
        }
        // Later resumes with a live binding recheck directly, since an existing binding does not
        // deliver onServiceConnected again.
        if (!serviceBound) {
            bindPfodService();
        } else {
            checkConnectionState();
        }
    }

    protected synchronized void checkConnectionState() {
        ConnectionController appState = getAppState();
        // A null result (service not yet bound, or no session) and a connected session both close
        // the screen; only an unconnected session keeps it open.
        if (appState == null || appState.isServiceConnected()) {
            // no session or connected to device
            onDismiss();
            return;
        }
        // clear any stale interruptRequest
        if (service != null) {
            pfodAppStateService.resetInterruptRequest();
        }
    }

    /**
     * @param mActivityClass new Activity class to switch to
     * @param args           Bundle of parameters to pass, may be null
     */
    protected void startActivityWith(Class mActivityClass, Bundle args) {
        Intent intent = new Intent(this, mActivityClass);
        if (args != null) {
            intent.putExtras(args);
        }
        startActivity(intent);
    }

    public void finishAndClose() {
        // Unbinding twice is harmless because serviceBound guards it, so onStop after this call
        // does nothing more.
        finishing = true;
        finish();
        unbindPfodService();
    }


    protected ListView getListView() {
        return listView;
    }

    protected void setLayout(int layout) {
        setContentView(layout);
        initToolbar();
        // find the list_view, for sub-class instantiation
        listView = (ListView) this.findViewById(ViewIds.listview);
    }

    protected final void unbindPfodService() {
        if (serviceBound) {
            try {
                // Failures from unbindService are swallowed and the finally block clears
                // serviceBound anyway, so the next onResume binds again.
                unbindService(serviceConnection);
            } catch (Throwable t) {
                // ignore
            } finally {
                serviceBound = false;
            }
        }
    }

    protected final void bindPfodService() {
        // Flags of 0 mean this bind does not create the service; it depends on the one started in
        // onCreate.
        Intent intent = new Intent(this, pfodAppStateService.class);
        // bind to service
        bindService(intent, serviceConnection, 0);
    }


    protected ServiceConnection serviceConnection = new ConnectionServiceConnection(this);

    private void initToolbar() {
        //setup toolbar
        toolbar = (Toolbar) this.findViewById(ViewIds.toolbar);
        if (toolbar != null) {
            this.a(toolbar);
            toolbar.b(PfodBaseActivity2.toolbarTitle);
            toolbar.setSubtitle(StringResourceIds.pfodDevices);
            toolbar.a(PfodBaseActivity2.toolbarLogo);
        }
    }



    @Override
    public void onDismiss() {
        // result code 3
        setResult(3);
        finishAndClose();
    }

    @Override
    public void onBackPressed() {
        onDismiss();
    }

    @Override
    protected void onStop() {
        // Unbinding at every stop means each return to the foreground goes back through onResume's
        // bind path.
        unbindPfodService();
        super.onStop();
    }
}
