/*
 * TagHandler that rebuilds the plain text of a tagged string. Characters and text runs are
 * appended, while pipe, colour, style and size tags add nothing. An ex tag is written back only
 * when it carries a flag other than i. Call setReader first: it also empties the text, so each
 * parse starts fresh, and getText returns the result.
 */
package au.com.ralmefen.pfodDesigner;

import android.annotation.SuppressLint;

import au.com.ralmefen.pfodAppBase.ActivitySupport.StringCharStream;
import au.com.ralmefen.pfodAppBase.ActivitySupport.TagHandler;

@SuppressLint("DefaultLocale")
public class TextCollector  implements TagHandler {

    private StringCharStream reader;
    private boolean done = false;
    private String text = "";
    
    public TextCollector() {
    }

    public void setReader(StringCharStream charStream) {
        reader = charStream;
        reset();
    }
    
    public String getText() {
    	return text;
    }

    @Override
    public void appendPipe() {
    }

    @Override
    public void appendChar(char charAt) {
    	text += charAt;
    }

    @Override
    public void appendText(int start, int end) {
    	// start and end are both inclusive, so start 2 and end 4 copy 3 chars.
    	text += (new String(reader.getChars(), start, (end-start) +1));
    }

    private void reset() {
        text = "";
    }

    @Override
    public void setColorTag(int tstart, int tend) {
    }

    @Override
    public void handleColorTag(boolean hasLeadingSlash, int tstart, int tend) {
	}

    @Override
    public void handleStyleTag(boolean isClosing, int tstart) {
    }

    @Override
	public void handleSizeTag(boolean hasLeadingDigit, boolean isPositive, int tstart, int tend) {
	}

    /* <ex...> tag, kept in the text unless it only has 'i' flags
     */
    @Override
    public void handleExtrasName(int tstart, int tend) {
        String s = "<ex";
        int i = tstart;
        for (; i <= tend; i++) {
     	   char c = reader.charAt(i);
     	   if (!Character.isWhitespace(c)) {
     		   break;
     	   }
     	   // Leading whitespace is copied into the rebuilt tag, so its spacing is kept.
     	   s += reader.charAt(i);
        }
        tstart = i;
        
        // This local flag is separate from the done field and becomes true once any character
        // other than i is kept.
        boolean done = false;
        for (i = tstart; i <= tend; i++) {
        	// i flags are dropped, so content if rebuilds as <exf> and content i adds nothing at
        	// all.
        	if (reader.charAt(i) == 'i') {
        		 continue;
        	} else if (reader.charAt(i) == 'f') {
        		 done = true;  
        		 s += reader.charAt(i);
        	} else if (reader.charAt(i) == 's') {
  			    done = true;  
  			    s += reader.charAt(i);
        	} else {
  			    done = true;  
  			    s += reader.charAt(i);
        	}
        }
        s +=">";

        if (done) {
        	text += s;
        }
    }
}
