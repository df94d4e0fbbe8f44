// Stand-in for the chart library's shape (obfuscated as a.a.c.a.i): a series marker outline.
package a.a.c.a;

import android.graphics.Path;

public abstract class i {
  public abstract Path a();
}
