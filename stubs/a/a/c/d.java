// Stand-in for the chart library's solid colour paint (obfuscated as a.a.c.d).
package a.a.c;

public class d extends b {
  private final int argb;

  public d(int argb) {
    this.argb = argb;
  }

  @Override
  public int a() {
    return argb;
  }
}
