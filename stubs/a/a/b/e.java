// Stand-in for the chart library's RangeType (obfuscated as a.a.b.e): full, positive b, negative c.
package a.a.b;

public final class e {
  public static final e a = new e();
  public static final e b = new e();
  public static final e c = new e();

  private e() {}
}
