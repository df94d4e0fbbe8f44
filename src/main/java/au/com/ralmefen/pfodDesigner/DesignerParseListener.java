/*
 * TagHandler that records the formatting tags of a StringCharStream into a TextStyle. Call
 * setReader to supply the stream and setState to supply the target before parsing; setState also
 * clears the style and re-arms the handler. Only tags that come before the first text, character
 * or pipe count, because those callbacks set done and every tag handler then returns at once. Each
 * property is first-wins: a tag is skipped when its property is already set. Each accepted tag
 * stores tend + 2, or tstart + 2 for style tags, as the state's line width.
 */
package au.com.ralmefen.pfodDesigner;

import android.annotation.SuppressLint;

import au.com.ralmefen.pfodAppBase.ActivitySupport.Colour;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StringCharStream;
import au.com.ralmefen.pfodAppBase.ActivitySupport.TagHandler;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;

@SuppressLint("DefaultLocale")
public class DesignerParseListener  implements TagHandler {

    private StringCharStream reader;
    /**
     * Set by any text callback and cleared only by reset, which runs through setState.
     */
    private boolean done = false;
    private TextStyle state;
    
    public DesignerParseListener() {
    }

    public void setReader(StringCharStream charStream) {
        reader = charStream;
    }

    public void setState(TextStyle state2) {
        state = state2;
        reset();
    }

    @Override
    public void appendPipe() {
        done = true; // don't process any more
    }

    @Override
    public void appendChar(char charAt) {
        done = true; // don't process any more
    }

    @Override
    public void appendText(int start, int end) {
        done = true; // don't process any more
    }

    /* 
     * font size tag, digits from fstart to fend
     */
    @Override
    public void handleSizeTag(boolean hasLeadingDigit, boolean isPositive, int fstart, int fend) {
        if (done) {
            return;
        }
		if (!hasLeadingDigit) {
			return; // no number to set
		}
		// DesignerState stores a size of 0 as null, so after a zero size tag this check still lets
		// a later size tag apply.
		if (state.getFontSize() != null) {
			return; // already set font size
		}
		int number = 0;
		// Digits are added left to right in int arithmetic, so "12" gives 1 and then 12; a run
		// longer than an int can hold wraps.
		for (int i = fstart; i <= fend; i++) {
			number = number*10 + ((byte) reader.charAt(i) - '0');
		}
		if (!isPositive) {
			number = -number;
		}
		int len = fend + 2;
		state.setFontSize(number);
		state.setLineWidth(len);
    }



    private void reset() {
        done = false;
        state.clearStyle();
    }

    @Override
    public void setColorTag(int tstart, int tend) {
        if (done) {
            return;
        }
        if (state.getBackgroundColor() != null) {
            return; // have enough
        }
       // skip leading white spaces
       int i = tstart;
       for (; i <= tend; i++) {
    	   char c = reader.charAt(i);
    	   if (!Character.isWhitespace(c)) {
    		   break;
    	   }
       }
       // An all-whitespace tag leaves tstart at tend + 1, so len becomes 0.
       tstart = i;

        int len = tend - tstart + 1;
        // Lengths under 6 are looked up as colour names and exactly 6 is read as hex; longer tags
        // are ignored, so a colour name of six or more letters never matches.
        if (len < 6) {

            String colorName =new String(reader.getChars(), tstart,len);
            Colour colour = (Colour) Colour.byNameCopy.get(colorName);
            Integer colorCode = (colour == null) ? null : colour.getColourNo(); // may be null
            // An unknown name leaves the background unset, so a later colour tag can still fill
            // it.
            if (colorCode == null) {
                return;
            }
            state.setBackgroundName(colorName);
            state.setLineWidth(tend + 2);
            state.setBackgroundColor(colorCode);

            return;
        }
        if (len != 6) {
            return; // not a colour code
        }
        // must be a 6 digit hex code
        Integer colorCode = ColorUtils.parseHexRange(tstart, tend, reader);


        // An empty name marks a hex colour; DesignerState.resolveCode then falls back to the
        // stored code.
        state.setBackgroundName(""); // no name used
        state.setLineWidth(tend + 2);
        state.setBackgroundColor(colorCode);
    }

    @Override
    public void handleColorTag(boolean hasLeadingSlash, int tstart, int tend) {
        if (done) {
            return; // have enough for this tag
        }
    	if (!hasLeadingSlash) {
            return; // no foreground color to set
        }
    	if (state.getForegroundColor() != null) {
            return; // have enough
        }

        // Unlike setColorTag, leading whitespace is not skipped here, so it counts toward len and
        // becomes part of the looked-up name.
        int len = tend - tstart + 1;
        int colorCode;
        // Uses the same length rule as setColorTag: under 6 is a name, exactly 6 is hex, and
        // anything longer is ignored.
        if (len < 6) {

            String colorName =new String(reader.getChars(), tstart,len);
            Colour colour = (Colour) Colour.byNameCopy.get(colorName);
            Integer mColor = (colour == null) ? null : colour.getColourNo(); // may be null
            if (mColor == null) {
                return;
            }
            colorCode = mColor;
            state.setForegroundName(colorName);
            state.setLineWidth(tend + 2);
            state.setForegroundColor(colorCode);
            return;
        }
        if (len != 6) {
            return; // not a color code
        }
        // must be a 6 digit hex code
        colorCode = ColorUtils.parseHexRange(tstart, tend, reader);

        state.setForegroundName(""); // no name
        state.setLineWidth(tend + 2);
        state.setForegroundColor(colorCode);
    }

    @Override
    public void handleStyleTag(boolean isClosing, int tstart) {
        if (done) {
            return; // have enough for this tag
        }
        // Only the closing form of a style tag sets a flag; the opening form is ignored.
        if (!isClosing) {
            return;
        }
    	// The first character picks the style: b for bold, i for italic, u for underline. Any
    	// other character returns without touching the line width.
    	char c = reader.charAt(tstart);
    	if (c == ('b')) {
			if (state.isBold()) {
				return;
			}
			state.setBold(true);
			state.setLineWidth(tstart + 2);
			return; 
		}
    	if (c == ('i')) {
			if (state.isItalic()) {
				return;
			}
			state.setItalic(true);
			state.setLineWidth(tstart + 2);
			return; 
		}
    	if (c == ('u')) {
			if (state.isUnderline()) {
				return;
			}
			state.setUnderline(true);
			state.setLineWidth(tstart + 2);
			return; 
		}
    }

    /* <ex...> tag, flags from tstart to tend
     */
    @Override
    public void handleExtrasName(int tstart, int tend) {
        if (done) {
            return; // don't process any more
        }
        // skip leading whitespace
        int i = tstart;
        for (; i <= tend; i++) {
     	   char c = reader.charAt(i);
     	   if (!Character.isWhitespace(c)) {
     		   break;
     	   }
        }
        tstart = i;
        int len = tend - tstart + 1;
        
        // Each flag character anywhere in the tag sets its flag, so content fi sets both fill and
        // invert; other characters are skipped.
        for (i = tstart; i <= tend; i++) {
        	if (reader.charAt(i) == 'i') {
        		 state.setExInvert(true);
        	} else if (reader.charAt(i) == 'f') {
        		 state.setExFill(true);
        	} else if (reader.charAt(i) == 's') {
     			state.setExStroke(true);
        	}
        }
		// The line width is updated even when the tag held no recognised flag.
		state.setLineWidth(tend + 2);
    }
}
