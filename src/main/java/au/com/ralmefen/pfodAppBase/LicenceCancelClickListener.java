/*
 * Cancel handler for a licence dialog: it queues a service disconnect on the main thread, drops
 * the owner's reference to the dialog, then cancels it.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

class LicenceCancelClickListener implements android.content.DialogInterface.OnClickListener {
    final PfodBaseActivity2 owner;
    LicenceCancelClickListener(final PfodBaseActivity2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        new Handler(Looper.getMainLooper()).post(new ServiceDisconnectTask(this));
        owner.secondaryDialog = null;
        dialog.cancel();
    }

}
