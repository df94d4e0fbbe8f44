/*
 * Main-thread task that builds a licence-retry dialog from the message and keeps it as
 * secondaryDialog; if a dialog was built and is not already showing, it shows it and calls
 * onPfodStateChanged.
 */
package au.com.ralmefen.pfodAppBase;

class ShowProgressDialogTask implements Runnable {
        private final String message;
        final PfodBaseActivity2 owner;

        ShowProgressDialogTask(PfodBaseActivity2 pfodBaseActivity2, String message) {
            owner = pfodBaseActivity2;
            this.message = message;
        }

        @Override
        public void run() {
            // Each run replaces secondaryDialog with the newly built dialog, even when that dialog
            // is not shown.
            owner.secondaryDialog = owner.createLicenceRetryDialog(message);
            if (owner.secondaryDialog != null) {
                if (!owner.secondaryDialog.isShowing()) {
                    owner.secondaryDialog.show();
                    owner.onPfodStateChanged();
                }
            }
        }
    }
