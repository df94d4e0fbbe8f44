/*
 * Main activity of the designer app. onCreate records the instance in a static field, gives the
 * screen database the application and sets toolbar branding. On the first ready callback it
 * creates a DesignerService and, when the data directory is ready, the message state is valid and
 * a listener exists, connects it with a null device so the designer thread starts. A state change
 * brings this same activity back to the front.
 */
package au.com.ralmefen.pfodDesigner;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import au.com.ralmefen.pfodAppBase.ActivitySupport.AppVariant;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RawDataWriter;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ValidationResult;
import au.com.ralmefen.pfodAppBase.PfodBaseActivity2;

public class pfodDesigner extends PfodBaseActivity2 {
    /**
     * Static, set in onCreate, so it holds the most recently created instance.
     */
    public static Activity activity = null;

    @Override
    public AppVariant getAppType() {
        return AppVariant.PFOD_DESIGNER;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        activity = this;
        ScreenDbAccess.setApplication(getApplication());
        toolbarLogo = getResources().getDrawable(R.drawable.ic_launcher);
        toolbarTitle = getResources().getString(R.string.app_display_name);
    }

    @Override
    public void onPfodStateChanged() {
        Intent intent = new Intent(this, pfodDesigner.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // make sure only have one screen going at a time
        startActivity(intent);
    }

    @Override
    public void onReadyHook() {
        needsSetup = false;
        // Locking the session state stops two ready callbacks from both creating a service.
        synchronized (getSessionState()) {
            // ready to go for first time
            if (getSessionState().getListener() == null) {
                getSessionState().getNotifier().setActivity(this);
                if (getSessionState().getListener() == null) {
                    DesignerService service = new DesignerService(this, getSessionState().getNotifier(), getSessionState().getRouter(), getSessionState());
                    getSessionState().setListener(service);
                }
                // Nested inside the first null check, so connect runs only on the ready call that
                // finds no listener; the null is cast to pick the BluetoothDevice overload.
                if ((RawDataWriter.prepareDir()) && (getSessionState().getMessageValidity() == ValidationResult.VALID) && (getSessionState().getListener()!=null)) {
                    ((DesignerService)getSessionState().getListener()).connect((BluetoothDevice)null);
                }
            }
        }
    }



    @Override
    public Class getMainActivityClass() {
        return getClass();
    }
}
