package au.com.ralmefen.pfodAppBase.menu;

import android.widget.LinearLayout;

import org.antlr.v4.runtime.Token;
import au.com.ralmefen.pfodAppBase.ActivitySupport.Colour;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StackHolder;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StringCharStream;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StyleRangeListener;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StyledText;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StyledTextCache;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;
import au.com.ralmefen.pfodAppBase.TextFilter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

public class MenuItem2 extends TextMarkupBuilder implements StyleRangeListener {

    protected static String tagName = "NewMenuItem";


    /**
     * A single lock shared by all instances, so parsing and copying of any items are serialised.
     */
    private static Object lock = new Object();
	
	static char decimalSeparator = '.';
	static String decimalSeparatorString = ""+decimalSeparator;
	static String decimalZeroSuffix = decimalSeparator + "0"; // if no decimals to display need a trailing zero after the separator

	static {
		decimalSeparator = detectDecimalSeparator();
		decimalSeparatorString = ""+decimalSeparator;
		decimalZeroSuffix = decimalSeparator + "0";
	}

	public final static MenuState formatter = new MenuState();

	private final MenuMarker callback = new ItemSetter(this);

	// collects the text of the command that could not be parsed
	private StringBuilder errorBuffer = new StringBuilder();

	protected MenuItem2 next = null;
	
	public MenuItem2 getNext() {
		return next;
	}

	private LinearLayout layout;

	public void setLayout(LinearLayout layout) {
		this.layout = layout;
	}

	public LinearLayout getLayout() {
		return layout;
	}

	static ThreadLocal parserHolder = new ContextLocal();

	public static ThreadLocal numberParserHolder = new HolderLocal();

	public MenuItem2() {
	}

	private MenuItem2(String pmiCmd) {
		synchronized (lock) {
			init(pmiCmd);
		}
	}

	public static char detectDecimalSeparator() {
		DecimalFormatSymbols sym = ((DecimalFormat) DecimalFormat.getInstance()).getDecimalFormatSymbols();
		return sym.getDecimalSeparator();
	}


	public void updateImageFlag() {
		if (getSubType().isTrailingFlag()) {
			needsImageUpdate = true;
		} else {
			needsImageUpdate = false;
		}
	}
	
	public void clearImageFlag() {
		needsImageUpdate = false;
	}

	public boolean isUpdateImage() {
		return needsImageUpdate;
	}
	
	/**
	 * The first result is cached until copyFrom takes new values. Copies carry the cache with
	 * them.
	 */
	public String getLoadCmd() {
		String retVal = "";
		if (cachedValue != null) {
			return cachedValue;
		}
		if (!subType.isTrailingFlag()) {
			cachedValue = "";
			return cachedValue;
		}
		String cmdRaw = getTextAt(0); // if missing return null
		if (cmdRaw != null) {
			retVal = cmdRaw.trim();
		}
		cachedValue = retVal;
		return cachedValue;
	}

	/**
	 * Returns a String uniquely identifying the row
	 */
	public String getKey() {
		// The key covers subtype, command, flags, colour, label and values. isSameCommand
		// therefore fails when any displayed value changes, while equals and hashCode compare only
		// the command.
		return buildKey(command);
	}

	/**
	 * Returns a String uniquely identifying the row,
	 * built from the subtype, cmd, flags, colour, formatting and values
	 */
	private String buildKey(String cmdVal) {
		String keyString = "|";
		keyString = keyString + subType.getLabel();
		keyString = keyString + cmdVal;
		keyString = keyString + buildFlagString();
		keyString = keyString + ColorUtils.bgTagFor(bgImage);
		keyString = keyString + getMarkup();
		
		keyString = keyString + buildValueString();
		return keyString;
	}
	
	private String buildValueString() {
		String valueString = "";
		switch (subType) {
		case SUBTYPE_BUTTON:
		case SUBTYPE_LABEL:
		case SUBTYPE_NAVIGATION_ROW:
			valueString = valueString + "~"+ getText(0);
			break;
		case SUBTYPE_BUTTON_TEXT:
		case SUBTYPE_LABEL_TEXT:
			valueString = valueString + "`"+ getNumberString(0);
			valueString = valueString + "~"+ getText(0);
			valueString = valueString + "~"+ getText(1);
			valueString = valueString + "~"+ getText(2);
			valueString = valueString + "~"+ getText(3);
			break;
		case SUBTYPE_BUTTON_NUMERIC:
		case SUBTYPE_LABEL_NUMERIC:
			valueString = valueString + "`"+ getNumberString(0);
			valueString = valueString + "~"+ getText(0);
			valueString = valueString + "~"+ getText(1);
			valueString = valueString + "`"+ getNumberString(1);
			valueString = valueString + "`"+ getNumberString(2);
			valueString = valueString + "~"+ getText(2);
			valueString = valueString + "~"+ getText(3);
			valueString = valueString + "~"+ getText(4);
			break;
		case SUBTYPE_IMAGE_LABEL:
		case SUBTYPE_IMAGE_LABEL_ALT:
		case SUBTYPE_IMAGE_ROW:
			valueString = valueString  + "~"+ getText(0);
			valueString = valueString + "~"+ getText(1);			
		default:
			valueString = valueString  + "~"+ getText(0);
			break;
		}
		return valueString;
	}

