// Stand-in for the chart library's ChartColor constants (obfuscated as a.a.a.b_2): ARGB colours.
package a.a.a;

public final class b_2 {
  public static final int b = 0xFF0000C0;
  public static final int r = 0xFFC00000;
  public static final int j = 0xFF00A000;
  public static final int f = 0xFFC000C0;

  private b_2() {}
}
