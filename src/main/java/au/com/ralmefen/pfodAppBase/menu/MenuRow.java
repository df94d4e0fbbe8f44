/*
 * Holds one menu row as a node in a singly linked list, plus static helpers that classify, default
 * and format rows. populate fills a row from raw fields and leaves its type NOT_SET. normalizeRows
 * then walks the list and picks each row's type from which of current, max, min and slider text
 * were set. The array getters flatten the list into parallel arrays in list order, and storeRows
 * copies a list into the shared rowTable before writing it to a Bundle. The static numberParser
 * and scaleParser are reused by every call, so a result must be read before the next parse.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.os.Bundle;

import au.com.ralmefen.pfodAppBase.ActivitySupport.RenderCache;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.TextFilter;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * 
 * It supports text rows for menu choices, numeric rows for data entry and
 * sliders
 */

public class MenuRow {

	/**
	 * Shared by every row; populate resets it through parseOrZero or parseOrOne and reads value
	 * and positive straight after parsing.
	 */
	public static final NumberParser numberParser = new NumberParser();
	protected static String menuItemLabel = "MenuItem";
	static char decimalSeparator = '.';
	static String decimalSeparatorStr = decimalSeparator + "";
	/**
	 * Appended to whole numbers, so formatScaled's default text is "0" followed by ".0".
	 */
	static String integerSuffix = decimalSeparator + "0";

	/**
	 * One table for the whole process; storeRows locks on it while copying, logging and writing.
	 */
	public static final MenuData rowTable = new MenuData();

	/**
	 * All three steps run under the rowTable lock, so callers that also lock on rowTable cannot
	 * see or change the table halfway through a copy.
	 */
	static public void storeRows(MenuRow menuRows, Bundle bundle) {
		synchronized (rowTable) {
			rowTable.copyFrom(menuRows);
			rowTable.logRows();
			rowTable.writeBundle(bundle);
		}
	}

	protected String text = "";
	protected String value = "";
	protected MenuRow next = null;

	private RowType rowType = RowType.TEXT_ROW;
	/**
	 * Integer.MAX_VALUE marks current, max and min as unset; normalizeRows classifies rows by
	 * testing for it.
	 */
	private int current = Integer.MAX_VALUE;
	protected int max = Integer.MAX_VALUE;
	protected int min = Integer.MAX_VALUE;

	/**
	 * NaN means no scale was given; applyDefaults replaces it with 1.0.
	 */
	protected double scaleValue = Double.NaN;
	/**
	 * Backslash-separated labels, one per slider position.
	 */
	protected String sliderText = "";

	protected String scaleStr = "";

	protected double offsetValue = Double.NaN;
	protected String offsetStr = "";

	private boolean signed = false;

	protected String unit = null;

	/**
	 * Seeding zero means a blank string leaves value at 0.0; text that does not parse leaves
	 * Double.POSITIVE_INFINITY.
	 */
	private NumberParser parseOrZero(String value, NumberParser expr) {
		expr.setZero();
		expr.parse(value);
		return expr;
	}

	/**
	 * Same as parseOrZero but seeded with 1.0, so a blank scale means no scaling.
	 */
	private NumberParser parseOrOne(String scaleValue, NumberParser expr) {
		expr.setOne();
		expr.parse(scaleValue);
		return expr;
	}

	/**
	 * Reads the index'th entry of each menuData column but takes current from the caller rather
	 * than from the table.
	 */
	public static RowState buildRowText(MenuData menuData, int index, int current) {
		RowState rowKey = createRowKey(menuData.texts[index], menuData.units[index], current, menuData.scale[index],
				menuData.scaleValues[index], menuData.addPlusSigns[index], menuData.offset[index]);
		return rowKey;
	}

	public static RowState buildRowTextDefault(MenuData menuData, int index, int current) {
		RowState rowKey = createRowKey(menuData.texts[index], menuData.units[index], current, menuData.scale[index],
				menuData.scaleValues[index], menuData.addPlusSigns[index], menuData.offset[index]);
		return rowKey;
	}

