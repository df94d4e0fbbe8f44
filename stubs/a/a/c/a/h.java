// Stand-in for the chart library's rectangle shape (obfuscated as a.a.c.a.h): x, y, width, height.
package a.a.c.a;

import android.graphics.Path;

public class h extends i {
  final double x;
  final double y;
  final double width;
  final double height;

  public h(double x, double y, double width, double height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  @Override
  public Path a() {
    Path path = new Path();
    path.addRect((float) x, (float) y, (float) (x + width), (float) (y + height), Path.Direction.CW);
    return path;
  }
}
