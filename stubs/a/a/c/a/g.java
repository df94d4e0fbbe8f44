// Stand-in for the chart library's polygon shape (obfuscated as a.a.c.a.g): the first n points.
package a.a.c.a;

import android.graphics.Path;

public class g extends i {
  private final int[] xs;
  private final int[] ys;
  private final int n;

  public g(int[] xs, int[] ys, int n) {
    this.xs = xs;
    this.ys = ys;
    this.n = n;
  }

  @Override
  public Path a() {
    Path path = new Path();
    for (int k = 0; k < n; k++) {
      if (k == 0) {
        path.moveTo(xs[k], ys[k]);
      } else {
        path.lineTo(xs[k], ys[k]);
      }
    }
    path.close();
    return path;
  }
}
