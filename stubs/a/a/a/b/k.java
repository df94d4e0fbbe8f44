// Stand-in for the chart library's TickType (obfuscated as a.a.a.b.k): major a, minor b.
package a.a.a.b;

public final class k {
  public static final k a = new k();
  public static final k b = new k();

  private k() {}
}
