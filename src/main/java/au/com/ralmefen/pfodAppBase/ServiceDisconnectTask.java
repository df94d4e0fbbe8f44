/*
 * Runnable that only resets the device state of the activity owning the LicenceCancelClickListener
 * it was built with.
 */
package au.com.ralmefen.pfodAppBase;

class ServiceDisconnectTask implements Runnable {
        private final LicenceCancelClickListener licenceCancelClickListener;

       ServiceDisconnectTask(LicenceCancelClickListener lcc) {
           licenceCancelClickListener = lcc;
       }

       @Override
       public void run() {
           licenceCancelClickListener.owner.resetDeviceState();
       }
   }
