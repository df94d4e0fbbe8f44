/*
 * Holds the scale and plus-sign flag returned by MenuRow.parseScale.
 */
package au.com.ralmefen.pfodAppBase.menu;

public class ParsedScale {
	double scale = 1.0;
	boolean positive = false;

	public double getScale() {
		return scale;
	}

	public boolean isPositive() {
		return positive;
	}
}
