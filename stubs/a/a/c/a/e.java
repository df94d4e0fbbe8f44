// Stand-in for the chart library's oval shape (obfuscated as a.a.c.a.e): x, y, width, height.
package a.a.c.a;

import android.graphics.Path;
import android.graphics.RectF;

public class e extends i {
  private final RectF bounds;

  public e(double x, double y, double width, double height) {
    bounds = new RectF((float) x, (float) y, (float) (x + width), (float) (y + height));
  }

  @Override
  public Path a() {
    Path path = new Path();
    path.addOval(bounds, Path.Direction.CW);
    return path;
  }
}
