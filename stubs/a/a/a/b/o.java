// Stand-in for the chart library's ValueAxis (obfuscated as a.a.a.b.o): a labelled axis on a plot,
// whose range p is set by its auto-range calculation a() when it joins the plot.
package a.a.a.b;

public abstract class o {
  private final String label;
  private a.a.a.g.i plot;
  protected a.a.b.c p = new a.a.b.c(0.0, 1.0);

  protected o(String label) {
    this.label = label;
  }

  /** Joins the axis to its plot and fits the range to the plot's data. */
  public void a(a.a.a.g.i plot) {
    this.plot = plot;
    a();
  }

  /** Fits the range to the data. */
  protected abstract void a();

  public a.a.a.g.i w() {
    return plot;
  }

  public a.a.b.c T() {
    return p;
  }

  public void a(a.a.b.c range, boolean turnOffAutoRange, boolean notify) {
    // Both flags are ignored and any range is stored; the library's axis rejects null.
    p = range;
  }
}
