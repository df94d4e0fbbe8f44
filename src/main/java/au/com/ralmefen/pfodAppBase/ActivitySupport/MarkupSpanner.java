package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.Stack;

// collects styled text in a SpannableStringBuilder from pfodApp markup tags
// <b>, </b>, <+1>, etc
@SuppressLint("DefaultLocale")
public class MarkupSpanner  implements TagHandler {

  /**
   * Static, so every MarkupSpanner instance writes to the builder most recently passed to
   * setSource; only one parse can be in progress at a time.
   */
  private static SpannableStringBuilder spannable = null;
  static StringCharStream source;  // markup being parsed


  // relative size scales, one per size step
  final static private float[] sizeScales = {1.0F, 1.1225F, 1.2599F, 1.4142F, 1.5874F, 1.7818F, 2.0F};
  /**
   * Markers of the tags that are open, in nesting order, innermost on top. Lookups use lastIndexOf
   * and so equals(), which means the most recently opened marker with the same colour, size step
   * or tag is found.
   */
  private static Stack openMarkers = new Stack();// for determining nearest open tag

  //for error handling
  private static boolean skipUnmatchedColor = false;
  private static boolean skipUnmatchedStyle = false;
  private static boolean skipUnmatchedSize = false;

  private Integer color = null;

  /**
   * -1 until a pipe is appended; it then holds the output index of the '|' char.
   */
  private int pipePosition = -1;


  public Integer getColor() {
    return color;
  }

  public int getPipePosition() {
    return pipePosition;
  }
  private boolean fontFlag = false;
  private boolean inlineFlag = false;
  private boolean spacedFlag = false;


  public void setSource(SpannableStringBuilder sb, StringCharStream s) {
    spannable = sb;
    source = s;
    reset();
  }


  @Override
  public void appendPipe() {
    // Taken before the append, so it indexes the '|' itself.
    pipePosition = spannable.length();
    spannable.append('|');
  }

  @Override
  public void appendChar(char c) {
    spannable.append(c);
  }


  @Override
  public void appendText(int beginIdx, int endIdx) {
	  // Appends source[beginIdx..endIdx] inclusive. A range with beginIdx > endIdx appends
	  // nothing.
	  if (beginIdx < 0) {
		  beginIdx = 0; // safety net to stop -ve start idx crashing the reading
	  }
	while (beginIdx <= endIdx) {
		spannable.append(source.charAt(beginIdx++));
	}
  }


  private void reset() {
    clearFlags();
    color = null;
    openMarkers.clear();
    pipePosition = -1;
  }


  //get size marker m as SizeMarker with same size as m
  private static FontSizeMarker findSizeMarker(FontSizeMarker m) {
    // Size markers compare only the size step, so a close tag </+2> finds the innermost open <+2>
    // whatever it is nested in.
    int i = openMarkers.lastIndexOf(m);
    if (i >= 0) {
      return (FontSizeMarker) openMarkers.elementAt(i);
    }
    return null;
  }


  /**
   * closes any <size></size> or
   *  <b><color></color></b> or << <b><size><color></color></size></b>
   * types of spans
   */
  public static void closeOpenSpans() {  // on finish
    // Every open marker is closed at the end of the text. Markers already closed have no span
    // attached, so getSpanStart gives -1 and nothing is applied for them.
    int cursorIdx = spannable.length();
    Object objs[] = spannable.getSpans(0, spannable.length(), Object.class);
    for (int objIdx = objs.length - 1; objIdx >= 0; objIdx--) {
      Object obj = objs[objIdx];
      if (obj instanceof FontSizeMarker) {
        FontSizeMarker m = (FontSizeMarker) obj;
        applySizeSpan(m, cursorIdx); // close size
      } else if (obj instanceof StyleMarker) {
        StyleMarker sm = (StyleMarker) obj;
        applyStyleSpan(sm, cursorIdx, sm.style);   // close /b  /u or /i tag
      } else if (obj instanceof FontColorMarker) {
        FontColorMarker c = (FontColorMarker) obj;
        applyColorSpan(c, cursorIdx); // close color
      }
    }
  }

