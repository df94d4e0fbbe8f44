// Stand-in for the chart library's XYSeries (obfuscated as a.a.b.b.j): x,y points under a key,
// at most the maximum item count of them, the oldest dropped first.
package a.a.b.b;

import java.util.ArrayList;
import java.util.List;

public class j implements g {
  private final Comparable key;
  private final List<double[]> points = new ArrayList<double[]>();
  private int maximumItemCount = Integer.MAX_VALUE;

  /**
   * Both flags are ignored: points keep their added order and repeated x values stay, where the
   * library may sort or reject them.
   */
  public j(Comparable key, boolean autoSort, boolean allowDuplicateXValues) {
    this.key = key;
  }

  /** Sets the maximum item count. */
  public void a(int maximum) {
    maximumItemCount = maximum;
    while (points.size() > maximumItemCount) {
      points.remove(0);
    }
  }

  /** Adds a point. */
  public void a(double x, double y) {
    points.add(new double[] {x, y});
    a(maximumItemCount);
  }

  @Override
  public a.a.b.c a(boolean domain) {
    if (points.isEmpty()) {
      return null;
    }
    int at = domain ? 0 : 1;
    double lower = Double.POSITIVE_INFINITY;
    double upper = Double.NEGATIVE_INFINITY;
    for (double[] point : points) {
      lower = Math.min(lower, point[at]);
      upper = Math.max(upper, point[at]);
    }
    return new a.a.b.c(lower, upper);
  }
}