	private String buildFlagString() {
		String flagString = "";
		// Leading-flag subtypes are always disabled by init, so their disabled state is left out
		// of the key.
		if (bangFlag && !subType.isLeadingFlag()) { // ignore leading Flag (i.e. ( ) checkbox
			flagString = flagString + "!";
		}
		if (plusFlag) {
			flagString = flagString + "+";
		}
		if (atFlag) {
			flagString = flagString + "@";
		}
		if (minusFlag) {
			flagString = flagString + "-";
		}
		return flagString;
	}
	

	private String command = "";
	private RowType rowType = RowType.V2_BUTTON; // defaults to button
	protected Integer[] intValues = new Integer[5];

	protected String[] textValues = new String[6];

	private String cachedValue = null;
	// set by updateImageFlag(), cleared by clearImageFlag()
	private boolean needsImageUpdate = false; // default to no


	protected int numberIndex = 0; // index into intValues
	protected int textIndex = 0; // index into textValues
	private RowSubtype subType = RowSubtype.SUBTYPE_LABEL;

	protected boolean hasError = false;

	protected boolean showText = true;
	protected boolean showSlider = true;
	protected boolean isCascade = false;
	private double displayMax = 100.0;
	private double displayMin = 0.0;
	private boolean maxIsInteger = false;
	private boolean minIsInteger = false;
	private boolean showPlus = false;
	private int range = 0;
	private boolean reversed = false;
	private boolean fullRange = false;

	private SizeValue sliderRange = new SizeValue(null, 0f, null);

	private void resetIndices() {
		textIndex = 0;
		numberIndex = 0;
	}

	/**
	 * Any Throwable from parsing is recorded in errorBuffer instead of being thrown, so a
	 * malformed command still produces an item. getHeader then shows the error text, and onInit is
	 * skipped.
	 */
	private void parseCommand(String text) {
		setSource(new StringCharStream(text));
		StackHolder holder = (StackHolder) parserHolder.get();
		try {
			holder.getStack().setTarget(this);
			holder.getStack().setInputStream(source);
			Token t = null;
			for (t = holder.getStack().nextToken(); t.getType() != -1; t = holder.getStack().nextToken()) {
				// loop and attempt to parse whole of source stream
			}
			onInit();
		} catch (Throwable t) {
			errorBuffer.append(t.getClass().getSimpleName() + " " + t.getMessage());
		}
	}

	private String getCmdErrorText() {
		if (errorBuffer.toString().trim().length() > 0) {
			return "<bw>Invalid Cmd format:<b><i>" + TextFilter.escapeHtml(errorBuffer.toString()) + "</bw> ";
		}
		return "";
	}

	/**
	 * The blackOrWhite sentinel picks a contrasting colour for the given one. Any other set colour
	 * replaces it outright.
	 */
	public int convertValue(int color) {
		if (bgImage != null) {
			if (bgImage == Colour.blackOrWhite) {
				color = ColorUtils.blackOrWhiteFor(color);
			} else {
				color = bgImage.getColourNo();
			}
		}
		return color;
	}

	/**
	 *
	 * @param pmi
	 * @return true if pmi.getKey() is the same as this item's key
	 */
	public boolean isSameCommand(MenuItem2 pmi) {
		if (pmi == null) {
			return false;
		}
		return this.getKey().equals(pmi.getKey());
	}

	/**
	 * The arrays are copied element by element so the copy shares no array with the original. next
	 * stays null, which append2 requires.
	 */
	private MenuItem2 copy() {
		synchronized (lock) {
			// copies all but the next pointer
			MenuItem2 pmi = new MenuItem2();
			MenuItem2.copyState(this, pmi);

			pmi.command = this.command;
			pmi.rowType = this.rowType;
			pmi.subType = this.subType;
			pmi.cachedValue = this.cachedValue;
			pmi.needsImageUpdate = this.needsImageUpdate;

			for (int i = 0; i < intValues.length; i++) {
				pmi.intValues[i] = this.intValues[i]; // for copy can just copy reference of the Integer
			}
			for (int i = 0; i < textValues.length; i++) {
				pmi.textValues[i] = this.textValues[i];
			}
			pmi.numberIndex = this.numberIndex;
			pmi.textIndex = this.textIndex;
			copyTo(pmi);
			return pmi;
		}
	}

	private String getText(int index) {
		if (index < 0 || index >= textValues.length) {
			return "";
		}
		String retVal = textValues[index];
		if (retVal == null) {
			retVal = "";
		}
		return retVal;
	}

	public String getTextAt(int index) {
		if (index < 0 || index >= textValues.length) {
			return null;
		}
		String retVal = textValues[index];
		return retVal;
	}

	private String getNumberString(int index) {
		if (index < 0 || index >= intValues.length) {
			return "";
		}
		Integer retVal = intValues[index];
		if (retVal == null) {
			return "";
		}
		return ""+retVal;
	}

	public Integer getNumberAt(int index) {
		if (index < 0 || index >= intValues.length) {
			return null;
		}
		Integer retVal = intValues[index];
		return retVal;
	}

	/**
	 * Makes copies of the chain pointed to by pmiStart
	 * Note: static
	 * @param pmiStart
	 * @return returns the start of the new chain or null of pmiStart is null
	 */
	public static MenuItem2 copyChain(MenuItem2 pmiStart) {
		synchronized (lock) {
			if (pmiStart == null) {
				return null;
			}
			// copy the first MenuItem
			MenuItem2 newStart = pmiStart.copy();
			MenuItem2 lastNew = newStart;
			// now loop thru the rest of the chain by copying everything but the next pointer
			MenuItem2 pmiNext = pmiStart.next;
			while (pmiNext != null) {
				MenuItem2 newNext = pmiNext.copy();
				// now chain new copy on lastNew
				lastNew = lastNew.append2(newNext);

				pmiNext = pmiNext.next;
			}
			return newStart;
		}
	}