	/**
	 * walk through the rows updating values and setting missing ones to non-zero
	 * defaults
	 */
	public static void normalizeRows(MenuRow menuRows) {
		MenuRow currentRow = menuRows;

		while (currentRow != null) {

			if (currentRow.text == null) {
				currentRow.text = "";
			}
			currentRow.text = currentRow.text.trim();

			if (currentRow.getValue() == null) {
				currentRow.setValue("");
			}

			// Classification: current unset gives a text row; max and min unset with slider text
			// gives a slider text row; max unset gives a numeric row; anything else is a slider.
			if (currentRow.getCurrent() == Integer.MAX_VALUE) {
				// is text row
				currentRow.setRowType(RowType.TEXT_ROW);
				// Text rows clear range, scale, offset and unit so values left over from an
				// earlier populate do not reach the display.
				resetRange(currentRow);
			} else {
				// current was set so have a numeric style row
				if ((currentRow.getMax() == Integer.MAX_VALUE) && (currentRow.getMin() == Integer.MAX_VALUE)
						&& (currentRow.getSliderText().length() != 0)) {

					// slider text
					currentRow.setRowType(RowType.SLIDER_TEXT_ROW);
					// use sliderText to set max and min
					currentRow.min = 0;
					// StringTokenizer merges runs of backslashes and skips empty tokens, so
					// "Off\Low\High" gives 3 tokens and a range of 0 to 2.
					StringTokenizer tok = new StringTokenizer(currentRow.getSliderText(), "\\");
					currentRow.max = tok.countTokens() - 1; // max is last index for display text
					// Text made only of backslashes yields no tokens, so max would be -1; it is
					// raised to 0.
					if (currentRow.max < 0) {
						currentRow.max = 0;
					}
					applyDefaults(currentRow);
					clampCurrent(currentRow);
				} else {
					if (currentRow.getMax() == Integer.MAX_VALUE) {
						// is numeric
						currentRow.setRowType(RowType.NUMERIC_ROW);
						applyDefaults(currentRow);
					} else {
						// is slider
						currentRow.setRowType(RowType.SLIDER_ROW);
						applyDefaults(currentRow);
						// Must run before clampCurrent: with min still at Integer.MAX_VALUE the
						// swap would make max Integer.MAX_VALUE and leave current unclamped.
						defaultMinToZero(currentRow);
						clampCurrent(currentRow);
					}
				}
			}
			currentRow = currentRow.next;
		}
	}

	/**
	 * Swaps reversed bounds first, then clamps; min 10, max 0, current 15 becomes min 0, max 10,
	 * current 10.
	 */
	public static void clampCurrent(MenuRow currentRow) {
		if (currentRow.min > currentRow.max) {
			// swap min and max
			int temp = currentRow.min;
			currentRow.min = currentRow.max;
			currentRow.max = temp;
		}
		if (currentRow.current > currentRow.max) {
			currentRow.current = currentRow.max;
		}
		if (currentRow.current < currentRow.min) {
			currentRow.current = currentRow.min;
		}
	}

	/**
	 * Unit becomes "" rather than null, so later string joins never see null.
	 */
	protected static void resetRange(MenuRow currentRow) {
		currentRow.max = Integer.MAX_VALUE;
		currentRow.min = Integer.MAX_VALUE;
		currentRow.scaleValue = Double.NaN;
		currentRow.signed = false;
		currentRow.offsetValue = Double.NaN;
		currentRow.unit = "";
	}

	protected static void defaultMinToZero(MenuRow currentRow) {
		if (currentRow.min == Integer.MAX_VALUE) {
			// have max but min is not set, default it to 0
			currentRow.min = 0;
		}
	}

	/**
	 * A null or blank string gives 0.0, and text that fails Double.parseDouble after
	 * TextFilter.stripPlusPrefix gives POSITIVE_INFINITY, which isValidScale rejects.
	 */
	public static double parseNumber(String numberStr) {
		double newValue = 0.0;
		if (numberStr == null) {
			numberStr = "";
		}
		numberStr = numberStr.trim();
		if (numberStr.length() == 0) {
			newValue = 0.0;
		} else {
			numberStr = TextFilter.stripPlusPrefix(numberStr);
			try {
				newValue = Double.parseDouble(numberStr);
			} catch (Throwable t) {
				newValue = Double.POSITIVE_INFINITY; // not a valid number
			}
		}
		return newValue;
	}

	/**
	 * parseScale hands back this same object every time, so each call overwrites what the previous
	 * caller received.
	 */
	static private ParsedScale scaleParser = new ParsedScale();

