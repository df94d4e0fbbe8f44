// Stand-in for the chart library's NumberTickUnit (obfuscated as a.a.a.b.l): the step between
// ticks, the minor ticks per step, and the label of a value.
package a.a.a.b;

import java.text.NumberFormat;

public class l {
  private final double size;
  private final int minorTickCount;

  public l(double size, int minorTickCount) {
    this.size = size;
    this.minorTickCount = minorTickCount;
  }

  public double a() {
    return size;
  }

  public int b() {
    return minorTickCount;
  }

  public String a(double value) {
    return NumberFormat.getNumberInstance().format(value);
  }
}
