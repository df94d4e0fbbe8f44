/*
 * Mutable TextStyle holding what the tag listener found: background and foreground colours as
 * codes plus names, bold, italic and underline, three extended flags, an optional font size and a
 * line-width index. A null colour or font size means unset, and the listener checks for that to
 * keep only the first value. clearStyle returns every field to its starting value. resolveCode and
 * getNumberValue turn the stored values into numbers callers can use.
 */
package au.com.ralmefen.pfodDesigner;

import au.com.ralmefen.pfodAppBase.ActivitySupport.Colour;

public class DesignerState implements TextStyle {

    /**
     * Stays null until a background tag applies; backgroundName is empty when the colour came from
     * a hex code.
     */
    private Integer backgroundColor = null;
    private String backgroundName = "";
    private Integer foregroundColor = null;
    private String foregroundName = "";
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean exFill = false;
    private boolean exInvert = false;
    private boolean exStroke = false;
    private Integer fontSize = null;
    private int lineWidth = -1; // index past the last tag that changed the state
 
    @Override
    public void clearStyle() {
        backgroundColor = null;
        backgroundName = "";
        foregroundColor = null;
        foregroundName = "";
        bold = false;
        italic = false;
        underline = false;
        exFill = false;
        exInvert = false;
        exStroke = false;
        fontSize = null;
        lineWidth = -1;
    }
    
    @Override
    public boolean isExtended() {
        // True when any of fill, stroke or invert is set.
        return isExFill() || isExStroke() || isExInvert();
    }

	@Override
	public boolean isExFill() {
		return exFill;
	}

	@Override
	public void setExFill(boolean exFill) {
		this.exFill = exFill;
	}
	
	@Override
	public boolean isExInvert() {
		return exInvert;
	}

	@Override
	public void setExInvert(boolean exInvert) {
		this.exInvert = exInvert;
	}

	@Override
	public boolean isExStroke() {
		return exStroke;
	}

	@Override
	public void setExStroke(boolean exStroke) {
		this.exStroke = exStroke;
	}

	@Override
	public boolean isItalic() {
		return italic;
	}


	@Override
	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	
	@Override
	public boolean isUnderline() {
		return underline;
	}

	@Override
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	@Override
	public boolean isBold() {
		return bold;
	}

	@Override
	public void setBold(boolean bold) {
		this.bold = bold;
	}

	@Override
	public Integer getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(Integer backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	
	@Override
	public String getBackgroundName() {
		return backgroundName;
	}

	@Override
	public void setBackgroundName(String backgroundName) {
		this.backgroundName = backgroundName;
	}

	@Override
	public Integer getForegroundColor() {
		return foregroundColor;
	}

	@Override
	public void setForegroundColor(Integer foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	
	@Override
	public String getForegroundName() {
		return foregroundName;
	}

	@Override
	public void setForegroundName(String foregroundName) {
		this.foregroundName = foregroundName;
	}

	@Override
	public Integer getFontSize() {
		return fontSize;
	}

    /**
     * A non-blank background name wins when it maps to a colour number; a hex-set colour has an
     * empty name and returns the stored code, which may be null.
     */
    public Integer resolveCode() {
        Integer colorCode = null;
        String colorName = getBackgroundName();
        // a known colour name takes precedence over the stored colour code
    	if (colorName.trim().length() != 0) {
    		// The trimmed name is looked up in Colour.byNameCopy, and its number is returned only
    		// when it is non-null.
    		colorCode =((Colour) Colour.byNameCopy.get(colorName.trim())).getColourNo();
    		if (colorCode != null) {
    			return colorCode;	
    		}
    	}
    	colorCode = getBackgroundColor();
        return colorCode;
	} 
	
	public int getNumberValue() {
		// An unset size reads as 0, the same value that setFontSize turns into null.
		if (fontSize == null) {
			return 0; 
		} else {
			return fontSize.intValue();
		}
	}
	
	@Override
	public void setFontSize(Integer fontSize) {
		// Storing 0 as null makes getFontSize report unset, so the listener still accepts a later
		// size tag.
		if (fontSize.intValue() == 0) {
			// use null for none specified to save some static memory
			this.fontSize = null;
		} else {
			this.fontSize = fontSize;
		}
	}
	
	/**
	 * Returns -1 until a tag applies, and again after clearStyle.
	 */
	public int getLastIndex() {
		return lineWidth;
	}

	@Override
	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * Clears only the background name and code; all other fields keep their values.
	 */
	public void clearText() {
        backgroundName = "";
        backgroundColor = null;
	}
	
	/**
	 * Clears only the foreground name and code; all other fields keep their values.
	 */
	public void clearMessage() {
        foregroundName = "";
        foregroundColor = null;
	}	
}
