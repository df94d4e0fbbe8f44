/*
 * Shows a toast message at a given screen position.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

public interface MessageListener {
    void showToast(String msg, ToastPosition position);
}
