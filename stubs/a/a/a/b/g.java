// Stand-in for the chart library's NumberAxis (obfuscated as a.a.a.b.g): the library's defaults
// for its auto range, and tick units chosen as 1, 2 or 5 times a power of ten so that about ten
// ticks span the range.
package a.a.a.b;

import android.graphics.Canvas;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class g extends o {
  private l tickUnit = new l(1.0, 0);

  public g(String label) {
    super(label);
  }

  /** Without overriding, the range is the plot's data range with the margins added. */
  @Override
  protected void a() {
    a.a.a.g.i plot = w();
    a.a.b.c data = (plot instanceof a.a.a.g.n) ? ((a.a.a.g.n) plot).a(this) : null;
    if (data == null) {
      data = N();
    }
    double length = data.b() - data.a();
    a(new a.a.b.c(data.a() - O() * length, data.b() + P() * length), false, false);
  }

  /** Without overriding, one major tick per tick unit. */
  protected List a(Canvas canvas, a.a.c.a.h area, a.a.d.g edge) {
    List ticks = new ArrayList();
    if (U()) {
      c(canvas, area, edge);
    }
    for (int i = 0; i < H(); i++) {
      double v = G() + i * D().a();
      ticks.add(new h(v, D().a(v), a.a.d.l.b, a.a.d.l.b, 0));
    }
    return ticks;
  }

  protected List b(Canvas canvas, a.a.c.a.h area, a.a.d.g edge) {
    return a(canvas, area, edge);
  }

  /** The default range. */
  public a.a.b.c N() {
    return new a.a.b.c(0.0, 1.0);
  }

  /** The range type. */
  public a.a.b.e A() {
    return a.a.b.e.a;
  }

  /** Whether the auto range includes zero. */
  public boolean B() {
    return true;
  }

  /** The fixed auto range, 0 for none. */
  public double Q() {
    return 0.0;
  }

  /** The smallest auto range. */
  public double M() {
    return 1.0E-8;
  }

  /** Whether zero sticks as a range end. */
  public boolean C() {
    return true;
  }

  /** The upper margin as a fraction of the range. */
  public double P() {
    return 0.05;
  }

  /** The lower margin as a fraction of the range. */
  public double O() {
    return 0.05;
  }

  /** Whether the tick unit is chosen from the range. */
  public boolean U() {
    return true;
  }

  /** Chooses the tick unit for the current range. */
  protected void c(Canvas canvas, a.a.c.a.h area, a.a.d.g edge) {
    double length = T().b() - T().a();
    if (length <= 0) {
      tickUnit = new l(1.0, 0);
      return;
    }
    double raw = length / 10.0;
    double power = Math.pow(10, Math.floor(Math.log10(raw)));
    double step = power;
    if (raw > 5 * power) {
      step = 10 * power;
    } else if (raw > 2 * power) {
      step = 5 * power;
    } else if (raw > power) {
      step = 2 * power;
    }
    tickUnit = new l(step, 0);
  }

  /** The tick unit. */
  public l D() {
    return tickUnit;
  }

  /** The number of ticks within the range. */
  public int H() {
    double unit = tickUnit.a();
    return (int) Math.floor((T().b() - G()) / unit) + 1;
  }

  /** The lowest tick within the range. */
  public double G() {
    double unit = tickUnit.a();
    return Math.ceil(T().a() / unit) * unit;
  }

  /** The minor ticks per unit, 0 to take the unit's own. */
  public int W() {
    return 0;
  }

  /** The label format, null to take the unit's own. */
  public NumberFormat E() {
    return null;
  }

  /** Whether tick labels are drawn turned. */
  public boolean J() {
    return false;
  }
}
