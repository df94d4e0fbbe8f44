/*
 * Receives parse events for a marked-up string as an EventSink and rebuilds it: plain text and
 * unrecognised colour tags go to output, while colours, styles, size changes and extras flags are
 * recorded in fields and in separate markup strings that getMarkup joins. Every callback passes
 * inclusive start and end indexes into source, so setSource must be called before any event.
 * copyTo hands the recorded formatting to another builder, and resetFlags clears the four extras
 * flags.
 */
package au.com.ralmefen.pfodAppBase.menu;

import au.com.ralmefen.pfodAppBase.ActivitySupport.Colour;
import au.com.ralmefen.pfodAppBase.ActivitySupport.EventSink;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StringCharStream;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;
import au.com.ralmefen.pfodAppBase.TextFilter;

public class TextMarkupBuilder implements EventSink {
    private static String defaultText = null;

	protected boolean textMode = true;
	protected StringCharStream source;
	protected StringBuilder output = new StringBuilder();
	protected Colour bgImage = null;
	protected Colour fgImage = null;
	protected Colour image = null;
	protected boolean bold = false;
	protected boolean italic = false;
	protected boolean underline = false;
	/**
	 * Signed step from the last changeSize, for example -2 for a minus step over "2".
	 */
	protected Integer fontSize = null;
	/**
	 * The four flags are set by handleExtrasName from the characters @, +, - and !.
	 */
	protected boolean plusFlag = false;
	protected boolean bangFlag = false;
	protected boolean minusFlag = false;
	protected boolean atFlag = false;
	protected String sizeMarkup = null;
	protected String styleMarkup = null;
	protected String imageMarkup = null;

	/**
	 * Copies the formatting fields only; output, source and textMode stay as they are in the
	 * target.
	 */
	protected void copyTo(TextMarkupBuilder parent) {
		parent.bgImage = this.bgImage;
		parent.fgImage = this.fgImage;
		parent.image = this.image;
		parent.bold = this.bold;
		parent.italic = this.italic;
		parent.underline = this.underline;
		parent.fontSize = this.fontSize;
		parent.plusFlag = this.plusFlag;
		parent.bangFlag = this.bangFlag;
		parent.atFlag = this.atFlag;
		parent.minusFlag = this.minusFlag;
		parent.sizeMarkup = this.sizeMarkup;
		parent.styleMarkup = this.styleMarkup;
		parent.imageMarkup = this.imageMarkup;
	}

	protected void resetFlags() {
		this.plusFlag = false;
		this.bangFlag = false;
		this.atFlag = false;
		this.minusFlag = false;
	}

	/**
	 * Joined in the order style, size, image; "<b>" and "<+2>" give "<b><+2>".
	 */
	public String getMarkup() {
		String markup = "";
		if (styleMarkup != null) markup += styleMarkup;
		if (sizeMarkup != null) markup += sizeMarkup;
		if (imageMarkup != null) markup += imageMarkup;
		return markup;
	}

    protected Colour defaultColour() {
        return Colour.blackOrWhite;
    }

    @Override
    public void setBgColour(int start, int end) {
        // The end index is inclusive, so start 3 and end 8 take 6 characters.
        String colourStr = new String(source.getChars(), start, end-start+1);
        // A colour that does not parse is written back to output as a bg tag; the default colour
        // comes from defaultColour, which subclasses can override.
        Colour colour = ColorUtils.parseColour(colourStr, defaultColour(), null);
        if (colour == null) {
            appendBgTag(colourStr);
        } else {
            bgImage = colour;
        }
    }

    private void appendBgTag(String colourStr) {
        output.append("<bg");
        output.append(colourStr);
        output.append('>');
    }

    @Override
    public void setFontColour(int start, int end) {
        String colourStr = new String(source.getChars(), start, end - start + 1);
        Colour colour = ColorUtils.parseColour(colourStr, Colour.blackOrWhite, null);
        if (colour == null) {
            appendTag(colourStr);
        } else {
            // Each recognised colour appends its tag to imageMarkup, so repeated colours
            // accumulate.
            appendImage(colour);
        }
    }

    private void appendImage(Colour colour) {
        image = colour;
        if (imageMarkup == null) {
            imageMarkup = "";
        }
        imageMarkup += ColorUtils.tagFor(colour);
    }

    private void appendTag(String colourStr) {
        output.append("<");
        output.append(colourStr);
        output.append('>');
    }

    @Override
    public void setStyle(int start) {
        if (styleMarkup == null) {
            styleMarkup = "";
        }
        // Every style character gets a tag in styleMarkup, but only b, i and u set a flag.
        char ch = source.charAt(start);
        if (ch == 'b') {
            bold = true;
        } else if (ch == 'i') {
            italic = true;
        } else if (ch == 'u') {
            underline = true;
        }
        styleMarkup += "<" + ch + ">";
    }

    @Override
	public void changeSize(boolean positive, int start, int end) {
		if (sizeMarkup == null) {
			sizeMarkup = "";
		}
		// Over the digits "3", a positive step adds "<+3>" and sets fontSize to 3;
		// Integer.parseInt throws NumberFormatException if the range holds anything but an
		// integer.
		sizeMarkup += ("<" + (positive ? "+" : "-"));
		String temp = "";
		for (int i = start; i <= end; i++) {
			temp += source.charAt(i);
		}
		sizeMarkup += temp;
		sizeMarkup += ">";
		fontSize = Integer.parseInt((positive ? "" : "-") + temp);
	}

	@Override
	public void handleExtrasName(int i, int j) {
		String temp = new String(source.getChars(), i, j-i+1);
		temp = TextFilter.removeWhitespace(temp);
		boolean whiteSpace = false;
		for(int k=0; k<temp.length(); k++) {
			if (temp.charAt(k) == '@') atFlag = true;
			else if (temp.charAt(k) == '+') plusFlag = true;
			else if (temp.charAt(k) == '-') minusFlag = true;
			else if (temp.charAt(k) == '!') bangFlag = true;
			else if (temp.charAt(k) != ' ') whiteSpace = true;
		}
		// any other text is kept as is
		if (whiteSpace) {
			applyRange(i,j);
		}
	}

	private void applyRange(int i, int j) {
		for (int k = i; k <= j; k++) {
			output.append(source.charAt(k));
		}
	}

	@Override
	public void appendText(int i, int j) {
		int length = j - i + 1;
		if (i < 0) {
			i = 0;
		}
		for (int k = i; k <= j; k++) {
			output.append(source.charAt(k));
		}
	}

	/**
	 * Clears output so the builder can be reused for a new string; the formatting fields keep
	 * their values.
	 */
	public void setSource(StringCharStream source) {
		this.source = source;
		reset();
	}

	protected void reset() {
		output.setLength(0);
	}

	protected void onInit() {
	}
}