	/**
	 * Blank gives scale 1.0 with positive false; "+2.5" gives scale 2.5 with positive true; "abc"
	 * gives POSITIVE_INFINITY.
	 */
	public static ParsedScale parseScale(String scaleValue) {
		if (scaleValue == null) {
			scaleValue = "";
		}
		scaleParser.positive = false;
		scaleParser.scale = 1.0;
		scaleValue = scaleValue.trim();
		if (scaleValue.length() == 0) {
			return scaleParser;
		}
		if (scaleValue.startsWith("+")) {
			scaleParser.positive = true;
			scaleValue = scaleValue.substring(1);
		}
		double newScale = Double.POSITIVE_INFINITY;
		try {
			newScale = Double.parseDouble(scaleValue);
		} catch (Throwable t) {
			newScale = Double.POSITIVE_INFINITY; // not a valid number mark as invalid
		}
		scaleParser.scale = newScale;
		return scaleParser;
	}

	/**
	 * Fills only values that are still unset; a real scale, offset or unit from populate is kept.
	 */
	protected static void applyDefaults(MenuRow currentRow) {
		if ((Double.isNaN(currentRow.getScaleValue()))) {
			currentRow.scaleValue = 1.0;
			currentRow.signed = false;
		}
		if ((Double.isNaN(currentRow.getOffsetValue()))) {
			currentRow.offsetValue = 0.0;
		}
		if (currentRow.unit == null) {
			currentRow.unit = "";
		}
	}

	/**
	 * formats scale * (value + offset)
	 * 
	 * @param addPlusSign
	 *          true if plus sign wanted on numbers, false for no plus sign
	 */
	public static String formatScaled(int value, double scale, double offset, boolean addPlusSign) {
		// Example: value 5, scale 0.5, offset 0 gives currentVal 2.5 and biggest 2; currentLog is
		// 0, so "%.2f" yields "2.50", trimmed to "2.5".
		double currentVal = scale * (value + offset);
		int biggest = Math.abs(value);
		if (biggest == 0) {
			biggest = 1;
		}
		// Rounded log10 of |value| plus one, with 0 treated as 1: 3 gives 1, 5 gives 2, 100 gives
		// 3. It sets the precision used below.
		biggest = (int) (Math.floor(Math.log10(biggest) + 0.5)) + 1; // add 0.5 to round

		double checkCurrent = Math.abs(currentVal);
		int intOffset = (int) Math.rint(-offset);
		boolean scaleIsIdentity = false;
		// When value cancels the offset, as with offset -10 and value 10, the result is left at
		// "0" plus ".0" whatever the scale.
		if (value == intOffset) {
			// over rides other choices
			scaleIsIdentity = true;
		}

		String currentString = "0" + integerSuffix;
		if (!scaleIsIdentity) {
			// Magnitudes above 100000 or below 0.001, including exactly zero, use scientific
			// notation with biggest digits after the point.
			if ((checkCurrent > 100000) || (checkCurrent < 0.001)) {
				// use scientific format #.###E###
				try {
					currentString = String.format("%." + biggest + "E", currentVal);
				} catch (Throwable t) {
					currentString += currentVal + " BadFormat";
				}
			} else {
				if (checkCurrent != 0) {
					try {
						int currentLog = (int) Math.floor(Math.log10(checkCurrent));
						// Fewer whole-number digits than biggest: shows biggest - currentLog
						// decimals, then trims trailing zeros while keeping one digit after the
						// separator.
						if (currentLog < biggest) {
							currentString = String.format("%." + (biggest - currentLog) + "f", currentVal);
							// remove trailing zeros
							currentString = currentString.replaceAll("0+$", "");
							if (currentString.endsWith(decimalSeparatorStr)) {
								currentString += "0";
							}
						} else {
							// Exactly biggest digits: printed as a rounded whole number with ".0"
							// appended.
							if (currentLog == biggest) {
								currentString = String.format(Locale.US, "%.0f.0", currentVal);
							} else {
								// need to round currentValue to biggest positions
								double roundFactor = Math.pow(10, (currentLog - biggest));
								// to round-off use floor( val+0.5) then multiple back
								double roundingAdjust = Math.floor((currentVal / roundFactor) + 0.5);
								currentVal = roundingAdjust * roundFactor;
								currentString = String.format(Locale.US, "%.0f.0", currentVal);
							}
						}
						// add + if currentVal > 0 and addPlusSign - use currentVal here
						if (currentVal > 0 && addPlusSign) {
							currentString = "+" + currentString;
						}
					} catch (Throwable t) {
						currentString += currentVal + " BadFormat";
					}
				}
			}
		}
		return currentString;
	}