  @Override
  public void setColorTag(int locationIndex, int endIdx) {
    // ignore white space at start
    int beginIdx = locationIndex;
    // If the tag is all whitespace, beginIdx ends at endIdx + 1 and nChars is 0.
    while (beginIdx <= endIdx && Character.isWhitespace(source.charAt(beginIdx))) {
    	beginIdx++;
    }
    int nChars = endIdx - beginIdx + 1;
    Integer newColor;
    // Up to 5 chars are looked up as a colour name, exactly 6 are parsed as hex, and anything
    // longer is echoed as "<bg ...>" text, leading whitespace included.
    if (nChars < 6) {
      Colour named = Colour.findByName(new String(source.getChars(), beginIdx, nChars));
      newColor = (named == null) ? null : named.getColourNo();
      if (newColor == null) {
        appendBgTag(locationIndex, endIdx);  // invalid colour format, appending as text
        return;
      }
    } else if (nChars == 6) { // hex 6 digit colour
      newColor = au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils.parseHexRange(beginIdx, endIdx, source);
    } else {
      appendBgTag(locationIndex, endIdx);  // invalid colour format, appending as text
      return;
    }
    color = newColor;
  }


  // sets fontFlag, inlineFlag or spacedFlag for each "f", "i" or "s" given
  @Override
  public void handleExtrasName(int locationIndex, int endIdx) {
    // ignore white space at start
    int beginIdx = locationIndex;
    // Each char sets its flag, so duplicates do no harm. Any other char, including inner
    // whitespace, marks the tag invalid. Flags set by valid chars stay set, e.g. "f x" sets
    // fontFlag and also echoes "<ex f x>".
    boolean invalid = false;
    while (beginIdx <= endIdx && Character.isWhitespace(source.charAt(beginIdx))) {
    	beginIdx++;
    }
    int nChars = endIdx - beginIdx + 1;
    int idx = beginIdx;
    while (idx <= endIdx) {
      // check for "i", "f" or "s" anywhere
      if (source.charAt(idx) == 'i') {
        inlineFlag = true;
      } else if (source.charAt(idx) == 'f') {
        fontFlag = true;
      } else if (source.charAt(idx) == 's') {
        spacedFlag = true;
      } else {
        invalid = true;
      }
      idx++;
    }
    if (invalid) {
      appendExTag(locationIndex, endIdx); // invalid format for <ex> tag, appending as text
    }
  }

  private void clearFlags() {
    fontFlag = false;
    inlineFlag = false;
    spacedFlag = false;
  }

  public boolean getFontFlag() {
    return fontFlag;
  }

  public boolean getInlineFlag() {
    return inlineFlag;
  }

  public boolean getSpacedFlag() {
    return spacedFlag;
  }

  @Override
  public void handleColorTag(boolean openTag, int beginIdxR, int endIdxR) {
  int nChars = endIdxR - beginIdxR + 1;
  Integer color = null;
  // Open markers are zero-length INCLUSIVE_INCLUSIVE spans at the current output end, so they grow
  // with each appended char until they are closed.
  int beginIdx = spannable.length();  // use current length since may be placing open tag for black
  int endIdx = beginIdx;
  if (nChars < 6) {
    String colour = new String(source.getChars(), beginIdxR, nChars);
    // "bw" leaves color null. It becomes a BlackWhiteColorMarker span, which applyBlackWhiteColor
    // turns into a real colour later.
    if (!"bw".equals(colour)) {
      Colour colourEn = Colour.findByName(colour);
      color = (colourEn == null) ? null : colourEn.getColourNo();
      if (color == null) {
        appendTag(beginIdxR, endIdxR, openTag); // invalid colour format, appending as tag instead
        return;
      }
    } else { // bw
      //  leave colour null
    }
  } else if (nChars == 6) { // hex 6 digit colour
    color =  au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils.parseHexRange(beginIdxR, endIdxR, source);
  } else {
    appendTag(beginIdxR,endIdxR,openTag); // invalid colour format, appending as tag instead
    return;
  }
  // A new colour ends the outer colour span here but leaves its marker on the stack, so it can
  // restart when the new colour closes.
  if (openTag) {
    // close any existing innermost Color
    if (innermostColor() != null) {
      // didn't get closed?
      FontColorMarker marks[] = spannable.getSpans(0, spannable.length(), FontColorMarker.class);
      if (marks.length > 1) {
        // shouldn't be more than one currently open with tag
      }
      if (marks.length == 1) {
        FontColorMarker oc = marks[0];
        closeColorMarker(oc, false); // close existing and leave on open stack
      }
    }
    FontColorMarker c= new FontColorMarker(color,beginIdxR,endIdxR, beginIdx);// set start index
    openMarkers.push(c);
    spannable.setSpan(c, beginIdx, endIdx, Spanned.SPAN_INCLUSIVE_INCLUSIVE);//set end index same
  } else {
    // Colour markers compare only the colour value, so the close tag must give the same colour. A
    // name and a hex value that give the same number match.
    FontColorMarker c= findColorMarker(new FontColorMarker(color,beginIdxR,endIdxR, endIdx));// look for open with same colour
    if (c == null) {
      if (!skipUnmatchedColor) {
          appendTag(beginIdxR,endIdxR,openTag); // unmatched close tag, appending as tag instead
      }
    } else {  // c != null
      // Tags opened inside c are closed first, so their spans end at the same point.
      closeUntil(c, endIdx);// close any intervening tags and apply span
      closeColorMarker(c, true); // closes C and removes from open tags in openMarkers stack, applying span
      // restart  innermost Color if present
      FontColorMarker inner = innermostColor();
      if (inner != null) {
        inner.setPosition(endIdx); // set new start position
        spannable.setSpan(inner, endIdx, endIdx, Spanned.SPAN_INCLUSIVE_INCLUSIVE);//set end index same point
      }
    }
  }
}

