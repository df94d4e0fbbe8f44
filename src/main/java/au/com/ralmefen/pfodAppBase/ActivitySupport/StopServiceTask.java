/*
 * Creates a new session, resets the connection store and connects the current session, passing
 * true. If connecting throws, it shows an error toast joining the session's address error header,
 * quoted device name and error detail.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import au.com.ralmefen.pfodAppBase.TextFilter;

class StopServiceTask implements Runnable {
  final pfodAppStateService service;

StopServiceTask(pfodAppStateService service) {
    this.service = service;
  }

  @Override
  public void run() {
    service.createSession();
    service.connectionStore.reset();
    try {
      service.currentSession.connect(true);
    } catch (Throwable t) {
      String deviceToStop = service.currentSession.getQuotedDeviceName();
      TextFilter.showErrorToast(service.currentSession.addressErrorHeader + deviceToStop + service.currentSession.addressErrorDetail);
    }
  }
}
