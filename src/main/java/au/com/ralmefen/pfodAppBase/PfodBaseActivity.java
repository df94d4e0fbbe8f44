/*
 * Base activity for screens that show data from a connection session held by a bound state
 * service. On resume it binds the service, or runs the readiness check directly when already
 * bound. Once ready it registers with the service and session and queues any message carried by
 * the launching intent for restoreState, which updates the session and hands the bundle to the
 * subclass's dispatchBundle. A missing service or session at any step leads to onDismiss, which
 * finishes and stops the session. Progress and view enabling are posted to the main looper, and
 * session work runs under the session's lock.
 */
package au.com.ralmefen.pfodAppBase;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;
import au.com.ralmefen.pfodAppBase.ActivitySupport.Command;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionState;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppBase.DrawingSupport.DrawingDefaults;
import au.com.ralmefen.pfodAppBase.DrawingSupport.OnTouchReleasedListener;
import au.com.ralmefen.pfodAppBase.menu.MenuItem2;
import au.com.ralmefen.pfodAppBase.comms.MessageType;

/**
 * Subclasses must implement dispatchBundle; onUiSetup and clearSelection default to doing nothing.
 */
public abstract class PfodBaseActivity extends android.support.v7.a.e implements OnTouchReleasedListener, NavigationHost {
    /**
     * Always false, since the only constructor sets it and it is final.
     */
    protected final boolean keepAlive;
    /**
     * Set by the connection callback and nulled on unbind; being static, one instance's unbind in
     * onPause clears it for every instance until the next bind.
     */
    private static pfodAppStateService stateService = null; // shared across all Activities
    protected au.com.ralmefen.pfodAppBase.ActivitySupport.SettingsHolder deviceConnection;
    protected MessageType lastMessageType = MessageType.MESSAGE_UNKNOWN;
    /**
     * Set by clearDisplay and never reset here; after that restoreState refuses every bundle and
     * onPause no longer asks the service to pause this activity.
     */
    private volatile boolean paused = false;
    /**
     * Each instance owns its own connection object, so binds and unbinds stay paired per activity.
     */
    private ServiceConnection serviceConnection = new ActivityServiceConnection(this);
    protected Toolbar toolbar;
    /**
     * Reset and then raised by subclasses, one for each active menu item or locked connection row.
     */
    protected int progressCount = 0;

    private ListView listView = null;
    protected Button quitButton = null;
    private Menu optionsMenu = null;
    /**
     * Set true by the connection callback and false on unbind; onResume uses it to choose between
     * binding and going straight to handleServiceReady.
     */
    volatile boolean serviceBound = false;
    /**
     * Shared by onPause and restoreState so a bundle is not dispatched while the activity is
     * detaching from the session.
     */
    private Object pauseLock = new Object();
    protected Activity activity;
    private String simpleName = null;

    /**
     * Returns null when no service is bound or it has no current session; callers treat null as a
     * reason to dismiss.
     */
    protected ConnectionController getAppState() {
        pfodAppStateService service = getStateService();
        return (service == null) ? null : service.getCurrentSession();
    }

    public PfodBaseActivity() {
        keepAlive = false;
    }

