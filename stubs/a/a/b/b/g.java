// Stand-in for the chart library's XYDataset (obfuscated as a.a.b.b.g): the range of its x or y
// values.
package a.a.b.b;

public interface g {
  /** The range of the x values (domain true) or of the y values, null when there are none. */
  a.a.b.c a(boolean domain);
}
