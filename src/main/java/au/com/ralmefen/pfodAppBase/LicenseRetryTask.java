/*
 * Main-thread task posted by LicenseCallback.a that retries the session's connection with
 * connect(false); any Throwable from connect is caught and reported as an error toast that names
 * the device between the activity's two error text parts.
 */
package au.com.ralmefen.pfodAppBase;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;

class LicenseRetryTask implements Runnable {
        private final LicenseCallback licenseCallback;

        LicenseRetryTask(LicenseCallback licenseCallback) {
            this.licenseCallback = licenseCallback;
        }

        @Override
        public void run() {
            ConnectionController myConnection = licenseCallback.owner.getSessionState();
            // The session can be gone between posting and running, so it is checked again here,
            // and the display is cleared if it is missing.
            if (myConnection == null) {
                licenseCallback.owner.clearDisplay();
                return;
            }
            try {
                myConnection.connect(false);
            } catch (Throwable e) {
                String deviceName = myConnection.getQuotedDeviceName();
                TextFilter.showErrorToast(licenseCallback.owner.errorOpeningAddressPart1 + deviceName + licenseCallback.owner.errorOpeningAddressPart2);
            }

        }
    }
