/*
 * Declares what a host must supply on top of MessageListener: readiness, application, key and name
 * access, lifecycle and connection calls, and session and settings lookup.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.app.Application;

public interface AppHost extends MessageListener {

    boolean isReady();

    Application getApplication();

    boolean isSecure();

    byte[] getKey();

    String getName();

    void start2();

    void stop();

    void connect();

    void disconnect();

    ConnectionData getSession();

    Command getSettings();

}
