// Stand-in for the chart library's ValueAxisPlot (obfuscated as a.a.a.g.n): the data range that an
// axis of the plot shows.
package a.a.a.g;

public interface n {
  a.a.b.c a(a.a.a.b.o axis);
}
