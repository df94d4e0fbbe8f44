// Stand-in for the chart library's RectangleEdge (obfuscated as a.a.d.g): top a, bottom b, left c,
// right d.
package a.a.d;

public final class g {
  public static final g a = new g();
  public static final g b = new g();
  public static final g c = new g();
  public static final g d = new g();

  private g() {}
}
