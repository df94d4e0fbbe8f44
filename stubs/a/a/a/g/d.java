// Stand-in for the chart library's default drawing supplier (obfuscated as a.a.a.g.d): hands out
// its paints in turn, with the default paint, stroke and shape sequences as statics.
package a.a.a.g;

import android.graphics.PathEffect;

public class d implements e {
  public static final a.a.c.b[] b = {new a.a.c.d(0xFFFF5555), new a.a.c.d(0xFF5555FF), new a.a.c.d(0xFF55FF55)};
  public static final a.a.c.b[] f = {new a.a.c.d(0xFF808080)};
  public static final PathEffect[] c = {null};
  public static final float[] j_2 = {1f};
  public static final PathEffect[] g = {null};

  private final a.a.c.b[] paints;
  private final a.a.c.a.i[] shapes;
  private int next = 0;

  /**
   * Keeps only the paints and shapes; the library's supplier also keeps the fill, outline and
   * stroke sequences.
   */
  public d(a.a.c.b[] paints, a.a.c.b[] fillPaints, a.a.c.b[] outlinePaints, float[] strokes,
      PathEffect[] strokeEffects, float[] outlineStrokes, PathEffect[] outlineEffects, a.a.c.a.i[] shapes) {
    this.paints = paints;
    this.shapes = shapes;
  }

  @Override
  public a.a.c.b a() {
    a.a.c.b paint = paints[next % paints.length];
    next++;
    return paint;
  }
}
