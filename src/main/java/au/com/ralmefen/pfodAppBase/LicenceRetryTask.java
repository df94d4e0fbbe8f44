/*
 * Delayed runnable that re-runs the licence check on the activity that owns the retry listener.
 */
package au.com.ralmefen.pfodAppBase;

class LicenceRetryTask implements Runnable {
    final LicenceRetryClickListener clickListener;
    LicenceRetryTask(final LicenceRetryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.owner.checkLicence();
    }
}
