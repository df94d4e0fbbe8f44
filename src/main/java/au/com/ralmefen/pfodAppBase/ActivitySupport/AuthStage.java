/*
 * Declares three authentication stages: AUTHENICATED, AUTHENICATION_REQUESTED and
 * AUTHENICATION_RESPONDED.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

enum AuthStage {
  AUTHENICATED, AUTHENICATION_REQUESTED, AUTHENICATION_RESPONDED
}
