/*
 * A size that is either a positive number with a unit or, when the text is not a number, that text
 * with unit NONE and value 1. parse removes the first unit symbol found and then requires the rest
 * to parse completely as a US-format number.
 */
package au.com.ralmefen.pfodAppBase.menu;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

public class SizeValue {
	private final float value;
	private final SizeUnit unit;
	private final String text;
	
	public SizeValue(SizeUnit unitIn, float valueIn, String textIn) {
		if (textIn == null) {
			text = "";
		} else {
			text = textIn.trim();
		}
		// Text takes precedence over any unit or number passed in.
		if (hasText()) {
			unit = SizeUnit.NONE;
			value = 1.0f;
		} else {
			if (unitIn == null) { 
				unit = SizeUnit.RELATIVE;
			} else {
				unit = unitIn;
			}
			// Zero or negative sizes become 1, so getValue is always positive.
			if (valueIn <= 0) { 
				// no size specified or error 
				value = 1.0f;
			} else {
				value = valueIn;
			}
		}
	}
	
	public boolean hasText() {
		return text.length() > 0;
	}
	
	public float getValue() {
		return value;
	}
	
	public SizeUnit getUnit() {
		return unit;
	}
	
	public String getText() {
		return text;
	}
	// allow white space between size, units and any text
	public static SizeValue parse(String str) {
		if (str == null) str = "";
		String numberString = str.trim();
		if (numberString.length() == 0) return new SizeValue(null, 0f, null);
		SizeUnit unit = null;
		for (int i = 0; i < SizeUnit.VALUES.length; i++) {
			if (SizeUnit.VALUES[i] != SizeUnit.NONE) {
				String sym = SizeUnit.VALUES[i].getSymbol();
				if (numberString.indexOf(sym) >= 0) {
					unit = SizeUnit.VALUES[i];
					numberString = numberString.replaceFirst(sym,"");
					break;
				}
			}
		}
		numberString = numberString.trim();
		// A unit symbol alone, such as "r", gives that unit with value 0, which the constructor
		// turns into 1.
		if (numberString.length() == 0) return new SizeValue(unit, 0f, null);
		NumberFormat nf = DecimalFormat.getInstance(Locale.US); // java '.' decimal point
		ParsePosition pp = new ParsePosition(0);
		Number value = nf.parse(numberString, pp); 
		// A partial parse counts as text: "12px" stops at index 2, not its length 4, so it comes
		// back as text with unit NONE.
		if (pp.getIndex() == 0 || pp.getIndex() != numberString.length()
				|| pp.getErrorIndex() >= 0) {
			return new SizeValue(null, 0, str);
		}
		return new SizeValue(unit, value.floatValue(), null);
	}
}
