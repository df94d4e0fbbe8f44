// Stand-in for the chart library's Plot (obfuscated as a.a.a.g.i).
package a.a.a.g;

public abstract class i {
}
