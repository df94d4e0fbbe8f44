// Stand-in for the chart library's paint type (obfuscated as a.a.c.b): a colour to draw with.
package a.a.c;

public abstract class b {
  public abstract int a();
}
