/*
 * Implements AppHost with no behaviour. Queries report not ready and not secure and return an
 * empty key and name, while lifecycle, connection and toast calls do nothing.
 */
package au.com.ralmefen.pfodDesigner;

import android.app.Application;

import au.com.ralmefen.pfodAppBase.ActivitySupport.AppHost;
import au.com.ralmefen.pfodAppBase.ActivitySupport.Command;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionData;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ToastPosition;

public class NullDesignerListener implements AppHost {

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
      return new byte[]{};
   }
   @Override
   public String getName() {
      return "";
   }
   
   @Override
   public void start2() {
   }

   @Override
   public void stop() {

   }
   
   @Override
   public void showToast(String string, ToastPosition toastTop) {
   }

   @Override
   public void connect() {

   }
   @Override
   public void disconnect() {
   }
   /**
    * Returns null, as getSettings and getApplication do, so callers holding this host must check
    * for null before using the result.
    */
   @Override
   public ConnectionData getSession() {
      return null;
   }
   @Override
   public Command getSettings() {
      return null;
   }
   @Override
   public Application getApplication() {
      return null;
   }

}