	public RowType getRowType() {
		return rowType;
	}

	public RowSubtype getSubType() {
		return subType;
	}

	/**
	 * A final value is stored only when non-null, then the index advances. The index is held at
	 * the last slot, so extra values overwrite slot 4.
	 */
	public void addNumber(Integer n, boolean isFinal) {
		synchronized (lock) {
			if (isFinal) {
					if (n != null) {
						// not null
						intValues[numberIndex] = n; // override current value
					}
					numberIndex++; // update to next value
					if (numberIndex >= intValues.length) {
						numberIndex = intValues.length - 1; // no overflow
					}
				return;
			} else { 
				// Trailing-flag subtypes store values in order without changing the subtype.
				if (subType.isTrailingFlag()) {
					// image commands don't update
					intValues[numberIndex++] = n; // update the next value
					if (numberIndex >= intValues.length) {
						numberIndex = intValues.length - 1; // no overflow
					}
					return;
				}
			}
			// A non-final number decides the subtype. As the first field it makes a _TEXT row,
			// where the number is a selection index. After other fields it makes a _NUMERIC row.
			if (textIndex == 0 && numberIndex == 0) {
				// first field
				if (rowType == RowType.V2_LABEL) {
					subType = RowSubtype.SUBTYPE_LABEL_TEXT;
				} else if (rowType == RowType.V2_BUTTON) {
					subType = RowSubtype.SUBTYPE_BUTTON_TEXT;
				}
			} else {
				if (rowType == RowType.V2_LABEL) {
					if (numberIndex > 0) {
						// at least one number in numeric list
						subType = RowSubtype.SUBTYPE_LABEL_NUMERIC;
					} else {
						// here only have Texts
						if (textIndex > 0) {
							// label has text items
							subType = RowSubtype.SUBTYPE_LABEL;
						} else {
							// label has been specified all empty so assume text
							subType = RowSubtype.SUBTYPE_LABEL_TEXT;
						}
					}
				} else if (rowType == RowType.V2_BUTTON) {
					if (numberIndex > 0) {
						// at least one number in numeric list
						subType = RowSubtype.SUBTYPE_BUTTON_NUMERIC;
					} else {
						// here only have Texts or nothing for fields
						if (textIndex > 0) {
							// button has text items
							subType = RowSubtype.SUBTYPE_BUTTON;
						} else {
							subType = RowSubtype.SUBTYPE_BUTTON_TEXT;
						}
					}
				}
			}
			intValues[numberIndex++] = n; // update numberIndex
			if (numberIndex >= intValues.length) {
				numberIndex = intValues.length - 1; // no overflow
			}
		}
	}

	/**
	 * Same final, trailing-flag and overflow rules as addNumber. The index is held at the last
	 * slot of textValues.
	 */
	public void addText(String s, boolean isFinal) {
		synchronized (lock) {
			if (isFinal) {
				if (s != null) {
					textValues[textIndex] = s;
				}
				textIndex++;
				if (textIndex >= textValues.length) {
					textIndex = textValues.length - 1; // no overflow
				}
				return;
			} else {
				if (subType.isTrailingFlag()) {
					// image commands don't update
					textValues[textIndex++] = s;
					if (textIndex >= textValues.length) {
						textIndex = textValues.length - 1; // no overflow
					}
					return;
				}
			}
			// not final
			if (numberIndex == 0) {
				if (textIndex == 1 || textIndex == 0) {
					// first text so 
					if (rowType == RowType.V2_LABEL) {
						subType = RowSubtype.SUBTYPE_LABEL;
					} else if (rowType == RowType.V2_BUTTON) {
						subType = RowSubtype.SUBTYPE_BUTTON;
					}
				}
			}
			textValues[textIndex++] = s;
			if (textIndex >= textValues.length) {
				textIndex = textValues.length - 1; // no overflow
			}
		}
	}

	public static MenuItem2 appendBgTag(String pmiCmd) {
		synchronized (lock) {
			return new MenuItem2(pmiCmd);
		}
	}

	private void clearState() {
		synchronized (lock) {
			plusFlag = false;
			atFlag = false;
			minusFlag = false;
			bangFlag = false;
			hasError = false;
			numberIndex = 0;
			textIndex = 0;
			// The default here is a label, unlike the field initialiser, which uses a button.
			rowType = RowType.V2_LABEL; // default
			subType = RowSubtype.SUBTYPE_LABEL;
			for (int i = 0; i < intValues.length; i++) {
				intValues[i] = null; // see getter
			}
			for (int i = 0; i < textValues.length; i++) {
				textValues[i] = null;
			}
		}
	}

	/**
	 * Characters before the first letter, digit or '.' form the row prefix, and the rest is the
	 * command. An unrecognised prefix is treated as a label row.
	 */
	private void parseLabel(String cmdStr) {
		if (cmdStr == null) {
			cmdStr = "";
		}
		cmdStr = cmdStr.trim(); // trim whitespace
		int index = 0;
		while (index < cmdStr.length() && !TextFilter.isAsciiLetterOrDigit(cmdStr.charAt(index)) && '.' != cmdStr.charAt(index)) {
			index++; // skip the prefix to find the cmd, which may start with a dot
		}
		if (index == cmdStr.length()) {
			// no cmd
			command = ""; // no cmd chars in dataStr
			return;
		}
		// here have cmd chars at index
		String prefixStr = cmdStr.substring(0, index); // any preceeding char
		command = cmdStr.substring(index); // the cmd char at index and rest of string
		rowType = RowType.fromText(prefixStr);
		if (rowType == RowType.NOT_SET) {
			// got some other text chars, 
			rowType = RowType.V2_LABEL;
		}
		subType = RowSubtype.fromPrefixAndType(prefixStr, rowType);
	}


