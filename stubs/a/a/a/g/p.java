// Stand-in for the chart library's XYPlot (obfuscated as a.a.a.g.p): a dataset on a domain and a
// range axis; a() is its drawing supplier.
package a.a.a.g;

public class p extends i implements n {
  private final a.a.b.b.g dataset;
  private final a.a.a.b.o domainAxis;
  private final a.a.a.b.o rangeAxis;

  public p(a.a.b.b.g dataset, a.a.a.b.o domainAxis, a.a.a.b.o rangeAxis, a.a.a.h.a.d renderer) {
    this.dataset = dataset;
    this.domainAxis = domainAxis;
    this.rangeAxis = rangeAxis;
    domainAxis.a(this);
    rangeAxis.a(this);
  }

  @Override
  public a.a.b.c a(a.a.a.b.o axis) {
    return (dataset == null) ? null : dataset.a(axis == domainAxis);
  }

  /**
   * Builds a fresh supplier on each call, unlike the library's plot, which keeps one.
   */
  public e a() {
    return new d(d.b, d.b, d.f, d.j_2, d.c, d.j_2, d.g, new a.a.c.a.i[0]);
  }
}
