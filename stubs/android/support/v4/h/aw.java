// Stand-in for the support library's MenuItemCompat (support-v4, obfuscated as
// android.support.v4.h.aw): sets a menu item's action view from a layout or a view.
package android.support.v4.h;

import android.view.MenuItem;
import android.view.View;

public final class aw {

  private aw() {}

  public static MenuItem b(MenuItem item, int layout) {
    return item.setActionView(layout);
  }

  public static MenuItem a(MenuItem item, View view) {
    return item.setActionView(view);
  }
}
