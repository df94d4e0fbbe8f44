/*
 * Main-thread task that resets the owning activity's device state and then calls showErrorMessage
 * with an empty string, reaching the activity through the LicenseCallback that posted it.
 */
package au.com.ralmefen.pfodAppBase;

class ClearErrorTask implements Runnable {
        final LicenseCallback licenseCallback;

        ClearErrorTask(LicenseCallback licenseCallback) {
            this.licenseCallback = licenseCallback;
        }

        @Override
        public void run() {
            licenseCallback.owner.resetDeviceState();
            licenseCallback.owner.showErrorMessage("");
        }
    }