	/**
	 * clearState runs first so a reused item starts as a label with no values. A blank command
	 * marks the item as an error.
	 */
	private void init(String pmiIn) {
		synchronized (lock) {
			clearState();
			parseCommand(pmiIn);
			if (command.trim().length() == 0) {
				hasError = true;
			}
			if (subType.isLeadingFlag()) {
				bangFlag = true;
			}
		}
	}

	/**
	 *
	 * @return number of MenuItems in list
	 */
	public int countChain() {
		// normal count starting at 1
		int num = 0;
		MenuItem2 pmi = this;
		while (pmi != null) {
			pmi = pmi.next;
			num++;
		}
		return num;
	}

	/**
	 * 
	 * @param nextMenuItem - asserted to be the start of a new chain
	 * @return the appended item, or this if nextMenuItem is null
	 */
	public MenuItem2 append2(MenuItem2 nextMenuItem) {
		if (this.next != null) {
			throw new IllegalStateException("this.next not null " + this.next);
		}
		MenuItem2 lastAppended = this;
		if (nextMenuItem != null) {
			if (nextMenuItem.next != null) {
				throw new IllegalStateException("nextItem next not null " + nextMenuItem.next);
			}
			this.next = nextMenuItem;
			lastAppended = this.next;
		}
		return lastAppended;
	}

	public boolean isDisabled() {
		return bangFlag;
	}


	public String getCommand() {
		if (command == null) {
			command = "";
		}
		return command;
	}

	/**
	 * Equality is by command alone, matching hashCode. Use isSameCommand to compare full content.
	 */
	@Override
	public boolean equals(Object arg0) {
		if (!(arg0 instanceof MenuItem2)) {
			return false;
		}
		MenuItem2 pmi = (MenuItem2) arg0;
		return this.command.equals(pmi.command);
	}

	@Override
	public int hashCode() {
		return command.hashCode();
	}

	@Override
	public String toString() {
		return command + "~" + getHeader();
	}

	public String dump() {
		String retVal = "|" + command + "~'" + getHeader() + "' ";
		retVal = retVal + " fontFormattting " + "'" + getMarkup() + "'";
		retVal = retVal + " backgroundColor " + (bgImage == null ? "<null>" : bgImage.getFormatName());
		retVal = retVal + (minusFlag ? " is hidden" : "");
		retVal = retVal + (bangFlag ? " is disabled" : "");
		retVal = retVal + (showSlider ? " showSlider" : " hideSlider");
		retVal = retVal + (showText ? " showText" : " hideText");
		retVal = retVal + (isCascade ? " is cascade" : "");
		retVal = retVal + (hasError ? " error" : "");
		retVal = retVal + (getCmdErrorText().length() > 0 ? " cmdErrors:'" + getCmdErrorText() + "'" : "");
		retVal = retVal + (formatError  ? " formatError": "");
		retVal = retVal + (getFormatError().trim().length() > 0 ? " formatErrors:'" + getFormatError() + "'" : "");
		retVal = retVal + " RowType:" + getRowType();
		retVal = retVal + " SubType:" + getSubType();
		retVal = retVal + "\n";

		if (subType.isTrailingFlag()) {
			retVal = retVal + " loadCmd:'" + textValues[0]+"'"; 
			retVal = retVal + " scaling:'" + textValues[1]+"'";
			retVal = retVal + " updateImage:" + needsImageUpdate;
		} else {
			retVal = retVal + " current:" + intValues[0];
			retVal = retVal + " unit:" + "'" + textValues[1] +"'";
			retVal = retVal + " max:" + intValues[1];
			retVal = retVal + " min:" + intValues[2];
		}
		if (RowSubtype.SUBTYPE_BUTTON_NUMERIC.equals(subType) || RowSubtype.SUBTYPE_LABEL_NUMERIC.equals(subType)) { 
			retVal = retVal + " displayMax:" + "'" + textValues[2] +"'";
			retVal = retVal + " displayMin:" + "'" + textValues[3] +"'";
		} else	if (RowSubtype.SUBTYPE_BUTTON_TEXT.equals(subType) || RowSubtype.SUBTYPE_LABEL_TEXT.equals(subType)) {
			retVal = retVal + " selections:" + "'" + textValues[2] +"'";			
		}
		retVal = retVal + "\n";
		retVal = retVal + "Texts: ";
		for (int i = 0; i < textValues.length; i++) {
			retVal = retVal + "'"+ textValues[i] +"'" + "  ";
		}
		retVal = retVal + "\n";
		retVal = retVal + "Numbers: ";
		for (int i = 0; i < intValues.length; i++) {
			retVal = retVal + "'"+ intValues[i] +"'" + "  ";
		}


		return retVal;
	}



	public static void initAll(MenuItem2 pmi) {
		MenuItem2 pmiNext = pmi;
		while (pmiNext != null) {
			pmiNext.setDefaults();
			pmiNext = pmiNext.next;
		}
	}

