// Stand-in for the chart library's drawing supplier (obfuscated as a.a.a.g.e): series paints.
package a.a.a.g;

public interface e {
  /** The paint for the next series. */
  a.a.c.b a();
}
