// Stand-in for the chart library's NumberTick (obfuscated as a.a.a.b.h): a tick's type, value,
// label, anchors and angle.
package a.a.a.b;

public class h {
  final k type;
  final double value;
  final String label;

  /**
   * Drops both anchors and the angle, which the library's tick keeps.
   */
  public h(k type, double value, String label, a.a.d.l textAnchor, a.a.d.l rotationAnchor, double angle) {
    this.type = type;
    this.value = value;
    this.label = label;
  }

  public h(double value, String label, a.a.d.l textAnchor, a.a.d.l rotationAnchor, double angle) {
    this(k.a, value, label, textAnchor, rotationAnchor, angle);
  }
}
