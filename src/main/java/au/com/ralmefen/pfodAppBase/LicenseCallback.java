/*
 * Callback with three methods that act on the owning activity's session; each first checks that
 * the service and session exist and clears the display if either is missing, then works under the
 * session's lock. a marks message validity VALID and, unless the activity is finishing or no
 * device target is set, stores the target with the activity's deviceIdHash in the device database
 * and posts a LicenseRetryTask to reconnect. b sets validity INVALID for code 291 and otherwise
 * posts a ShowErrorTask; c posts a ClearErrorTask. Except for b's 291 path, all UI work is posted
 * to the main looper.
 */
package au.com.ralmefen.pfodAppBase;

import android.os.Handler;
import android.os.Looper;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionManager;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ValidationResult;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

class LicenseCallback implements com.google.a.a.a.m {
        final PfodBaseActivity2 owner;

        LicenseCallback(PfodBaseActivity2 pfodBaseActivity2) {
            owner = pfodBaseActivity2;
        }

        @Override
        public void a(int i) {
            pfodAppStateService appService = owner.getService();
            ConnectionController myConnection = owner.getSessionState();
            if ((appService == null) || (myConnection == null)) {
                owner.clearDisplay();
                return;
            }
            // Holding the session lock makes the validity update and the database write one step
            // for any other code that locks the same object, such as UpdateTitleTask.
            synchronized (myConnection.getLock()) {
                myConnection.setMessageValidity(ValidationResult.VALID);
                if (!owner.isFinishing() && (myConnection.getDeviceTarget() != null)) {
                    // The database is created for this one write and closed right after it;
                    // setChecked gets the same target that was just checked for null.
                    ConnectionManager database = myConnection.createDeviceDatabase();
                    // store the device target and its valid hash
                    database.setChecked(myConnection.getDeviceTarget(), owner.deviceIdHash);
                    database.closeDatabase();
                    // succeeded so retry connection
                    // must do UI stuff in GUI thread
                    Handler guiHandler = new Handler(Looper.getMainLooper());
                    guiHandler.post(new LicenseRetryTask(this));
                }
            }
        }

        @Override
        public void b(int i) {
            pfodAppStateService appService = owner.getService();
            ConnectionController myConnection = owner.getSessionState();
            if ((appService == null) || (myConnection == null)) {
                owner.clearDisplay();
                return;
            }
            synchronized (myConnection.getLock()) {
                // Code 291 sets validity INVALID and calls showInfoMessage directly; any other
                // code only posts ShowErrorTask and leaves validity unchanged.
                if (i == 291) {
                    myConnection.setMessageValidity(ValidationResult.INVALID);
                    owner.showInfoMessage("");
                } else {
                    // must do UI stuff in GUI thread
                    Handler guiHandler = new Handler(Looper.getMainLooper());
                    guiHandler.post(new ShowErrorTask(this));
                }
            }
        }

        @Override
        public void c(int i) {
            pfodAppStateService appService = owner.getService();
            ConnectionController myConnection = owner.getSessionState();
            if ((appService == null) || (myConnection == null)) {
                owner.clearDisplay();
                return;
            }
            synchronized (myConnection.getLock()) {
                // must do UI stuff in GUI thread
                Handler guiHandler = new Handler(Looper.getMainLooper());
                guiHandler.post(new ClearErrorTask(this));
            }
        }
    }