    @Override
    public void onTouchReleased() {
        if (quitButton != null) quitButton.invalidate();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Cached on first use; it uses the runtime class, so subclasses log under their own names.
     */
    public String getSimpleClassName() {
        if (simpleName == null) simpleName = this.getClass().getSimpleName();
        return simpleName;
    }

    @Override
    public void setTitleText(String title) {
        if (toolbar != null)
            toolbar.b(title);
    }

    @Override
    public void showMessage(String message) {
        if (toolbar != null)
            toolbar.c(message);
    }

    protected void resetProgressCount() {
        progressCount = 0;
    }

    protected void countIfActive(MenuItem2 menuItem2) {
        if (menuItem2.isAt()) {
            progressCount++;
        }
    }

    // connections
    protected void countIfConnected(RowState row) {
        if (row.isLocked()) {
            progressCount++;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    /**
     * Checks in order that service and session exist, that the connection is not busy, that it is
     * connected, that the intent does not ask to close, and that the session holds a menu bundle;
     * any failure finishes the activity and returns false. Registration with service and session
     * happens only after every check passes, and the result is then true with or without extras.
     */
    protected synchronized boolean handleServiceReady() {
        boolean ok = true;
        pfodAppStateService service = getStateService();
        ConnectionController appState = getAppState();
        if ((service == null) || (appState == null)) {
            // no state available shutdown
            onDismiss();
            return false;
        }
        if (appState.isConnectionBusy()) {
            setResult(Activity.RESULT_CANCELED);
            clearDisplay();
            return false;
        }
        // A busy or unconnected session finishes with a cancelled result instead of dismissing, so
        // the service and session keep running.
        if (appState.getConnectionState() != ConnectionState.STATE_CONNECTED) {
            setResult(Activity.RESULT_CANCELED);
            clearDisplay(); // just finish no menu data
            return false;
        }
        Intent intent = getIntent();
        // An intent with this flag set makes the launch disconnect and finish instead of showing
        // data.
        boolean startAgain = intent.getBooleanExtra("au.com.ralmefen.pfodActity.close", false);
        if (startAgain) {
            disconnectAndFinish();
            return false;
        }
        deviceConnection = appState.getMenuBundle();
        if (deviceConnection == null) {
            // no state available shutdown
            onDismiss();
            return false;
        }

        service.addActivity(this);
        appState.attachActivity(this);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Only bundles with a recognised message type are queued; the no-argument Handler uses
            // the calling thread's looper, so dispatch runs after this method returns.
            if (MessageType.fromBundle(extras) != MessageType.MESSAGE_UNKNOWN) {
                // process the extras after the current ui work
                new android.os.Handler().post(new ExtrasDispatchTask(this, extras, appState));
            }
            ok = true;
        }
        return ok;
    }

    /**
     * Writes the static field, so the new service is seen by every instance.
     */
    synchronized void setAppStateService(pfodAppStateService service) {
        this.stateService = service;
    }

    protected synchronized pfodAppStateService getStateService() {
        return stateService;
    }

    protected final void bindStateService() {
        Intent intent = new Intent(this, pfodAppStateService.class);
        // Flag 0 omits auto-creation, so the callback fires only once the service is running.
        this.bindService(intent, serviceConnection, 0);
    }

    /**
     * The shared reference is cleared first, then unbindService runs only if bound; any exception
     * it throws is swallowed and the bound flag is reset either way.
     */
    protected final void unbindStateService() {
        setAppStateService(null);
        if (serviceBound) {
            try {
                this.unbindService(serviceConnection);
            } catch (Throwable th) {
                // ignore
            } finally {
                serviceBound = false;
            }
        }
    }

// recursively enable and disable all views in a ViewGroup
    protected void setChildrenEnabled(boolean enabled, ViewGroup viewGroup) {
        // Depth-first walk; the toolbar is forced enabled and its children are skipped, so toolbar
        // controls are never disabled by this.
        for (int index = 0; index < viewGroup.getChildCount(); ++index) {
            View child = viewGroup.getChildAt(index);
            if (child == toolbar) {
                child.setEnabled(true);
                continue;
            }
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setChildrenEnabled(enabled, (ViewGroup) child);
            }
        }
    }

    protected void onUiSetup() {
        // subclass defines overrides
    }

    public void clearSelection() {
        // for subclasses, otherwise noop
    }

    private ViewGroup getContentRoot() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    /**
     * The posted EnableViewsTask enables the tree and then clears the session's busy flag.
     */
    protected void enableViewsDelayed() {
        final ViewGroup viewGroup = getContentRoot();
        new android.os.Handler(Looper.getMainLooper()).
                post(new EnableViewsTask(this, viewGroup));
    }

    protected ListView getListView() {
        return listView;
    }

    /**
     * Both flags are captured and applied later on the main thread by ProgressUpdateTask, so this
     * may be called from any thread.
     */
    @Override
    public void showProgress(boolean progress, final boolean connected) {
        final boolean progressShown = progress;
        // forces progress check to run on ui thread
        new android.os.Handler(Looper.getMainLooper()).
                post(new ProgressUpdateTask(this, connected, progressShown));
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the menu, or when the menu lacks the
     * progress item.
     */
    @Override
    public void setButtonsEnabled(boolean enabled) {
        if (optionsMenu != null) {
            MenuItem progressItem = optionsMenu.findItem(ViewIds.progress_menu);
            if (progressItem != null) {
                if (enabled) {
                    android.support.v4.h.aw.b(progressItem, LayoutIds.toolbar_indermediate_progress);
                } else {
                    android.support.v4.h.aw.a(progressItem, (View) null);
                }
            }
        }
    }


    /**
     * The passed session is replaced by a fresh lookup. With no toolbar in the layout, toolbar
     * stays null and the title, message and progress updates become no-ops.
     */
    private void setupToolbar(ConnectionController appState) {
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        if (toolbar != null) {
            a(toolbar);

            appState = getAppState();
            if (appState == null) {
                // no state available shutdown
                onDismiss();
                return;
            }
            toolbar.a(PfodBaseActivity2.toolbarLogo);
            toolbar.b(appState.getDeviceDisplayName());
            toolbar.b(appState.getDeviceDisplayName());
            showProgress(false, false);
        }
    }

    /**
     * Dismisses before inflating anything when there is no session. The quit button gets the same
     * listener whatever backToConnectionList is; the flag only decides whether the accept button
     * stays visible, and the connections button is always hidden.
     */
    public void setupContentView(int layoutId, boolean backToConnectionList) {
        ConnectionController appState = getAppState();
        if (appState == null) {
            // no state available shutdown
            onDismiss();
            return;
        }
        setContentView(layoutId);
        setupToolbar(appState);

        listView = (ListView) findViewById(ViewIds.listview);

        quitButton = (Button) findViewById(ViewIds.ButtonQuit);

        if (quitButton != null) {
            quitButton.setBackgroundDrawable(DrawingDefaults.defaultBorderDrawable);
            if (backToConnectionList) {
                quitButton.setOnClickListener(
                        new QuitClickListener(this)
                );
            } else if (quitButton != null) {
                quitButton.setOnClickListener(
                        new QuitClickListener(this)
                );
            }
        }
        Button connectionsButton = (Button) findViewById(ViewIds.ButtonConnections);
        if (connectionsButton != null) {
            connectionsButton.setVisibility(View.GONE);
        }
        if (!backToConnectionList) {
            ImageButton acceptButton =  (ImageButton) findViewById(ViewIds.AcceptButton);
            if (acceptButton != null) {
                acceptButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Back does not finish directly: it queues a close command with the current state text and
     * cancels scheduled work; queueMessage takes the same lock again, which Java's reentrant
     * monitors allow.
     */
    @Override
    public void onBackPressed() {
        ConnectionController appState = getAppState();
        if (appState == null) {
            // no state available shutdown
            onDismiss();
            return;
        }
        synchronized (appState.getLock()) {
            postCloseMessage(appState.getStateText(), CmdType.BACK_PRESSED);
            appState.cancelScheduled();
        }
    }

    /**
     * Binding completes asynchronously and ServiceConnectedTask then calls handleServiceReady, so
     * both branches end in the same readiness check.
     */
    @Override
    protected void onResume() {
        super.onResume();
// bind and run handleServiceReady() if stateService bound
        if (!serviceBound) {
            bindStateService();
        } else {
            handleServiceReady();
        }
    }

    /**
     * Detaches from the session, asks the service to pause this activity unless it is finishing or
     * already paused, and always unbinds last, since unbinding clears the service reference read
     * above.
     */
    @Override
    protected void onPause() {
        synchronized (pauseLock) {
            pfodAppStateService service = getStateService();
            ConnectionController appState = getAppState();
            if (appState == null) {
                // no state available shutdown
                onDismiss();
            } else {
                appState.detachActivity(activity);
                if (!isFinishing()) {
                    if (!paused) {
                        service.pauseActivity(this);
                    }
                }
            }
            unbindStateService();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Finish this activity.
     */
    public void disconnectAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        pfodAppStateService service = getStateService();
        if (service != null) {
            service.removeActivity(this);
        }
        // SimpleBaseActivity subclasses leave scheduled session work running when they finish.
        ConnectionController appState = getAppState();
        if (appState == null) {
            // no state available shutdown
            onDismiss();
        } else if (!(this instanceof SimpleBaseActivity)) {
            appState.cancelScheduled();
        }
        clearDisplay();
    }

    /**
     * Subclass hook that shows a message bundle; returning false makes restoreState disconnect and
     * finish the activity.
     */
    abstract boolean dispatchBundle(final Bundle extras, boolean refreshMessage);

    /**
     * True means the bundle was consumed or should be dropped; false tells the caller to forward
     * it to the router. For example, once clearDisplay has set paused, every bundle returns false
     * and ExtrasDispatchTask routes it.
     */
    @Override
    public final boolean restoreState(Bundle extras) {
        synchronized (pauseLock) {
            if (isFinishing() || paused) {
                return false;
            }
            ConnectionController appState = getAppState();
            if (appState == null) {
                // no state available shutdown
                onDismiss();
                // Reporting the bundle as handled keeps the caller from forwarding it.
                return true;
            }
            Object lock = appState.getLock();
            synchronized (lock) {
                // A closing session swallows the bundle without dispatching it.
                if (appState.isClosing()) {
                    return true;
                }
                MessageType msgType = MessageType.fromBundle(extras);
                CmdType cmdType = CmdType.fromBundle(extras);
                // Only full activities update session state from the message kind; the keepalive
                // pulse applies to every subclass.
                if (!(this instanceof SimpleBaseActivity)) {
                    appState.updateFromMessageKind(msgType);
                }
                appState.pulseKeepAlive();
                boolean refreshMessage = appState.isRefreshMessage();
                // Keepalive commands only refresh the spinner and never reach dispatchBundle.
                if (CmdType.KEEPALIVE == cmdType) {
                    // show current progress to set spinner
                    showProgress(appState.hasOutstandingWork(), appState.isStatusVisible());
                    return true;
                }
                boolean ok = dispatchBundle(extras, refreshMessage);
                if (ok) {
                    return true;
                }
                // A failed dispatch finishes the activity and returns false, so the caller still
                // routes the bundle.
                disconnectAndFinish();
                return false;
            }
        }
    }

    protected void postCloseMessage(String currentText, CmdType cmdType){
        queueMessage(new Command(currentText, cmdType));
    }

    /**
     * Sends only when connected and the command is non-empty; otherwise the command is dropped
     * without notice. Progress is refreshed after sending so the spinner reflects the new
     * outstanding work.
     */
    protected void queueMessage(Command command) {
        ConnectionController appState = getAppState();
        if (appState == null) {
            // no state available shutdown
            onDismiss();
            return;
        }
        synchronized (appState.getLock()) {
            if (appState.getConnectionState() == ConnectionState.STATE_CONNECTED) {
                if (!command.isEmpty()) {
                    appState.sendMessageNoResponse(command);
                    boolean conn = appState.isStatusVisible();
                    showProgress(appState.hasOutstandingWork(), conn);
                }
            }
        }
    }


    @Override
    public void clearDisplay() {
        // Setting paused after finish blocks restoreState and the service pause in onPause from
        // then on.
        finish();
        pfodAppStateService service = getStateService();
        ConnectionController appState = getAppState();
        paused = true;
    }

    @Override
    public void onDismiss() {
        // Result code 3 is also set by the quit button and ServiceConnectedTask; unlike
        // clearDisplay, this path also calls stopServiceAndClose on the session when one exists.
        setResult(3);
        clearDisplay();
        if (getStateService() != null) {
            ConnectionController appState = getAppState();
            if (appState != null) {
                appState.stopServiceAndClose();
            }
        }
    }


    /////////////////////////////  add options menu to title bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu
        getMenuInflater().inflate(MenuIds.option_menu, menu);
        // Kept so setButtonsEnabled can find the progress item later.
        optionsMenu = menu;
        return true;

    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
    }

    /**
     * With a session it re-posts the session's current title, message and visibility as its
     * status; without one it dismisses.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        ConnectionController appState = getAppState();
        if (appState != null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem it = menu.getItem(i);
            }
        } else {
            // no state available shutdown
            onDismiss();
            return true;
        }
        boolean conn = appState.isStatusVisible();
        appState.updateStatus(appState.getConnectionTitle(), appState.getStatusMessage(), conn);
        return true;
    }

    /**
     * Requests a service interrupt and finishes with a cancelled result, leaving the service and
     * session running.
     */
    public void openConnections() {
        pfodAppStateService.requestInterrupt();
        setResult(Activity.RESULT_CANCELED);
        clearDisplay();
    }

    /**
     * The no-animation flag keeps the switch to the viewer screens instant.
     */
    private void startActivityClass(Class activityClass) {
        Intent i = new Intent(this, activityClass);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }


    /**
     * Returns false only for items this class does not handle. Raw data, debug and about open
     * viewer activities; the image cache, connections and quit items act on the session or service
     * first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ConnectionController appState = getAppState();
        if (appState == null) {
            // no state available shutdown
            onDismiss();
            return true;
        }

        if (item.getItemId() == ViewIds.raw_data) {
            startActivityClass(RawDataViewActivity.class);
            return true;
        }
        if (item.getItemId() == ViewIds.clear_image_cache) {
            appState.getSession().deleteCurrentConnectionImages();
        } else
            if (item.getItemId() == ViewIds.connections_menu) {
            pfodAppStateService.requestInterrupt();
            openConnections();
        } else if (item.getItemId() == ViewIds.quit_menu) {
            // Quit stops the service and closes the connection before dismissing, the same
            // sequence as QuitClickListener.
            appState.stopServiceAndClose();
            appState.closeConnection();
            onDismiss();
        } else if (item.getItemId() == ViewIds.debug_data) {
            startActivityClass(DebugViewActivity.class);
        } else if (item.getItemId() == ViewIds.about) {
            startActivityClass(AboutViewActivity.class);
        } else {
            return false;
        }
        return true;
    }
}
