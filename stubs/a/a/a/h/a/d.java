// Stand-in for the chart library's XYItemRenderer (obfuscated as a.a.a.h.a.d): nothing is drawn
// through it here.
package a.a.a.h.a;

public interface d {
}