	/**
	 * For numeric rows, the default display max and min are copied from the slider bounds, giving
	 * "255" and "0" for defaults.
	 */
	private void setDefaults() {
		// setup defaults for all the list values
		if (textValues[0] == null) {
			textValues[0] = ""; // default label
		}

		
		if ((subType == RowSubtype.SUBTYPE_LABEL) || (subType == RowSubtype.SUBTYPE_BUTTON) || subType.isTrailingFlag()) {
			return;
		} 
		switch (subType) {
			case SUBTYPE_BUTTON_NUMERIC: 
			case SUBTYPE_LABEL_NUMERIC: 
				if (intValues[0] == null) {
					intValues[0] = 0; // default slider for numeric
				} 
				if (intValues[1] == null) {
					intValues[1] = 255; // default slider for numeric
				}
				if (intValues[2] == null) {
					intValues[2] = 0; // default slider for numeric
				}
				if (textValues[1] == null) {
					textValues[1] = ""; // default units for numeric
				} 
				if (textValues[2] == null) {
					textValues[2] = ""+intValues[1]; // default displayMax for numeric
				} 
				if (textValues[3] == null) {
					textValues[3] = ""+intValues[2]; // default displayMin for numeric
				} 
				if (textValues[4] == null) {
					textValues[4] = ""; // defaults for Format
				}
				break;
	
			case SUBTYPE_BUTTON_TEXT: 
			case SUBTYPE_LABEL_TEXT: 
				if (intValues[0] == null) {
					intValues[0] = 0; // default Text item
				} 
				if (textValues[1] == null) {
					textValues[1] = ""; // default units for Text is blank
				}
				if (textValues[2] == null) {
					// The Java literal "Off\\On" is Off\On, which appendTag splits into two
					// selections.
					textValues[2] = "Off\\On"; // default selections for Text
				} 
				if (textValues[3] == null) {
					textValues[3] = ""; // default Format for Text
				}
				break;

			case SUBTYPE_IMAGE_LABEL:
			case SUBTYPE_IMAGE_LABEL_ALT:
			case SUBTYPE_IMAGE_ROW:
			case SUBTYPE_NAVIGATION_ROW:
				return;
				
			default: // all other rowTypes
				for (int i = 0; i < textValues.length; i++) {
					if (textValues[i] == null) {
						textValues[i] = "";
					}
				}
				if (intValues[0] == null) {
					intValues[0] = 0; // default slider for numeric
				} 
				if (intValues[1] == null) {
					intValues[1] = 255; // default slider for numeric
				}
				if (intValues[2] == null) {
					intValues[2] = 0; // default slider for numeric
				}
			}
	}




	/**
	 *
	 * @param pmiStart
	 * @param cmdStr
	 * @return the MenuItem matching the cmdStr, null if not found
	 */
	public static MenuItem2 findByCommand(MenuItem2 pmiStart, String cmdStr) {
		if (pmiStart == null) {
			return null;
		}
		if (cmdStr == null) {
			cmdStr = "";
		}
		cmdStr = cmdStr.trim();
		if (cmdStr.length() == 0) {
			// invalid cmdStr
			return null;
		}

		// now loop thru rests and check
		MenuItem2 pmiNext = pmiStart;
		while (pmiNext != null) {
			if (cmdStr.equals(pmiNext.command)) {
				return pmiNext;
			}
			pmiNext = pmiNext.next;
		}
		return null;
	}

	public boolean isHidden() {
		return minusFlag;
	}


	public boolean isPlus() {
		return plusFlag;
	}

	public boolean isAt() {
		return atFlag;
	}

	public boolean isShowSlider() {
		return showSlider;
	}

	@Override
	protected void reset() {
		super.reset();
		this.textMode = false; // always starts as tags not text
	}

	private void appendRange(int start, int end) {
		for (int i = start; i <= end; i++) {
			errorBuffer.append(source.charAt(i));
		}
	}

	/**
	 * The first range reported after reset is the prefix and command. Every later range is
	 * collected as unparsed text. This relies on reset setting textMode back to false.
	 */
	@Override
	public void applyRange(int start, int end) {
		if (textMode) {
			appendRange(start, end);
		} else {
			// the first range is the row prefix and cmd
			String range = new String(source.getChars(), start, end - start + 1);
			parseLabel(range);
			textMode = true;
		}

	}

	public static void copyState(MenuItem2 pmiFrom, MenuItem2 pmiTo) {
		pmiFrom.copyTo(pmiTo);

		pmiTo.hasError = pmiFrom.hasError;
		pmiTo.showText = pmiFrom.showText;
		pmiTo.showSlider = pmiFrom.showSlider;
		pmiTo.isCascade = pmiFrom.isCascade;
		
		pmiTo.errorBuffer.setLength(0);
		pmiTo.errorBuffer.append(pmiFrom.errorBuffer);
	}

	/**
	 * Copies flags, colour, style content and errors from pmi.
	 * Retains current text and numeric values.
	 * @param pmi to copy new state from
	 */
	public void copyFrom(MenuItem2 pmi) {
		this.cachedValue = null; // the load command is worked out again from the new values
		this.needsImageUpdate = pmi.needsImageUpdate;
		this.minusFlag = pmi.minusFlag;
		this.bangFlag = pmi.bangFlag;
		this.plusFlag = pmi.plusFlag;
		this.atFlag = pmi.atFlag;
		this.hasError = pmi.hasError;
		if (pmi.bgImage != null) {
			this.bgImage = pmi.bgImage;
		}
		if (pmi.styleMarkup != null || pmi.sizeMarkup != null || pmi.imageMarkup != null) {
			// update to new style content (ignore null content)
			this.styleMarkup = pmi.styleMarkup;
			this.sizeMarkup = pmi.sizeMarkup;
			this.imageMarkup = pmi.imageMarkup;
		}

		this.errorBuffer.setLength(0);
		this.errorBuffer.append(pmi.errorBuffer);
		
		// note keep menuItem text fields as they are
		
		this.resetIndices();
	}