  /**
   * Searches from the top of the stack, so the innermost match wins. Returns null when none is
   * open.
   */
  private static FontColorMarker innermostColor() {
    FontColorMarker color = null;
    int idx = openMarkers.size()-1;
    while (idx >= 0) {
      SpanMarker mark = (SpanMarker)openMarkers.elementAt(idx);
      if (mark instanceof FontColorMarker) {
        color = (FontColorMarker)mark;
        break;
      }
      idx--;
    }
    return color;
  }

  private static FontSizeMarker innermostSize() {
    FontSizeMarker color = null;
    int idx = openMarkers.size()-1;
    while (idx >= 0) {
      SpanMarker mark = (SpanMarker)openMarkers.elementAt(idx);
      if (mark instanceof FontSizeMarker) {
        color = (FontSizeMarker)mark;
        break;
      }
      idx--;
    }
    return color;
  }

  /**
   * Only markers with the same tag char count, e.g. an open <u> does not affect <b>.
   */
  private static StyleMarker innermostStyle(char tag) {
    StyleMarker style = null;
    int idx = openMarkers.size()-1;
    while (idx >= 0) {
      SpanMarker mark = (SpanMarker)openMarkers.elementAt(idx);
      if (mark instanceof StyleMarker) {
        style = (StyleMarker)mark;
        if (style.style == tag) {
          return style;
        }
      }
      idx--;
    }
    return null;
  }


  /**
   * Close the colour span
   *
   * @param colour the colour marker to close
   * @param removeColour if true also remove colour from the open markers
   */
  public static void closeColorMarker(FontColorMarker colour, boolean removeColour) {
    // pos stays -1 when the marker is not on the stack or was already closed (position cleared),
    // so a span is never applied twice for one opening.
    if (colour != null) {
      int currIdx = spannable.length();
      int pos = -1;
      int idx = openMarkers.lastIndexOf(colour);
      if (idx >= 0) {
        if (removeColour) {
          colour = (FontColorMarker) openMarkers.remove(idx);
        } else {
          colour = (FontColorMarker)openMarkers.elementAt(idx);
        }
        pos = colour.getPosition();
        colour.clearPosition();
      }
      if (pos > -1) {
        applyColorSpan(colour, currIdx);
      }
    }
    return;
  }

