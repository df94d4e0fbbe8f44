/*
 * Android helpers: a blank-string test, an AsyncTask launcher that chooses parallel execution
 * where the platform offers it, and reflective lookup and call helpers that return null instead of
 * throwing. getDisplaySize uses those helpers to read the screen size on both old and new API
 * levels.
 */
package au.com.ralmefen.util;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;

import java.lang.reflect.Method;

public class AndroidUtils {
  public static boolean isBlank(final String s) {
    // Null, empty and whitespace-only strings all count as blank.
    return s == null || s.trim().length() == 0;
  }

  @SuppressLint("NewApi")
  public static void executeTask(final AsyncTask task) {
    // From Honeycomb onward, plain execute runs tasks one after another, so the thread pool
    // executor is named to let them run in parallel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      task.execute();
    }
  }

  public static Method findMethod(Object obj, String methodName, Class[] params) {
    Method method = null;

    try {
      // Any failure, including a missing method or a null obj, is swallowed and yields null.
      method = obj.getClass().getMethod(methodName, params);
    } catch (Throwable t) {
    }

    return method;
  }

  public static Object invokeMethod(Method method, Object subject, Object[] params) {
    Object ret = null;

    try {
      // A void method also returns null, so a null result does not prove the call failed.
      ret = method.invoke(subject, params);
    } catch (Throwable t) {
    }

    return ret;
  }

  public static Point getDisplaySize(Display display) {
    Point point = new Point();

    // Below API 13 the width and height are read separately; a coordinate whose method cannot be
    // found stays 0.
    if (Build.VERSION.SDK_INT < 13) {
      Method method;
      method = findMethod(display, "getWidth", null);
      if (method != null) {
        point.x = (Integer) invokeMethod(method, display, null);
      }

      method = findMethod(display, "getHeight", null);
      if (method != null) {
        point.y = (Integer) invokeMethod(method, display, null);
      }
    } else {
      Method method = findMethod(display, "getSize", new Class[]{Point.class});
      if (method != null) {
        // getSize fills the passed Point in place; its return value is not used.
        invokeMethod(method, display, new Object[]{point});
      }
    }

    return point;
  }
}
