/*
 * Shared base for the connection settings screens. It binds to pfodAppStateService while in the
 * foreground, sets up the logging checkboxes and toolbar, and handles the menu actions for picking
 * a sound, clearing cached images or menus, and deleting a connection. Binding starts in onResume.
 * The service connection then calls setStateService and posts refreshConnection to the UI thread,
 * and onPause unbinds and clears the service. Subclasses must call setConnectionLayout before
 * using the checkboxes.
 */
package au.com.ralmefen.pfodAppBase;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionManager;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

import java.lang.reflect.Field;

public class ConnectionBaseActivity extends android.support.v7.a.e {

    // used by subclasses
    protected String deviceName = "";
    protected String deviceAddress = "";
    protected int deviceTimeout = 0;
    protected String soundSelection = "";
    protected String originalSoundSelection = "";

    protected Activity activity;

    protected CheckBox rawDataLoggingBox;
    protected CheckBox debugLoggingBox;

    protected Toolbar toolbar;

    /**
     * Static, so every instance of this activity and its subclasses reads and overwrites the same
     * reference; it is null whenever it has been cleared.
     */
    private static pfodAppStateService stateService = null;   // a singleton

    // called by BaseServiceConnection
    synchronized void setStateService(pfodAppStateService stateService) {
        this.stateService = stateService;
    }

    protected synchronized pfodAppStateService getStateService() {
        return stateService;
    }

    /**
     * Set true by the service connection once binding succeeds and reset by unbindStateService.
     * onResume uses it to choose between binding and refreshing.
     */
    volatile boolean bound = false;

    private ServiceConnection serviceConnection = new BaseServiceConnection(this);


    protected void hideCursor(TextView theTextView) {
        try {
            // Writes 0 into TextView's private mCursorDrawableRes field through reflection. If the
            // platform has no such field the view is left alone, and any other failure is only
            // logged.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(theTextView, 0);
        } catch (NoSuchFieldException e) {
            // field not present, leave the cursor as it is
        } catch (Throwable e) {
            Log.e("NewConnectionBaseActivity", "Error setting cursor.", e);
        }
    }

    void finishCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    protected final void bindStateService() {
        // Without BIND_AUTO_CREATE this call does not start the service. onServiceConnected, and
        // so refreshConnection, runs only once the service exists.
        int flags = 0; // no BIND_AUTO_CREATE
        Intent serviceIntentTmp = new Intent(this, pfodAppStateService.class);
        bindService(serviceIntentTmp, serviceConnection, flags);
    }

