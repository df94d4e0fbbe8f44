package au.com.ralmefen.pfodAppBase;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

/**
 * Runnable to check that the service is ready to be accessed and the connection
 * is ready.
 * If so, activity is completed.
 * 
 */


class ServiceCheckTask implements Runnable {
  final ServiceConnectionListener owner;

  ServiceCheckTask(ServiceConnectionListener owner) {
    this.owner = owner;
  }
  /**
   * The activity is finished with or without service; the only exception is when both objects
   * exist but the service is not yet connected, in which case it waits instead.
   */
  public void run() {
    boolean finished =  false;
    pfodAppStateService s = owner.activity.getStateService();
    ConnectionController c = owner.activity.getConnection();
    if ( s != null  &&  c != null ) {
      // got service and connection
      finished = true;
      // check if connection service created
      if (c.isServiceConnected()) {
        // yes !
        owner.activity.setResult(3);
        owner.activity.finishAndClose();
      } else {
        // not yet, keep waiting for service to connect.
        owner.activity.startListing();
      }
    }
    // Reached when either the state service or the connection is null.
    if (!finished) {
      // service or connection not available
      owner.activity.finishWithError();
    }
  }
}
