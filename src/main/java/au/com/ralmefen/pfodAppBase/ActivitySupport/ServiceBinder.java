package au.com.ralmefen.pfodAppBase.ActivitySupport;

/**
 * This class is used to bind clients to the pfodAppStateService.
 */
public class ServiceBinder extends android.os.Binder {
  final pfodAppStateService service;

public ServiceBinder(pfodAppStateService service) {
    this.service = service;
  }

  /**
   * Returns the service given to the constructor so bound clients can call it directly.
   */
  public pfodAppStateService getService() {
    // Return this instance of pfodAppStateService so clients can call public methods
    return service;
  }
}
