// Stand-in for the chart library's TextAnchor (obfuscated as a.a.d.l): the anchors the axis code
// places labels by.
package a.a.d;

public final class l {
  public static final l b = new l();
  public static final l g = new l();
  public static final l h = new l();
  public static final l i = new l();
  public static final l n = new l();

  private l() {}
}
