/*
 * Receives requests to mark activity, with a skipInc flag.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

public interface IdleController {
    void setActive(boolean skipInc);
}