	/**
	 * Renders label|unit first. Non-empty slider text picks the token at position value, clamped
	 * to the last token, and renders label+token+unit, ignoring scale and offset: with "Off\On",
	 * value 1 or 5 gives "On" and 0 gives "Off". Otherwise the formatted number is written into
	 * the first rendering.
	 */
	public static RowState createRowKey(String rowString, String unitString, int value, double scale,
			String scaleOffset, boolean addPlusSign, double offset) {
		StringTokenizer tok;
		int scaleCount;
		String suffix;
		String trimStringS = rowString;
		if (trimStringS == null) {
			trimStringS = "";
		}
		if (unitString == null) {
			unitString = "";
		}
		RowState rowState = RenderCache.renderLine(trimStringS + "|" + unitString);

		String currentString;

		if (scaleOffset.length() != 0) {
			// slider displays text at scaleOffset[value]
			tok = new StringTokenizer(scaleOffset, "\\");
			scaleCount = 0;
			currentString = "";
			while (tok.hasMoreTokens()) {
				currentString = tok.nextToken();
				if (scaleCount >= value) {
					break;
				}
				scaleCount++;
			}
			suffix = currentString;
			RowState rs = RenderCache.renderLine(trimStringS + suffix + unitString);
			return rs;
			/* offset is ignored */
		} else {
			currentString = formatValueText(value, scale, addPlusSign, offset);
			return rowState.writeText(currentString);
		}
	}

	/**
	 * Formats the row's min entry from menuData with its scale, offset and plus-sign setting.
	 */
	public static String formatCurrent(MenuData menuData, int index) {
		return formatValueText(menuData.min[index], menuData.scale[index], menuData.addPlusSigns[index],
				menuData.offset[index]);
	}

	/**
	 * Formats the row's max entry in the same way.
	 */
	public static String formatBase(MenuData menuData, int index) {
		return formatValueText(menuData.max[index], menuData.scale[index], menuData.addPlusSigns[index],
				menuData.offset[index]);
	}

	/**
	 * Three cases: a scale of 1 with offset 0, or an infinite scale or offset, prints the raw
	 * integer; a whole-number scale and offset uses integer arithmetic; anything else goes through
	 * formatScaled. Example: scale 2, offset 3, value 4 gives "+14" when a plus sign is wanted.
	 */
	private static String formatValueText(int value, double scale, boolean addPlusSign, double offset) {
		String currentString;
		if ((scale == 1.0) && (offset == 0.0) || !isValidScale(scale, offset)) {
			currentString = "";
			if ((value > 0)) {
				if (addPlusSign) {
					currentString += "+";
				}
			}
			currentString += value;
		} else {
			double roundedScale = Math.rint(scale);
			double roundedOffset = Math.rint(offset);
			if (scale == roundedScale && offset == roundedOffset) {
				double scaledValue = roundedScale * (roundedOffset + value);
				// range is -2,147,483,648 through 2,147,483,647
				if (scaledValue < 2147483647 && scaledValue > -2147483648) {
					currentString = "";
					if (addPlusSign && ((int) scaledValue > 0)) {
						currentString += "+";
					}
					currentString += (int) scaledValue;
				} else {
					currentString = "";
				}
			} else {
				// need to format
				// format value + offset
				currentString = formatScaled(value, scale, offset, addPlusSign);
			}
		}
		// An infinite scale or offset comes from a failed parse, so value 5 shows as "5
		// InvalidScale".
		if (Double.isInfinite(scale)) {
			currentString += " InvalidScale";
		}
		if (Double.isInfinite(offset)) {
			currentString += " InvalidOffset";
		}
		return currentString;
	}


