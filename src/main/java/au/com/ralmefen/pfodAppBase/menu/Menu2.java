/*
 * Models one menu: its name, optional number, suffix, prefix flags, background command, markup and
 * a linked chain of MenuItem2 rows, which encode() serialises. Name text runs through a per-thread
 * markup parser that targets this object. Parse failures, rejected suffix text and item scaling
 * errors are collected as strings for the error getters. update() wraps new input in saveState()
 * and restoreState(), so fields the update leaves unset keep their earlier values.
 */
package au.com.ralmefen.pfodAppBase.menu;

import au.com.ralmefen.pfodAppBase.ActivitySupport.Command;
import au.com.ralmefen.pfodAppBase.ActivitySupport.Colour;
import au.com.ralmefen.pfodAppBase.ActivitySupport.EventSink;
import au.com.ralmefen.pfodAppBase.ActivitySupport.SimpleParserContext;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StringCharStream;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;
import org.antlr.v4.runtime.Token;

public class Menu2 extends TextMarkupBuilder implements EventSink {

	static ThreadLocal parserLocal = new ParserLocal();
	
	String suffix = "";
	private MenuItem2 firstItem = null;
	String name = "";
	StringBuilder invalidVersion = new StringBuilder();
	Integer number = null;
	
	private Command background = null;
	private String extra = "";
	private boolean visible = true;

	/**
	 * Writes name, number and suffix into this menu's package fields.
	 */
	private final InputListener setter = new MenuSetter(this);

	// values kept by saveState() for restoreState()
	private String savedName = "";
	private String savedP = null;
	private String savedO = null;
	private String savedQ = null;
	private Integer savedNumber = null;

	public Menu2(String name, String suffix, Integer number,
			String backgroundMenuText, MenuItem2 firstItem, String extra) {
		// The first argument is only parsed for markup; the stored name comes from the second
		// argument through setText, and the suffix from backgroundMenuText.
		appendBgTag((name != null) ? name : "");
		setter.setText(suffix);
		this.extra = extra;
		setter.setNumber(number);
		setter.setUnit(backgroundMenuText);
		this.firstItem = firstItem;
	}
	
	

	public boolean isVisible() {
		return visible;
	}



	public void hide() {
		visible = false;
	}



	public void updateChain() {
		MenuItem2 i = firstItem;
		while (i != null) {
			i.clearImageFlag();
			i = i.getNext();
		}
	}

	/**
	 * Stashes the current values and nulls them so restoreState() can tell what the update set.
	 * bgImage is parked in fgImage meanwhile, and the three markup strings come back only
	 * together.
	 */
	private void saveState() {
		savedNumber = number;
		number = null;
		savedName = name;
		name = null;

		fgImage = bgImage;
		bgImage = null;

		savedP = styleMarkup;
		savedQ = imageMarkup;
		savedO = sizeMarkup;

		styleMarkup = null;
		sizeMarkup = null;
		imageMarkup = null;

		output.setLength(0);
		invalidVersion.setLength(0);

		resetFlags();
	}

	private void restoreState() {
		if (number == null) {
			number = savedNumber;
		}
		if (name == null) {
			name = savedName;
		}
		if (bgImage == null) {
			bgImage = fgImage;
		}
		// only restore the markup if none of it was set by the update
		if ((styleMarkup == null) && (sizeMarkup == null)
				&& (imageMarkup == null)) {
			styleMarkup = savedP;
			sizeMarkup = savedO;
			imageMarkup = savedQ;
		}
	}

	public void update(String name, String suffix, Integer number,
			MenuItem2 firstItem) {

		// Must run before the new text is parsed or set, because restoreState relies on a field
		// being null exactly when the update left it unset.
		saveState();

		if (name != null) {
			appendBgTag(name);
		}

		setter.setText(suffix);
		setter.setNumber(number);

		restoreState();

		this.firstItem = firstItem;

	}

	/**
	 * @return the encoded menu packet
	 */
	public String encode() {
		// Example with the plus flag, no background, empty markup, name Main, number 3, suffix x
		// and no items: {,+~Main`3~x}.
		String result = "{,";
		result += getPrefixFlags();

		if (bgImage != null) {
			result += ColorUtils.bgTagFor(bgImage);
		}

		result += getMarkup();
		result += "~";
		if (name != null) {
			result += name;
		}

		if (number != null) {
			result += "`" + number.intValue();
		}
		result += getFormattedSuffix();
		MenuItem2 i = firstItem;
		while (i != null) {
			result += i.getKey();
			i = i.getNext();
		}

		result += "}";

		return result;
	}