	/**
	 * The order matters. updateFlags clears fullRange before updateWholeFlag may set it.
	 * updateTexts sets intValues[1] and [2] for text subtypes before updateNumbers reads them
	 * through getMax and getMin. updateNumbers sets range before updateDisplayRange uses it in
	 * computeDecimals.
	 */
	public void refresh() {
		updateFlags();
		updateTexts();
		updateNumbers();
		updateDisplayRange();
		updateWholeFlag();
	}

	public SizeValue getSliderRange() {
		return sliderRange;
	}


	/**
	 * fullRange is set only when both display bounds are whole numbers and their span equals the
	 * slider range. For example, display 0 to 10 with slider min 0 and max 10 is shown as plain
	 * integers. Display 0 to 10 over 0 to 255 is not. A display parse error leaves fullRange as
	 * updateFlags set it.
	 */
	private void updateWholeFlag() {
		if (displayError) {
			return;
		}
		double max = Math.round(displayMax);
		double min = Math.round(displayMin);
		if (Math.abs(max - displayMax) < 0.000001 && Math.abs(min - displayMin) < 0.000001) {
			// max and min are whole numbers
			double range = Math.abs(displayMax - displayMin);
			if (range - 0.000001 < getRange() && getRange()< range + 0.000001) {
				// range = range of displayMax and displayMin
				fullRange = true;
			}
		}
	}


	private void updateFlags() {
		formatError = false;
		formatErrorText = "";
		fullRange = false;
		// With both display bounds unset, the display uses the raw slider numbers.
		if (subType == RowSubtype.SUBTYPE_BUTTON_NUMERIC || subType == RowSubtype.SUBTYPE_LABEL_NUMERIC) {
			if (textValues[2] == null && textValues[3] == null) {
				// both Max and min empty
				fullRange = true;
			}
			if (getTextAt(4) != null) {
				parseFormat(getTextAt(4));
			}
		} else if (subType == RowSubtype.SUBTYPE_BUTTON_TEXT || subType == RowSubtype.SUBTYPE_LABEL_TEXT) {
			if (getTextAt(3) != null) {
				parseFormat(getTextAt(3));
			}
		} else {
			// all other subTypes
			showText = true;
			showSlider = false;
		}

		if (subType.isLeadingFlag()) {
			isCascade = false;
		}
	}

	private String formatErrorText = "";
	/**
	 * 's' shows the slider, 't' shows the text, and '>' sets cascade. Neither or both of 's' and
	 * 't' shows both. Any other character flags a format error. For example, "s>" shows the slider
	 * only, with cascade.
	 */
	private void parseFormat(String formatFields) {

		if (formatFields == null) {
			formatFields = "";
		}
		String fields = TextFilter.removeWhitespace(formatFields);
		fields = fields.trim().toLowerCase(Locale.US);
		if (fields.length() == 0) {
			showSlider = true;
			showText = true;
			isCascade = false;
			return;
		}
		boolean flagSetSeen = false;
		boolean showSliderFlag = false;
		boolean showTextFlag = false;
		for (int i = 0; i < fields.length(); i++) {
			if (fields.charAt(i) == 's') {
				showSliderFlag = true;
			} else if (fields.charAt(i) == 't') {
				showTextFlag = true;
			} else if (fields.charAt(i) == '>') {
				isCascade = true;
			} else if (fields.charAt(i) == ' ') {
				
			} else {
				flagSetSeen = true;
			}
		}
		if ((!showSliderFlag && !showTextFlag) || (showSliderFlag && showTextFlag)) {
			// default to both if both or neither missing
			showSlider = true;
			showText = true;
		} else {
			// one of both missing
			showSlider = showSliderFlag;
			showText = showTextFlag;
		}
		if (flagSetSeen) {
			// flag not valid
			formatErrorText = formatFields;
			formatError = true;
		}
		 
	}

	private String[] selections = new String[0];
	private boolean formatError = false;
	private boolean displayError = false;
	private String displayErrorMessage = "";
	private int decimalPlaces = 1;

	private void updateDisplayRange() {
		displayMax = 100.0;
		displayMin = 0.0;
		maxIsInteger = false;
		minIsInteger = false;
		decimalPlaces = 1;
		showPlus = false;
		displayError = false;
		displayErrorMessage = "";
		if (subType == RowSubtype.SUBTYPE_BUTTON_NUMERIC || subType == RowSubtype.SUBTYPE_LABEL_NUMERIC) {
			ParsedNumber number = (ParsedNumber)MenuItem2.numberParserHolder.get();
			if (!number.parse(getTextAt(2))) {
				displayError = true;
				displayErrorMessage += "\nDisplay max Invalid '" + number.getText() +"'";
			} else {
				displayMax = number.getValue();
				maxIsInteger = number.isPlusPrefix();
			}
			if (!number.parse(getTextAt(3))) {
				displayError = true;
				displayErrorMessage += "\nDisplay min Invalid '" + number.getText() +"'";
			} else {
				displayMin = number.getValue();
				minIsInteger = number.isPlusPrefix();
			}
			if (displayError) {
				displayErrorMessage += "\n";
			}
			decimalPlaces = computeDecimals(); 
			showPlus = minIsInteger || maxIsInteger;
			
		} 
	}