    protected final void unbindStateService() {
        // The shared reference is cleared before unbinding, so later code sees no service. Unbind
        // errors are swallowed, and bound is reset in the finally either way.
        setStateService(null);
        if (bound) {
            try {
                unbindService(serviceConnection);
            } catch (Throwable th) {
                // do nothing
            } finally {
                bound = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause always unbinds, so after a pause this normally takes the bind path, and
        // refreshConnection arrives later through ServiceReadyRunnable.
        if (!bound) {
            bindStateService();
        } else {
            // already bound, just refresh
            refreshConnection();
        }
    }

    protected synchronized boolean refreshConnection() {
        // NOTE: called from onResume()
        if (getStateService() == null) {
            finishCancelled();
            return false;
        }
        setUpToolbar();
        // A blank name skips this step. Otherwise "Editing " plus the trimmed name is passed to
        // the toolbar, e.g. "Editing Pump".
        if (deviceName.trim().length() > 0) {
            toolbar.c("Editing " + deviceName.trim());
        }
        return true;
    }


    @Override
    protected void onPause() {
        unbindStateService();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 18 is the sound picker started from onOptionsItemSelected. On RESULT_OK the
        // picked URI replaces the selection, or "" if none comes back. On cancel the old selection
        // is kept, and either way it goes to cacheSound.
        if (requestCode == 18) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    soundSelection = uri.toString();
                } else {
                    soundSelection = "";
                }
            }
            cacheSound(soundSelection);
        }
    }

    protected void putSoundSelection(Intent intent) {
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_sound_selection", soundSelection == null ? "" : soundSelection);
    }

    protected void readSoundSelection(Intent intent) {
        // Null or whitespace-only values become "", and the result is also kept as
        // originalSoundSelection.
        soundSelection = intent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_sound_selection");
        if ((soundSelection == null) || (soundSelection.trim().length() == 0)) {
            soundSelection = "";
        }
        originalSoundSelection = soundSelection;
    }

    protected void setConnectionLayout(int layoutId) {
        // Must run before anything touches rawDataLoggingBox or debugLoggingBox, since both stay
        // null until they are looked up here.
        setContentView(layoutId);
        rawDataLoggingBox = (CheckBox) findViewById(ViewIds.rawdata_logging);
        debugLoggingBox = (CheckBox) findViewById(ViewIds.debug_logging);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    private void setUpToolbar() {
        // Locate Toolbar in layout
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        if (toolbar != null) {
            // use the toolbar as the action bar
            a(toolbar);

            toolbar.b(PfodBaseActivity2.toolbarTitle);
            toolbar.setSubtitle(StringResourceIds.new_connection_activity_title);
            toolbar.a(PfodBaseActivity2.toolbarLogo);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the four handled item ids and false for any other, so the platform can
        // process unhandled items.
        boolean ret = true;
        if (item.getItemId() == ViewIds.sound) {
            pickSound(18, "Select Sound", soundSelection);
        } else if (item.getItemId() == ViewIds.clear_image_cache) {
            clearImageCache();
        } else if (item.getItemId() == ViewIds.clear_menu_cache) {
            clearMenuCache();
        } else if (item.getItemId() == ViewIds.delete_connection_menu) {
            deleteConnection();
        } else {
            ret = false;
        }
        return ret;
    }

    private void deleteConnection() {
        Intent intent = new Intent();
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_name", deviceName);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_address", deviceAddress);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", deviceTimeout);
        // Result code 12 (2 * 6) returns the name, address and timeout to the caller, alongside
        // the RESULT_OK and RESULT_CANCELED outcomes used elsewhere.
        setResult(2 * 6, intent);
        finish();
    }

    private void clearImageCache() {
        pfodAppStateService service = getStateService();
        // Both cache clears look up the connection by deviceAddress. A missing service or a
        // negative id means there is nothing to clear.
        if (service == null) {
            return;  // nothing to clear
        }
        long connectionId;

        try {
            connectionId = service.getConnectionStore().getDatabase().getConnectionId(deviceAddress);
            if (connectionId < 0) {
                return;  // nothing to clear
            }
            service.getConnectionStore().deleteConnectionImages2(connectionId);
        } finally {
            service.getConnectionStore().closeDatabase();
        }
    }

    private void clearMenuCache() {
        pfodAppStateService service = getStateService();
        if (service == null) {
            return;  // nothing to clear
        }
        long connectionId;

        try {
            ConnectionManager cm = service.getConnectionStore().getDatabase();
            connectionId = cm.getConnectionId(deviceAddress);
            if (connectionId < 0) {
                return;  // nothing to clear
            }
            service.getConnectionStore().clearMenus(cm, connectionId);
        } finally {
            service.getConnectionStore().closeDatabase();
        }
    }

    private void pickSound(int requestCode, String title, String soundSelection) {
        // The current selection is cached first. The picker then lists notification sounds, leaves
        // out the default entry, includes silent, and preselects the current URI when one is set.
        cacheSound(soundSelection);
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, title);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        if (soundSelection != null && soundSelection.trim().length() > 0) {
            Uri testUri = Uri.parse(soundSelection);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, testUri);
        }
        startActivityForResult(intent, requestCode);

    }

    public void cacheSound(String soundSelection) {
        // Each call starts a new thread running a RingtonePlayer for the given selection, so the
        // work happens off the calling thread.
        RingtonePlayer pfodRingtoneTmp = new RingtonePlayer(this, soundSelection);
        Thread ringtonePlayer = new Thread(pfodRingtoneTmp);
        ringtonePlayer.start();
    }

}
