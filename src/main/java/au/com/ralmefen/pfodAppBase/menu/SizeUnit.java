/*
 * Units a size can carry, each with its text symbol and default value; parse skips NONE, whose
 * symbol is empty.
 */
package au.com.ralmefen.pfodAppBase.menu;

public enum SizeUnit {

	RELATIVE("r", 0.00000000001f), CONSTANT("c", 1.5f), NONE("", 0f);

	public static final SizeUnit[] VALUES = values();

	private final String symbol;
	private final float defaultValue;

	private SizeUnit(String symbol, float defaultValue) {
		this.symbol = symbol;
		this.defaultValue = defaultValue;
	}

	public String getSymbol() {
		return symbol;
	}

	public float getDefaultValue() {
		return defaultValue;
	}
}