  private static void applyColorSpan(FontColorMarker colorMarker, int currIdx) {
    int startIdx = spannable.getSpanStart(colorMarker);
    spannable.removeSpan(colorMarker);
    if (colorMarker == null) {
      return;
    }
    // A zero-length range (no text since opening) adds no span. startIdx is -1 when the marker is
    // not attached.
    if (startIdx != currIdx && startIdx >= 0) {
      if (colorMarker.color != null) {
        // Forces full alpha, e.g. 0x00FF00 becomes 0xFF00FF00.
        spannable.setSpan(new ForegroundColorSpan(0xFF000000 | colorMarker.color), startIdx, currIdx,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else {
        spannable.setSpan(new BlackWhiteColorMarker(), startIdx, currIdx,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
  }

  private static FontColorMarker findColorMarker(FontColorMarker c) {
    int i = openMarkers.lastIndexOf(c);
    if (i >= 0) {
      return (FontColorMarker) openMarkers.elementAt(i);
    }
    return null;
  }

   private static StyleMarker findStyleMarker(StyleMarker m) {
    int i = openMarkers.lastIndexOf(m);
    if (i >= 0) {
      return (StyleMarker) openMarkers.elementAt(i);
    }
    return null;
  }

  private static void appendBgTag(int beginIdx,int endIdx) { // append invalid tag as <bg xxx>
    spannable.append("<bg ");
	  while (beginIdx <= endIdx) {
		  spannable.append(source.charAt(beginIdx++));
	  }
	  spannable.append('>');
  }

  private static void appendExTag(int beginIdx,int endIdx) {
     spannable.append("<ex ");
  	while (beginIdx <= endIdx) {
  		spannable.append(source.charAt(beginIdx++));
  	}
  	spannable.append('>');
  }

  /**
   * Unrecognised tags are echoed as text in their original "<x>" or "</x>" form.
   */
  private static void appendTag(int beginIdx, int endIdx, boolean openTag) {
  	spannable.append("<"); 
    if (!openTag) {
      spannable.append("/");
    }
    while (beginIdx <= endIdx) {
    	spannable.append(source.charAt(beginIdx++));
    }
    spannable.append('>');
  }


  @Override
  public void handleStyleTag(boolean openTag, int tagIdx) {
    char tag = source.charAt(tagIdx);
    int currIdx = spannable.length();
    if (openTag) {
      StyleMarker s= new StyleMarker(tag,currIdx);// set start index
      // Reopening a style already open ends the earlier span here and keeps it on the stack. The
      // matching close then finds the newer marker and restarts the older one.
      if (findStyleMarker(s) != null) {
        closeStyleMarker(s, false); //close any open span. use local copy
      }
      openMarkers.push(s);
      spannable.setSpan(s, currIdx, currIdx, Spanned.SPAN_INCLUSIVE_INCLUSIVE);//set end index same as start index
    } else {  // close tag </x>
      // The -1 start index only serves as a lookup key. A close with no open match is echoed as
      // "</x>".
      StyleMarker s= findStyleMarker(new StyleMarker(tag,-1));// look for open with same -1 startIdx for compare
      if (s == null) {
        if (!skipUnmatchedStyle) {
        appendCloseStyleTag(tag); // invalid style format
        }
        return;
      } else {  // s != null  open style found
        closeUntil(s,currIdx);// close any intervening tags and apply span
        closeStyleMarker(s, true); // closes s and removes from open tags in openMarkers stack, applying appropriate span from currIdx, leaval endIdx
        // restart  innermost style
        StyleMarker inner = innermostStyle(s.style);
        if (inner != null) {
          inner.setPosition(currIdx); // set new start position, leaving end
          spannable.setSpan(inner, currIdx, currIdx, Spanned.SPAN_INCLUSIVE_INCLUSIVE);//set end index same point
        }
      }
    }
  }


  private static void appendCloseStyleTag(char tag) {
    spannable.append("</");
    spannable.append(tag);
    spannable.append('>');

  }

  /**
   * e.g <+1> or </-10>
   *
   * @param openTag use false for a close tag
   * @param isPlus use false for a minus
   * @param beginIdxR  index of the first digit in source
   * @param endIdxR index of the last digit in source
   */
  @Override
  public void handleSizeTag(boolean openTag, boolean isPlus, int beginIdxR, int endIdxR) {
  // digits 0 to 9
  int idx = beginIdxR;
  // Expects only the digit chars 0-9 in the range, e.g. "12" gives 12, and 12 for a minus tag
  // gives -12.
  int size = 0;
  while (idx <= endIdxR) {
    size = (byte) source.charAt(idx) - 0x30 + size * 10;
    idx += 1;
  }
  if (!isPlus) {
    size = 0 - size;
  }
  int currIdx = spannable.length();
  if (openTag) {
    FontSizeMarker sizeM = new FontSizeMarker(size,beginIdxR,endIdxR,currIdx); // set start index
    // Sizes nest cumulatively, e.g. <+2> inside <+3> gives 5. The outer span ends here and
    // restarts when this one closes.
    FontSizeMarker innerSize = innermostSize();  // is there an earlier size setting
    int cumulative = 0;
    if (innerSize != null) {
      closeSizeMarker(innerSize, false); // close existing and leave on open stack
      cumulative = innerSize.getCumulative(); // start from outer
    }
    sizeM.accumulate(cumulative); // combined relative size
    openMarkers.push(sizeM);
    spannable.setSpan(sizeM, currIdx, currIdx, Spanned.SPAN_INCLUSIVE_INCLUSIVE); //set end index same point
  } else {  // close tag
    // The close must repeat the same signed step. Anything unmatched is echoed as text.
    FontSizeMarker sizeM= findSizeMarker(new FontSizeMarker(size,beginIdxR,endIdxR, currIdx));// look for open with same size
    if (sizeM == null) {
      if (!skipUnmatchedSize) {
        if (size > 0) {
        spannable.append("</+");
        } else {
        spannable.append("</-");
        }
        int i = beginIdxR;
        while (i <= endIdxR) {
        spannable.append(source.charAt(i++));
        }
        spannable.append('>');
      }
    } else {  // sizeM != null  open size found
      closeUntil(sizeM, currIdx);// close any intervening tags and apply span
      closeSizeMarker(sizeM, true); // closes sizeM and removes from open tags in openMarkers stack, applying appropriate span from currIdx
      // restart  innermost Size
      FontSizeMarker inner = innermostSize();
      if (inner != null) {
        inner.setPosition(currIdx); // set new start position ,leaving end
        spannable.setSpan(inner, currIdx, currIdx, Spanned.SPAN_INCLUSIVE_INCLUSIVE);//set end index same point
      }
    }
  }
}

  // close all open Size, Style and Color tags up to, but not including, mark
  private static void closeUntil(SpanMarker mark, int currIdx) {
      // Pops from the top down to mark. Each closed marker leaves the stack, and the next marker
      // of its kind restarts at currIdx. If mark is not on the stack, this empties the whole
      // stack.
      while (openMarkers.size() > 0) {
        SpanMarker top = (SpanMarker) openMarkers.peek();
        if (top.equals(mark)) {
          break;
        } else {
          if (top instanceof FontSizeMarker) {
            FontSizeMarker sizeM = (FontSizeMarker) top;
            closeSizeMarker(sizeM, true); // close existing and remove from open marks
            // restart  innermost Size
            FontSizeMarker inner = innermostSize();
            if (inner != null) {
              inner.setPosition(currIdx); // set new start position
              spannable.setSpan(inner, currIdx, currIdx, Spanned.SPAN_INCLUSIVE_INCLUSIVE);//set end index same point
            }
            continue;
          }
          if (top instanceof StyleMarker) {
            StyleMarker styleMark = (StyleMarker) top;
            closeStyleMarker(styleMark, true); // close existing and remove from open marks
            // restart  innermost style
            StyleMarker inner = innermostStyle(styleMark.style);
            if (inner != null) {
              inner.setPosition(currIdx); // set new start position
              spannable.setSpan(inner, currIdx, currIdx, Spanned.SPAN_INCLUSIVE_INCLUSIVE);//set end index same point
            }
            continue;
          }
          if (top instanceof FontColorMarker) {
            FontColorMarker colorMark = (FontColorMarker) top;
            closeColorMarker(colorMark, true); // close existing and remove from open marks
            FontColorMarker inner = innermostColor();
            if (inner != null) {
              inner.setPosition(currIdx); // set new start position
              spannable.setSpan(inner, currIdx, currIdx, Spanned.SPAN_INCLUSIVE_INCLUSIVE);//set end index same point
            }
            continue;
          }
        }
      }

  }

  private static void closeSizeMarker(FontSizeMarker sizeMark, boolean removeSize) {
    if (sizeMark == null) {
      return;
    }
    int currIdx = spannable.length();
    int sizeV = sizeMark.size;
    FontSizeMarker s = null;
    int pos = -1;
    int idx = openMarkers.lastIndexOf(sizeMark);
    if (idx >= 0) {
      if (removeSize) {
        s = (FontSizeMarker) openMarkers.remove(idx);
      } else {
        s = (FontSizeMarker) openMarkers.elementAt(idx);
      }
      pos = s.getPosition();
      s.clearPosition();
    }
    if (pos > -1) {
      applySizeSpan(s, currIdx);
    }
    return;
  }

  private static void applySizeSpan(FontSizeMarker sizeM, int currIdx) {
    int startIdx = spannable.getSpanStart(sizeM);
    spannable.removeSpan(sizeM);
    if (sizeM == null) {
      return;
    }
    if (startIdx != currIdx && startIdx >= 0) {
      // Each 6 steps multiply by 2 * (steps / 6), and the remainder picks from sizeScales. E.g. 8
      // gives 2 * 1.2599 = 2.5198, 12 gives 4.0, and -3 gives 1 / 1.4142, about 0.707.
      int size = sizeM.getCumulative();
      int absSize = Math.abs(size);
      int idx6 = (absSize) / 6;
      float scale = sizeScales[(absSize) % 6];
      if (idx6 > 0) {
        scale = 2 * idx6 * scale;
      }
      if (size < 0) {
        scale = 1.0F / scale;
      }
      if (startIdx != currIdx && startIdx >= 0) {
        spannable.setSpan(new RelativeSizeSpan(scale), startIdx, currIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
    return;
  }

  private static void closeStyleMarker(StyleMarker styleM, boolean removeStyle) {
    if (styleM == null) {
      return;
    }
    int currIdx = spannable.length();
    char tag = styleM.style;
    StyleMarker s = null;
    int pos = -1;
    int idx = openMarkers.lastIndexOf(styleM);
    if (idx >= 0) {
      if (removeStyle) {
        s = (StyleMarker) openMarkers.remove(idx);
      } else {
        s = (StyleMarker) openMarkers.elementAt(idx);
      }
      pos = s.getPosition();
      s.clearPosition();
    }
    if (pos > -1) {
      applyStyleSpan(s, currIdx, tag);
    }
  }


  /**
   * Tags other than b, i and u just lose their marker and add no span.
   */
  private static void applyStyleSpan(StyleMarker styleM, int currIdx, char tag) {
    int startIdx = spannable.getSpanStart(styleM);
    spannable.removeSpan(styleM);
    if (styleM == null) {
      return;
    }
    if (startIdx != currIdx && startIdx >= 0) {
      if (tag == 'b') {
        spannable.setSpan(new StyleSpan(Typeface.BOLD), startIdx, currIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else if (tag == 'i') {
        spannable.setSpan(new StyleSpan(Typeface.ITALIC), startIdx, currIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else if (tag == 'u') {
        spannable.setSpan(new UnderlineSpan(), startIdx, currIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      // ignore unsupported character format
    }
    return;
  }


  // copies input, replacing char 128 with a space and black/white markers with the given colour
  public static SpannableStringBuilder applyBlackWhiteColor(SpannableStringBuilder input, int blackColor) {
  SpannableStringBuilder spannable;
  int colour = au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils.blackOrWhiteFor(blackColor);
  spannable = new SpannableStringBuilder(input);
  for (int i = 0; i < spannable.length(); i++) {
    if (spannable.charAt(i) == (char) 128) {
      spannable.replace(i, i + 1, " ");
    }
  }
  // Each black/white placeholder becomes a ForegroundColorSpan of the given colour, with alpha
  // forced to full.
  if (spannable.getSpans(0, spannable.length(), BlackWhiteColorMarker.class).length != 0) { // get them again after white space replaced
    Object objs[] = spannable.getSpans(0, spannable.length(), BlackWhiteColorMarker.class);
    for (int idx = 0; idx < objs.length; idx++) {
      Object obj = objs[idx];
      BlackWhiteColorMarker bwC = (BlackWhiteColorMarker) obj;
      int start = spannable.getSpanStart(bwC);
      int end = spannable.getSpanEnd(bwC);
      spannable.removeSpan(bwC);
      spannable.setSpan(new ForegroundColorSpan(0xFF000000 | colour), start, end,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }
  return (spannable);
}


}
