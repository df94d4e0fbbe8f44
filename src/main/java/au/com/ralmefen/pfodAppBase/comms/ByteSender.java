/*
 * Parses a response string as though it had arrived over a link, so a menu decoded from it reaches
 * the caller's parser as an update. A single static parser and its ResponseCallback are shared by
 * every call to send. ByteSender is only that parser's AppHost: it reports not ready and not
 * secure, and supplies no key, name, session or application.
 */
package au.com.ralmefen.pfodAppBase.comms;

import android.app.Application;

import au.com.ralmefen.pfodAppBase.TextFilter;
import au.com.ralmefen.pfodAppBase.ActivitySupport.AppHost;
import au.com.ralmefen.pfodAppBase.ActivitySupport.Command;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionData;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ToastPosition;

public class ByteSender implements AppHost {
  private static PfodParser parser = new ProtocolParser(new ByteSender());
  private static ResponseCallback responseCallback = new ResponseCallback();

  static {
    // The handler is wired once, when the class loads, and stays in place for every later send.
    parser.setMessageHandler(responseCallback);
  }

  public static void send(String response, PfodParser pp, String command) {
    // Both the target parser and the command text must be stored before parsing starts, because
    // sendMenu reads them.
    responseCallback.prepare(pp, command);
    parser.resetParser();
    parser.setWaitForStart2();
    byte[] buffer = TextFilter.toUtf8Bytes(response);
    // Any Throwable from the parser ends the loop and is dropped. The bytes after it are never
    // parsed, and send still returns normally.
    try {
      for (int i = 0; i < buffer.length; i++) {
        parser.parseByte(buffer[i]);
      }
    } catch (Throwable t) {
      //ignore    
    }
  }

  @Override
  public void showToast(String msg, ToastPosition pos) {

  }

  @Override
  public boolean isReady() {
    return false;
  }

  @Override
  public boolean isSecure() {
    return false;
  }

  @Override
  public byte[] getKey() {
    return null;
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void connect() {

  }

  @Override
  public void disconnect() {

  }

  @Override
  public void start2() {

  }

  @Override
  public void stop() {

  }

  @Override
  public ConnectionData getSession() {
    return null;
  }

  @Override
  public Command getSettings() {
    return Command.EMPTY;
  }

  @Override
  public Application getApplication() {
    return null;
  }
}