	private void updateTexts() {
		selections = new String[1];
		selections[0] = "";
		if (subType == RowSubtype.SUBTYPE_BUTTON_TEXT || subType == RowSubtype.SUBTYPE_LABEL_TEXT) {
			String tmp = getTextAt(2); // Text Selections can have whitespace before/after each choice
			if (tmp == null) {
				tmp = "";
			}
			selections = appendTag(tmp);
			// For text subtypes the slider runs from 0 to the last selection index. "Off\On" gives
			// min 0 and max 1.
			intValues[2] = 0;
			int max = selections.length-1;
			if (max < 0) {
				max = 0;
			}
			intValues[1] = max;

		} else if (subType == RowSubtype.SUBTYPE_BUTTON || subType == RowSubtype.SUBTYPE_LABEL) {
			intValues[1]  = 0; // ignore for normally Buttons and Labels
			intValues[2]  = 0; // ignore for normally Buttons and Labels
		} else if (subType.isTrailingFlag()) {
			getLoadCmd(); // caches the load cmd
			sliderRange = SizeValue.parse(getTextAt(1));
		}
	}


	/**
	 * Splits on backslash and keeps empty entries. "Off\On" gives [Off, On], "a\\b" gives [a, "",
	 * b], and "a\" gives [a, ""]. An empty list, or a list with no backslash, comes back as a
	 * single-element array.
	 */
	public String[] appendTag(String list) {
		// splits the \ separated selections, keeping empty ones
		String[] result = { list }; 

		if (list.length() == 0) {

			return result;
		}
		if (!list.contains("\\")) {

			return result;
		}

		StringTokenizer tok = new StringTokenizer(list, "\\", true);

		String lastTkn = "";
		ArrayList<String> myList  = new ArrayList<String>();
		while (tok.hasMoreTokens()) {

			String tkn = tok.nextToken();
			if (tkn.equals("\\")) {

				// just add empty last one
				myList.add(lastTkn);				
				lastTkn = "";
			} else {
				lastTkn = tkn;
			}
		}
		myList.add(lastTkn);
		// The list always has at least two entries here, so toArray returns a new array rather
		// than filling result.
		result = (String[])myList.toArray(result);
		return result;
	}

	/**
	 * When max is below min the slider is reversed and range is stored as a positive span. For
	 * example, max 0 and min 10 give range 10 and reversed. The current value is then clamped into
	 * the span.
	 */
	private void updateNumbers() {
		int max = getMax();
		int min = getMin();
		range = 0;
		reversed = false;
		range = max - min;
		if (range < 0) {
			reversed = true;
			range = -range;
		} 
		int value = getCurrent();
		value = clampValue(value);
		setCurrent(value);
		
	}

	public int clampValue(int value) {
		int min = reversed ? getMax() : getMin();
		int max = reversed ? getMin() : getMax();
		return Math.min(Math.max(value, min), max);
	}
	
	public int getMax() {
		Integer number = intValues[1];
		if (number == null) {
			return 255;
		}
		return number;
	}

	public int getMin() {
		Integer number = intValues[2];
		if (number == null) {
			return 0;
		}
		return number;
	}

	public int getRange() {
		return range;
	}

    /**
     * Distance from min in the slider's direction, clamped to the span. For example, reversed with
     * min 10 and max 0: value 3 gives 7.
     */
    public int getDistance(int value) {
		int distance = 0;
		if (!reversed) {
			value = (value < getMin()) ? getMin() : value;
			value = (value > getMax()) ? getMax() : value;
			distance = value - getMin();
		} else {
			value = (value > getMin()) ? getMin() : value;
			value = (value < getMax()) ? getMax() : value;
			distance = getMin() - value;
		}
		return distance;
	}

	/**
	 * The inverse of getDistance. With min 10 and max 0 reversed, 7 steps gives 3.
	 */
	public int stepValue(int steps) {
		int newValue = 0;
		if (!reversed) {
			newValue = getMin() + steps;
		} else {
			newValue = getMin() - steps;
		}
		newValue = clampValue(newValue);
		return newValue;
	}

	public String getStartText() {
		if (subType == RowSubtype.SUBTYPE_BUTTON_NUMERIC || subType == RowSubtype.SUBTYPE_LABEL_NUMERIC) {
			return getTextAt(3);
		} else {
			return getTextSafe(0);
		}
	}


	public String getEndText() {
		if (subType == RowSubtype.SUBTYPE_BUTTON_NUMERIC || subType == RowSubtype.SUBTYPE_LABEL_NUMERIC) {
			return getTextAt(2);
		} else {
			// For text rows, max is the last selection index, so this gives the last choice.
			return getTextSafe(getMax());
		}
	}

	/**
	 * Clamps the index into selections, so out-of-range values show the first or last choice.
	 */
	private String getTextSafe(int textStartNo) {
		if (textStartNo >= selections.length) {
			textStartNo = selections.length - 1;
		}

		if (textStartNo < 0) {
			textStartNo = 0;
		}
		return selections[textStartNo]; 
	}
	
    public StyledText getLabel() {
    	return buildLabel(getCurrent());
	}

	public StyledText buildLabel(int currentValue) {
		String label = getHeader() + getTextSafe(currentValue) + getUnit();
		return StyledTextCache.buildStyled(label);
	}


