/*
 * Button handler that posts a DialogDismissTask to the main looper, drops the activity's
 * primaryDialog reference and cancels the dialog.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

class DialogDismissClickListener implements DialogInterface.OnClickListener {

        final PfodBaseActivity2 owner;

        DialogDismissClickListener(PfodBaseActivity2 theOwner) {
            owner = theOwner;
        }

        public void onClick(DialogInterface dialog, int i) {
            Handler guiHandler = new Handler(Looper.getMainLooper());
            // The posted task runs only after this handler returns, so the reset and onDismiss
            // calls come after the cancel below.
            guiHandler.post(new DialogDismissTask(this));
            owner.primaryDialog = null;
            dialog.cancel();
        }
    }
