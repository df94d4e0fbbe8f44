/*
 * Records an Activity instance, or only its class, and tracks it by class name. Equality and
 * hashing use only the class name, so a record built from a Class matches one built from any
 * instance of that class. The paused flag starts false and only pause() changes it; nothing here
 * clears it again.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.app.Activity;

public class ActivityRecord {
   private final Activity activity;
   private final Class activityClass;
   private final String className;
   private boolean paused = false;

   public ActivityRecord(Activity ac) {
      activity = ac;
      activityClass = activity.getClass();
      className = activityClass.getName();
   }

   public ActivityRecord(Class ac) {
      activity = null;
      activityClass = ac;
      className = activityClass.getName();
   }

   public void pause() {
      paused = true;
   }

   public boolean isPaused() {
      return paused;
   }

   public Class getActivityClass() {
      return activityClass;
   }

   @Override
   public int hashCode() {
      return className.hashCode();
   }

   @Override
   public boolean equals(Object other) {
      if (other instanceof ActivityRecord) {
         ActivityRecord record = (ActivityRecord) other;
         return className.equals(record.className);
      }
      return false;
   }

   @Override
   public String toString() {
      String ret = " Resumed ";
      if (paused) {
         ret = " PAUSED ";
      }
      return ret + className;
   }
}
