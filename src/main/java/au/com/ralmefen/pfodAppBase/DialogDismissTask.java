/*
 * Runs on the main thread after a dismiss click, resetting the owning activity's device state
 * before calling its onDismiss, and reaches the activity through the listener that posted it.
 */
package au.com.ralmefen.pfodAppBase;

class DialogDismissTask implements Runnable {
        private final DialogDismissClickListener dialogDismissClickListener;

        DialogDismissTask(DialogDismissClickListener ddcl) {
            dialogDismissClickListener = ddcl;
        }

        @Override
        public void run() {
            dialogDismissClickListener.owner.resetDeviceState();
            dialogDismissClickListener.owner.onDismiss();
        }
    }