	public String getUnit() {
		return unit;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public String getScaleStr() {
		return scaleStr;
	}

	public String getOffsetStr() {
		return offsetStr;
	}

	public RowType getRowType() {
		return rowType;
	}

	public void setRowType(RowType type) {
		this.rowType = type;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public double getScaleValue() {
		return scaleValue;
	}

	public boolean isSigned() {
		return signed;
	}

	public double getOffsetValue() {
		return offsetValue;
	}

	public void setValue(String value) {
		if (value == null) {
			value = "";
		}
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * @return detaches next of this and returns it
	 */
	public MenuRow detachNext() {
		// Cuts the list after this row and returns the rest as its own list.
		MenuRow result = next;
		this.next = null;
		return result;
	}

	/**
	 * Takes this row out of its list: item, the row before it, is linked to the row after it, and
	 * this row's next is cleared.
	 * 
	 * @param item
	 * @return the old next of this before the splice
	 */
	public MenuRow splice(MenuRow item) {
		// Expects item to be the row just before this one; item is then linked to this row's old
		// successor.
		MenuRow result = next;
		this.next = null;
		if (item != null) {
			item.next = result;
		}
		return result;
	}

	public int count() {
		int total = 0;
		MenuRow currentRow = this;
		while (currentRow != null) {
			total += 1;
			currentRow = currentRow.next;
		}
		return total;
	}

	/**
	 * appends item after this
	 * 
	 * @param item
	 *          the row to append
	 * @return item
	 */
	public MenuRow appendNext(MenuRow item) {
		// Both rows must be unlinked, so appending cannot drop an existing tail or join two
		// chains.
		if (this.next != null) {
			throw new IllegalStateException("this.next not null " + this.next);
		}
		if (item.next != null) {
			throw new IllegalStateException("nextItem next not null " + item.next);
		}
		this.next = item;
		return item;
	}

	/**
	 * Each array getter sizes its result with count() and fills it in list order, so index i of
	 * every getter refers to the same row.
	 */
	public String[] getValues() {
		MenuRow currentRow = this;
		String[] result = new String[count()];
		int i = 0;
		while (currentRow != null) {
			result[i] = currentRow.getValue();
			currentRow = currentRow.next;
			i++;
		}
		return result;
	}

	public int[] getMaxs() {
		MenuRow currentRow = this;
		int[] result = new int[count()];
		int i = 0;
		while (currentRow != null) {
			result[i] = currentRow.getMax();
			currentRow = currentRow.next;
			i++;
		}
		return result;
	}

	public int[] getMins() {
		MenuRow currentRow = this;
		int[] result = new int[count()];
		int i = 0;
		while (currentRow != null) {
			result[i] = currentRow.getMin();
			currentRow = currentRow.next;
			i++;
		}
		return result;
	}

	public int[] getCurrents() {
		MenuRow currentRow = this;
		int[] result = new int[count()];
		int i = 0;
		while (currentRow != null) {
			result[i] = currentRow.getCurrent();
			currentRow = currentRow.next;
			i++;
		}
		return result;
	}

	public double[] getScaleValues() {
		MenuRow currentRow = this;
		double[] result = new double[count()];
		int i = 0;
		while (currentRow != null) {
			result[i] = currentRow.getScaleValue();
			currentRow = currentRow.next;
			i++;
		}
		return result;
	}

	public String[] getSliderTexts() {
		MenuRow currentRow = this;
		String[] result = new String[count()];
		int i = 0;
		while (currentRow != null) {
			result[i] = currentRow.getSliderText();
			currentRow = currentRow.next;
			i++;
		}
		return result;
	}

	public String getSliderText() {
		return sliderText;
	}

	public boolean[] getSigneds() {
		MenuRow currentRow = this;
		boolean[] result = new boolean[count()];
		int i = 0;
		while (currentRow != null) {
			result[i] = currentRow.isSigned();
			currentRow = currentRow.next;
			i++;
		}
		return result;
	}

	public double[] getOffsetValues() {
		MenuRow currentRow = this;
		double[] result = new double[count()];
		int i = 0;
		while (currentRow != null) {
			result[i] = currentRow.getOffsetValue();
			currentRow = currentRow.next;
			i++;
		}
		return result;
	}

	public String[] getUnits() {
		MenuRow currentRow = this;
		String[] result = new String[count()];
		int i = 0;
		while (currentRow != null) {
			result[i] = currentRow.getUnit();
			currentRow = currentRow.next;
			i++;
		}
		return result;
	}

	public int[] getRowTypes() {
		MenuRow currentRow = this;
		int[] result = new int[count()];
		int i = 0;
		while (currentRow != null) {
			// Stores ordinals, so the order in which RowType declares its constants becomes part
			// of the stored data.
			result[i] = currentRow.getRowType().ordinal();
			currentRow = currentRow.next;
			i++;
		}
		return result;

	}

	public String[] getTexts() {
		MenuRow currentRow = this;
		String[] result = new String[count()];
		int i = 0;
		while (currentRow != null) {
			result[i] = currentRow.getText();
			currentRow = currentRow.next;
			i++;
		}
		return result;
	}

	/**
	 * Stores the same raw text as both scaleStr and sliderText without parsing it.
	 */
	protected void setScale(String text) {
		if (text == null) {
			text = "";
		}
		scaleStr = text; // store scaleStr
		sliderText = text;
	}

	/**
	 * Leaves rowType as NOT_SET; normalizeRows must run before the type, defaults and clamped
	 * range can be relied on.
	 */
	public void populate(String label, String value, int current, int max, int min, String displayTxT, String offsetStr,
			String unit) {
		if (label == null) {
			label = "";
		}
		label = label.trim();
		this.text = label;
		if (value == null) {
			value = "";
		}
		this.setValue(value);
		this.current = current;
		this.max = max;
		this.min = min;
		this.rowType = RowType.NOT_SET;
		this.unit = unit;
		this.offsetStr = "";
		if (offsetStr == null) {
			offsetStr = "";
		}
		// The untrimmed offset text is kept for display, while the trimmed copy is parsed; a blank
		// offset stays NaN.
		this.offsetStr = offsetStr;
		offsetStr = offsetStr.trim();
		if (offsetStr.length() == 0) {
			offsetValue = Double.NaN;
		} else {
			parseOrZero(offsetStr, numberParser);
			offsetValue = numberParser.value;
		}
		sliderText = "";
		this.scaleStr = "";
		if (displayTxT == null) {
			displayTxT = "";
		}
		this.scaleStr = displayTxT;
		displayTxT = displayTxT.trim();
		if (displayTxT.length() == 0) {
			scaleValue = Double.NaN;
			signed = false;
		} else {
			// Display text counts as slider labels only when max, min and offset are all absent
			// and it contains a backslash. Otherwise it is parsed as a scale: "+0.1" gives 0.1
			// with signed true, and "Lo\Hi" with a max set gives POSITIVE_INFINITY.
			if ((this.max == Integer.MAX_VALUE) && (this.min == Integer.MAX_VALUE) && (offsetStr.length() == 0)
					&& displayTxT.contains("\\")) {
				// display text slider
				sliderText = displayTxT;
				scaleValue = Double.NaN;
			} else {
				// may or may not be a scale entered
				parseOrOne(displayTxT, numberParser);
				scaleValue = numberParser.value;
				signed = numberParser.positive;
			}
		}
	}

	public String getText() {
		if (text == null) {
			text = "";
		}
		return text;
	}

	/**
	 * Rows compare by label text alone, so two rows with the same text but different values are
	 * equal; hashCode uses the same field.
	 */
	public boolean equals(Object aThat) {
		if (!(aThat instanceof MenuRow)) {
			return false;
		}
		MenuRow menuItem = (MenuRow) aThat;
		return text.equals(menuItem.text);
	}

	public int hashCode() {
		return text.hashCode();
	}

	public String toString() {
		return text + "~" + getValue();
	}

	public String describe() {
		String result = text + "~" + getValue();
		result += " RowType:" + getRowType();
		result += " current:" + getCurrent();
		result += " max:" + getMax();
		result += " min:" + getMin();
		result += " scaleStr:" + scaleStr;
		result += " scaleValue:" + sliderText;
		result += " offestStr:" + offsetStr;
		result += " unit:" + unit;
		return result;
	}

	/**
	 * Only infinities fail, so a NaN scale or offset passes this test.
	 */
	public static boolean isValidScale(double scale2, double offset2) {
		return !Double.isInfinite(offset2) && !Double.isInfinite(scale2);
	}

	public MenuRow getNext() {
		return this.next;
	}

}
