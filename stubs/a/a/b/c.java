// Stand-in for the chart library's Range (obfuscated as a.a.b.c): lower a(), upper b().
package a.a.b;

public class c {
  private final double lower;
  private final double upper;

  /**
   * Accepts lower above upper, which the library's range rejects.
   */
  public c(double lower, double upper) {
    this.lower = lower;
    this.upper = upper;
  }

  public double a() {
    return lower;
  }

  public double b() {
    return upper;
  }

  /** True when the value lies within the range, ends included. */
  public boolean a(double value) {
    return (value >= lower) && (value <= upper);
  }
}