	/**
	 * Picks the decimal places from the size of one slider step. For example, display 0 to 10 over
	 * 100 steps gives a step of 0.1, log10 -1, abs 1, floor(1.5) = 1, so 2 places. A range of 0
	 * keeps 1 place. Because of the abs, large steps also get places: display 0 to 1000 over 100
	 * steps gives 2.
	 */
	private int computeDecimals() {
		// compute decimalPlaces at least one decimal place, from values
		int steps = getRange();

		double decimalPlaces = 1.0;
		if (steps  == 0) {
			// decimalPlaces = 1
		} else {
			double maxStep = Math.abs(displayMax - displayMin)/steps; // step between two slider positions
			decimalPlaces = Math.log10(maxStep);
			if (decimalPlaces < 0.0) {
				decimalPlaces = -decimalPlaces;
			}
			// Adding 0.5 before the floor rounds to the nearest whole number of places.
			double floored = Math.floor(decimalPlaces+0.5);
			decimalPlaces = 1.0 + floored;
		}
		return (int)decimalPlaces;
	}

	
	/**
	 * 
	 * @param value to format
	 * @param fullRange true  0, 1, ... 10  only ints
	 * 					false - max min given explicitly (display numbers not full intValues range)
	 */
	private String formatValue(double value, boolean fullRange) {
		boolean format = true;
		if (value == 0.0) {
			if (fullRange) {
				// don't format just '0', with sign in front if showPlus
				if (showPlus) {
					return "+0";
				}
				return "0";
			}
			// A zero that is not fullRange skips String.format and keeps the default "0" plus
			// decimalZeroSuffix, for example "0.0".
			format = false;
		}
		double absValue = Math.abs(value);
		String retVal = "0" + decimalZeroSuffix; // just in case can't format or 0.0
		if(format && absValue != 0.0) {
			// Magnitudes above 100000 or below 0.00001 use scientific notation with decimalPlaces
			// digits.
			if ((absValue > 100000) || (absValue < 0.00001)) {
				try {
					retVal = String.format("%."+ decimalPlaces + "E", value);
				} catch (Throwable t) {
					return retVal + value + " BadFormat";
				}	        	
			} else {
				try {
					int decPoints = decimalPlaces;
					if (fullRange) {
						decPoints = 0; // all integer values
					}
					retVal = String.format("%." + decPoints + "f", value);

					// tidy up a value that formatted to a whole number
					if (retVal.contains( ""+decimalSeparator)) {
						String currRetVal = retVal.replaceAll("0+$","");
						if (currRetVal.endsWith(""+decimalSeparator)) {
							if (fullRange) {
								// remove separator if no decimal places anyway
								retVal = currRetVal.substring(0, currRetVal.length() - 1);
							} else {
								// keep a single zero after the separator
								retVal = currRetVal + "0";
							}
						}
					}
				} catch (Throwable t) {
					return retVal + value + " BadFormat";
				}	        	
			}
		}


		// If only zeros, separators and a minus sign remain, the minus is dropped so "-0.00" shows
		// as "0.00".
		String testZeros = retVal.replace('0',' ');
		testZeros = testZeros.replace('.', ' ');
		testZeros = testZeros.replace(',', ' ');
		testZeros = testZeros.replace('-', ' ');
		testZeros = testZeros.trim();
		if (testZeros.length() == 0) {
			// all just zeros blanks and separator
			retVal = retVal.trim();
			if (retVal.startsWith("-")) {
				retVal = retVal.substring(1);
			}
		}
		if (showPlus) {
			// add + in front of any positive value 
			if (retVal.startsWith("-")) {
				// no add
			} else {
				retVal = "+" + retVal;
			}
		}
		return retVal;
	}


	public StyledText getSliderLabel() {
		return sliderLabelFor(getCurrent());
	}

	public StyledText sliderLabelFor(int sliderValue) {
		String name = getHeader() + "|"+getUnit();

		StyledText sliderLabel = StyledTextCache.buildStyled(name);


		String label = displayError ? displayErrorMessage : "";
		if (!displayError) {
			// Maps the slider position onto the display range. For example, slider 128 with min 0,
			// max 255 and display 0.0 to 100.0 gives 128 * (100/255) + 0 = 50.2. It unboxes
			// intValues[1] and [2], which setDefaults fills for numeric subtypes.
			double scaledValue = (sliderValue - getNumberAt(2)) * ((displayMax-displayMin)/(getNumberAt(1) - getNumberAt(2))) + displayMin;
			label += formatValue(scaledValue, fullRange);
		}
		sliderLabel = sliderLabel.insertText(label);
		return sliderLabel;
	}

	public String getFormatError() {
		if (formatError) {
			return "<bw>Invalid Format field:<b><i>" + TextFilter.escapeHtml(formatErrorText) + "</bw> ";
		} else {
			return "";
		}
	}
    
	/**
	 * Any text beyond slot 0 is reported as extra fields.
	 */
	public String getErrorText() {
		String error = getHeader();
		String unexpected = "";
		for (int i = 1; i < textValues.length; i ++) {
			if (textValues[i] != null) {
				unexpected += textValues[i];
			}
		}
		if (unexpected.trim().length() > 0) {
			error += "\n Error Extra &#126; fields<b>\n" + unexpected;			
		}
		return error;
	}
	
	/**
	 * Error messages are placed before the label so they show first.
	 */
	public String getHeader() {
		String header = "";
		header += getMarkup();
		if (textValues[0] != null) {
			header += textValues[0];
		}
		header = getCmdErrorText() + header;  // insert the error text
		if (formatError) {
			header = getFormatError() + header;
		}
		return header;
	}


	public String getUnit() {
		return textValues[1];
	}
	
	
	public int getCurrent() {
		Integer number = intValues[0];
		int value = 0;
		if (number != null) {
			value = number;
		}
		return value;
	}

	public void setCurrent(int current) {
		intValues[0] = current;
	}
}
