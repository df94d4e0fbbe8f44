/*
 * Package-private callback invoked on each keep-alive tick.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

interface ConnectionCallbacks {
    void onKeepAliveTick();
}