	public String getPrefixFlags() {
		String prefixFlags = "";
		if (plusFlag) {
			prefixFlags += "+";
		}
		if (atFlag) {
			prefixFlags += "@";
		}
		if (minusFlag) {
			prefixFlags += "-";
		}
		return prefixFlags;
	}

	public Menu2 copy() {
		// Arguments are placed so that the copy gets this name as its name and this suffix as its
		// suffix; copyInto then carries over the rest.
		Menu2 result = new Menu2(null, name, number, suffix,
				MenuItem2.copyChain(firstItem), "");
		copyInto(result);
		return result;
	}

	private void copyInto(Menu2 target) {
		copyTo(target);
		target.visible = visible;
		// Output and invalidVersion are replaced, not appended, so any messages from the copy's
		// own constructor give way to the copied ones.
		target.output.setLength(0);
		target.output.append(output);
		target.invalidVersion.setLength(0);
		target.invalidVersion.append(invalidVersion);
		// Takes effect only because the new copy has no background yet; setBackground ignores
		// calls once one is set.
		target.setBackground(getBackground());
		target.extra = extra;
	}

	public MenuItem2 getFirstItem() {
		return firstItem;
	}

	public String getDisplayName() {
		String displayName = ((name != null) ? name : "");
		String result = getMarkup() + displayName;
		if ((extra != null) && (extra.trim().length() > 0)) {
			result += extra;
		}

		return result;
	}

	public int getNumber() {
		if (number == null) {
			return 0;
		}

		return number.intValue();
	}

	public String getBackgroundError() {
		String result = "";
		String errors = output.toString();
		// Blank output yields an empty string, so callers can join the error getters without
		// checks.
		if (errors.trim().length() > 0) {
			result = "Menu Background Format Error: '" + errors.trim() + "'\n";
		}
		return result;
	}
	
	
	

	/**
	 * Only trailing-flag (image) items, whose scaling is parsed, are checked. Each failing range text is quoted and separated by a
	 * space.
	 */
	public String getImageScalingErrors() {
		MenuItem2 i = getFirstItem();
		String errors = "";
		while (i != null) {
			if (i.getSubType().isTrailingFlag()) {
				if ((i.getSliderRange()).hasText()) {
					errors += "'" + (i.getSliderRange()).getText() + "' ";
				}
			}
			i = i.getNext();
		}
		if (errors.length() > 0) {
			return "Image Scaling Errors: " + errors.trim() + "\n";
		} else
			return "";
	}

	 

	public String getVersionError() {
		if (invalidVersion.toString().length() > 0) {
			return "Ignoring Invalid Menu Version: \n'"
					+ invalidVersion.toString() + "'\n";
		}
		return "";
	}

	public String getSuffix() {
		return suffix;
	}

	public String getFormattedSuffix() {
		// A null or blank suffix adds nothing; otherwise it is trimmed and prefixed with ~, so x
		// becomes ~x.
		if ((suffix == null) || (suffix.trim().length() == 0)) {
			return "";
		}

		return "~" + suffix.trim();
	}

	public Integer getIndex() {
		if (bgImage == null) {
			return null;
		}

		return bgImage.getColourNo();
	}

	public void setBackground(Command background) {
		// The first assignment wins; a null argument leaves the background unset.
		if (this.background == null) {
			this.background = background;
		}
	}

	public Command getBackground() {
		if (background == null) {
			return Command.EMPTY;
		}
		return background;
	}

	public boolean hasMinusFlag() {
		return minusFlag;
	}

	public boolean hasAtFlag() {
		return atFlag;
	}

	public boolean hasPlusFlag() {
		return plusFlag;
	}

	@Override
	protected Colour defaultColour() {
		return Colour.black;
	}

	
	// runs the markup parser over the text; parse failures are recorded in output
	private void appendBgTag(String name) {
		setSource(new StringCharStream(name));
		SimpleParserContext result = (SimpleParserContext) parserLocal.get();
		try {
			result.getParser().setTarget(this);
			result.getParser().setInputStream(source);
			Token token = result.getParser().nextToken();
			// Drains every token until end of stream (type -1); the tokens themselves are not used
			// here.
			while (token.getType() != -1) {
				token = result.getParser().nextToken();
			}
			onInit();
		} catch (Throwable t) {
			// Any Throwable, runtime errors included, is recorded as class name and message, which
			// getBackgroundError later reports.
			output.append(t.getClass().getSimpleName() + " " + t.getMessage());
		}

	}

}
