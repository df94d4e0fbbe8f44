/*
 * Turns parser callbacks into an Android SpannableStringBuilder. Text is appended to the output,
 * and each opening tag pushes a ColorTag, StyleTag or SizeTag onto a shared stack and places a
 * zero-width mark span at the current output length. A closing tag finds its opener by equality
 * and first closes every tag opened after it. The opener's mark is then replaced by a real span
 * running to the current length, and any enclosing tag of the same kind gets a fresh mark there.
 * The output, source and stack are static and shared by all instances, so start must run before
 * each parse and closeOpenTags after it.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.Stack;

@SuppressLint("DefaultLocale")
public class MarkupSpanBuilder implements MarkupHandler {
    /**
     * Target of every append and span, shared by all instances and replaced on each start call.
     */
    private static SpannableStringBuilder output;
    /**
     * Markup being parsed; tag handlers read names and digits from it by inclusive index, and
     * ColorTag.toString reads it as well.
     */
    static StringCharStream source;
    
    /**
     * One scale per size step within a group of six; applySizeSpan indexes it with the absolute
     * cumulative size mod 6.
     */
    private static final float fontScales[] = {
        1.0f, 1.1225f, 1.2599f, 1.4142f, 1.5874f, 1.7818f, 2.0f
    };
    
    
    /**
     * Open tags in opening order. Lookups use lastIndexOf with the tags' value equality, so the
     * innermost equal tag is found.
     */
    private static Stack tagStack = new Stack();
    /**
     * While these flags are false, a closing tag with no matching opener is written back into the
     * output as literal text.
     */
    private static boolean ignoreUnmatchedColor = false;
    private static boolean ignoreUnmatchedStyle = false;
    private static boolean ignoreUnmatchedSize = false;
    
    private Integer pendingColor = null;
    /**
     * Output index of the last separator, or -1 if none was seen since start; buildStyled passes
     * it to StyledText as the insert position.
     */
    private int markPosition = -1;
    /**
     * Stays true until appendRange copies source text; closeOpenTags then appends one space only
     * if no range was copied.
     */
    private boolean needsSpace = true;
    
    public int getMarkPosition() {
        return markPosition;
    }
    
    /**
     * Must run before parsing: it binds the shared output and source to this parse and empties the
     * tag stack.
     */
    public void start(SpannableStringBuilder out, StringCharStream src) {
        output = out;
        source = src;
        reset();
    }
    
    // --- MarkupHandler impl ----
    
    @Override
    public void addSeparator() {
        // Recorded before the append, so it is the index of the '|' itself; a later separator
        // overwrites it.
        markPosition = output.length();
        output.append('|');
    }
    
    @Override
    public void appendChar(char ch) {
        output.append(ch);
    }
    
    @Override
    public void appendRange(int start, int end) {
        // Negative starts are clamped to 0, and end is inclusive, so start 2 and end 4 copy three
        // chars.
        if (start < 0) {
            start = 0;
        }
        for(int i = start; i <= end; i++) {
            output.append(source.charAt(i));
        }
        needsSpace = false;
    }
    
    
    private void reset() {
        tagStack.clear();
        markPosition = -1;
        needsSpace = true;
    }
    
    /**
     * Finds the innermost open tag with an equal size, or null; the argument only serves as the
     * value to compare.
     */
    private static SizeTag findOpenSizeTag(SizeTag sizeTag) {
        int found = tagStack.lastIndexOf(sizeTag);
        if (found >= 0) {
            return (SizeTag) tagStack.elementAt(found);
        }
        return null;
    }
    
    /**
     * Closes every tag still open at the end of input. The optional space is appended first, so
     * all closing spans end after it. Each remaining mark span is turned into a real span ending
     * at the current length, and other span types pass through untouched. The tag stack itself is
     * emptied only by the next start.
     */
    public void closeOpenTags() {
        if (needsSpace) {
            output.append(' ');
        }
        int position = output.length();
        Object[] spans = output.getSpans(0, output.length(), Object.class);
        // The span array is walked from its last entry to its first; each apply call removes the
        // mark it handles.
        for(int i=spans.length-1; i >= 0; i--) {
            Object span = spans[i];
            if (span instanceof SizeTag) {
                SizeTag sizeTag = (SizeTag) span;
                applySizeSpan(sizeTag, position);
            }
            else if (span instanceof StyleTag) {
                StyleTag tag = (StyleTag) span;
                applyStyleSpan(tag, position, tag.style);
            }
            else if (span instanceof ColorTag) {
                ColorTag tag = (ColorTag)span;
                applyColorSpan(tag, position);
            }
        }
    }
    
    @Override
    public void handleSizeTag(boolean isOpen, boolean isPlus, int start, int end) {
        // Builds the size from the inclusive digit range, e.g. digits '1' then '2' give 12; isPlus
        // false then makes it -12.
        int size = 0;
        for(int i = start; i <= end; i++) {
            size = size * 10 + ((byte) source.charAt(i) - '0');
        }
        if (!isPlus) {
            size = -size;
        }
        int textPosition = output.length();
        if (isOpen) {
            SizeTag sizeTag = new SizeTag(size, start, end, textPosition);
            
            // Opening a size inside another one ends the enclosing size's span here but leaves it
            // on the stack. The new tag's cumulative size adds the parent's, e.g. +2 inside +3
            // gives 5.
            SizeTag containing = currentSizeTag();
            int parentTotal = 0;
            if (containing != null) {
                closeSizeTag(containing, false);
                parentTotal = containing.getCumulative();
            }
            
            sizeTag.accumulate(parentTotal);
            tagStack.push(sizeTag);
            // A zero-width mark whose start applySizeSpan later reads as the beginning of the
            // range.
            output.setSpan(sizeTag, textPosition, textPosition, Spanned.SPAN_MARK_MARK);
            
        } else {
            // Equality is by size alone, so '</+2>' closes the innermost open +2 tag wherever it
            // sits on the stack.
            SizeTag openSizeTag = findOpenSizeTag(new SizeTag(size, start, end, textPosition));
            if (openSizeTag == null) {
                // With no opener, the closing tag is echoed as text, rebuilt from its sign and
                // digits; a size of zero is written with '-'.
                if (!ignoreUnmatchedSize) {
                    if (size > 0) {
                        output.append("</+");
                    } else {
                        output.append("</-");
                    }
                    for(int i = start; i <= end; i++) {
                        output.append(source.charAt(i));
                    }
                    output.append('>');
                }
            } else {
                // Tags opened after this one are closed first so that spans nest, then this tag is
                // popped and its span is applied.
                unwindTo(openSizeTag, textPosition);
                closeSizeTag(openSizeTag, true);
                
                // Restore parent tag
                SizeTag containing = currentSizeTag();
                // The enclosing size was cut where the inner tag opened, so it gets a new mark
                // here and its span resumes after the inner range.
                if (containing != null) {
                    containing.setPosition(textPosition);
                    output.setSpan(containing, textPosition, textPosition, Spanned.SPAN_MARK_MARK);
                }
                
            }
        }
    }
    
    /**
     * Innermost open ColorTag, scanning from the top of the stack; null when none is open.
     */
    private static ColorTag currentColorTag() {
        
        for(int i = tagStack.size() - 1; i >= 0; i--) {
            MarkupTag markupTag = (MarkupTag)tagStack.elementAt(i);
            if (markupTag instanceof ColorTag) {
                return (ColorTag)markupTag;
            }
        }
        return null;
    }
    
    /**
     * Innermost open SizeTag, or null when none is open.
     */
    private static SizeTag currentSizeTag() {
        
        for(int i = tagStack.size() - 1; i >= 0; i--) {
            MarkupTag markupTag = (MarkupTag)tagStack.elementAt(i);
            if (markupTag instanceof SizeTag) {
                return (SizeTag)markupTag;
            }
        }
        return null;
    }
    /**
     * Innermost open StyleTag with the same letter, so a bold tag never restores an italic parent.
     */
    private static StyleTag currentStyleTag(char name) {
        
        for(int i = tagStack.size() - 1; i >= 0; i--) {
            MarkupTag markupTag = (MarkupTag)tagStack.elementAt(i);
            if (markupTag instanceof StyleTag) {
                StyleTag styleTag = (StyleTag)markupTag;
                if (styleTag.style == name) {
                    return styleTag;
                }
            }
        }
        return null;
    }
    
    /**
     * Replaces a colour mark with a ForegroundColorSpan from the mark's start to index, forcing
     * full alpha, e.g. 0x123456 becomes 0xff123456. A null colour gets a BlackWhiteMarker span
     * instead. Nothing is added if the range is empty or the mark is not in the output.
     */
    private static void applyColorSpan(ColorTag tag, int index) {
        int existingStart = output.getSpanStart(tag);
        output.removeSpan(tag);
        if (tag != null && existingStart != index) {
            if (existingStart >= 0) {
                if (tag.color != null) {
                    output.setSpan(new ForegroundColorSpan(0xff000000 | tag.color),
                                   existingStart, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // marker span, recoloured later by applyThemeColor
                    output.setSpan(new BlackWhiteMarker(),
                                   existingStart, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            
        }
    }
    
    /**
     * Ends a colour's span at the current output length. remove false keeps the tag stacked, as
     * handleNamedTag does when a new colour opens; true pops it. The tag's stored position is
     * cleared after it is read.
     */
    public static void closeColorTag(ColorTag tag,boolean remove) {
        if (tag != null) {
            // find existing tag on stack
            int textPosition = output.length();
            
            int existing = tagStack.lastIndexOf(tag);
            ColorTag openColorTag = null;
            int existingStart = -1;
            if (existing >= 0) {
                if (remove) {
                    openColorTag = (ColorTag) tagStack.remove(existing);
                } else {
                    openColorTag = (ColorTag) tagStack.elementAt(existing);
                }
                existingStart = openColorTag.getPosition();
                openColorTag.clearPosition();
            }
            // A tag whose position was cleared by an earlier close and not set again gets no span.
            if (existingStart > -1) {
                applyColorSpan(openColorTag, textPosition);
            }
        }
    }
    
    private static ColorTag findOpenColorTag(ColorTag colorTag) {
        int found = tagStack.lastIndexOf(colorTag);
        if (found >= 0) {
            return (ColorTag) tagStack.elementAt(found);
        }
        return null;
    }
    
    private static StyleTag findOpenStyleTag(StyleTag styleTag) {
        int found = tagStack.lastIndexOf(styleTag);
        if (found >= 0) {
            return (StyleTag) tagStack.elementAt(found);
        }
        return null;
    }
    
    
    /**
     * Echoes an unrecognised tag as literal text, e.g. closing source text 'xyz' gives '</xyz>'.
     */
    private static void appendRawTag(int start, int end, boolean isOpen) {
        output.append("<");
        if (!isOpen) {
            output.append("/");
        }
        for(int i = start; i <= end; i++) {
            output.append(source.charAt(i));
        }
        output.append('>');
    }
    
    @Override
    public void handleStyleTag(boolean isOpen, int index) {
        // The style is one char at index; any letter is stacked, but applyStyleSpan only renders
        // b, i and u.
        char name = source.charAt(index);
        final int textPosition = output.length();
        if (isOpen) {
            StyleTag styleTag = new StyleTag(name, textPosition);
            StyleTag openStyleTag = findOpenStyleTag(styleTag);
            // Reopening a letter that is already open ends the outer span here but keeps it
            // stacked; its mark is restored when the inner tag closes.
            if (openStyleTag != null) {
                closeStyleTag(styleTag, false);
            }
            tagStack.push(styleTag);
            output.setSpan(styleTag, textPosition, textPosition, Spanned.SPAN_MARK_MARK);
        } else {
            StyleTag styleTag = findOpenStyleTag(new StyleTag(name, -1));
            // An unmatched closer is echoed as '</x>' unless ignoreUnmatchedStyle is set.
            if (styleTag == null) {
                if (!ignoreUnmatchedStyle) {
                    appendClosingTag(name);
                }
            } else {
                unwindTo(styleTag, textPosition);
                
                closeStyleTag(styleTag, true);
                
                // Restore parent tag
                StyleTag parent = currentStyleTag(styleTag.style);
                // After the pop, an outer tag with the same letter restarts its span at this
                // position.
                if (parent != null) {
                    parent.setPosition(textPosition);
                    output.setSpan(parent, textPosition, textPosition, Spanned.SPAN_MARK_MARK);
                }
            }
        }
    }
    
    private static void appendClosingTag(char name) {
        output.append("</");
        output.append(name);
        output.append('>');
    }
    
    @Override
    public void handleNamedTag(boolean isOpen, int start, int end) {
        // Names shorter than 6 chars are looked up with Colour.findByName, except 'bw', which
        // leaves the colour null. Names of exactly 6 chars go to ColorUtils.parseHexRange. Longer
        // names, and short names findByName does not know, are echoed as raw tags and leave the
        // stack untouched.
        int length = end - start + 1;
        int textPosition = output.length();
        Integer color = null;
        if (length < 6) { // test for named color
            String name = new String(source.getChars(), start, length);
            if (!"bw".equals(name)) {
                Colour namedColor = Colour.findByName(name);
                color = (namedColor == null) ? null : namedColor.getColourNo();
                if (color == null) {
                    appendRawTag(start, end, isOpen);
                    return;
                }
            }
        } else if (length == 6) {
            color = au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils.parseHexRange(start, end, source);
        } else {
            appendRawTag(start, end, isOpen);
            return;
        }
        if (isOpen) {
            // When a colour is already open and exactly one ColorTag mark is in the output, that
            // span ends here without popping its tag, so the new colour takes over from this
            // point.
            ColorTag current = currentColorTag();
            if (current != null) {
                // check to see if there are any ColorTags in output, if so close the last one
                ColorTag[] colorTagArray = output.getSpans(0, output.length(), ColorTag.class);
                if (colorTagArray.length > 1) {
                }
                if (colorTagArray.length == 1) {
                    closeColorTag(colorTagArray[0], false);
                }            
            }
          // The new colour is pushed and marked for both the nested and the unnested case.
          ColorTag colorTag = new ColorTag(color, start, end, textPosition);
          tagStack.push(colorTag);
          output.setSpan(colorTag, textPosition, textPosition, Spanned.SPAN_MARK_MARK);
        }  else {
            // The opener is found by colour value, so a closing tag matches whichever open tag
            // resolves to the same colour, including a different name for that value.
            ColorTag colorTag = findOpenColorTag(new ColorTag(color, start, end, textPosition));
            if (colorTag == null) {
                if (!ignoreUnmatchedColor) {
                    appendRawTag(start, end, isOpen);
                }
            } else {
                unwindTo(colorTag, textPosition);
                closeColorTag(colorTag, true);
        
                // Restore parent tag
                ColorTag parent = currentColorTag();
                // The next colour still on the stack restarts its span here, so the text after
                // this closer takes that colour again.
                if (parent != null) {
                    parent.setPosition(textPosition);
                    output.setSpan(parent, textPosition, textPosition, Spanned.SPAN_MARK_MARK);
                }
            }
        }
    }
    
    
    /**
     * Pops and closes each tag above marker, innermost first, and stops at the first tag equal to
     * marker or when the stack is empty. Each closed tag's enclosing tag of the same kind is
     * re-marked at textPosition so its span continues. The marker itself stays on the stack for
     * the caller to close.
     */
    private static void unwindTo(MarkupTag marker, int textPosition) {
        try { // always remove markers no matter what happens
            while(true) {
                if (!(tagStack.size() > 0))
                    break;
                MarkupTag markupTag = (MarkupTag)tagStack.peek();
                if (!markupTag.equals(marker)) {
                    if (markupTag instanceof SizeTag) {
                        SizeTag sizeTag = (SizeTag) markupTag;
                        closeSizeTag(sizeTag, true);
                
                        SizeTag parent = currentSizeTag();
                        if (parent != null) {
                            parent.setPosition(textPosition);
                            output.setSpan(parent, textPosition, textPosition, Spanned.SPAN_MARK_MARK);
                        }
                    } else if (markupTag instanceof StyleTag) {
                        StyleTag styleTag = (StyleTag) markupTag;
                        closeStyleTag(styleTag, true);
                        
                        StyleTag parent = currentStyleTag(styleTag.style);
                        if (parent != null) {
                            parent.setPosition(textPosition);
                            output.setSpan(parent, textPosition, textPosition, Spanned.SPAN_MARK_MARK);
                        }
                    } else if (markupTag instanceof ColorTag) {
                        ColorTag colorTag = (ColorTag) markupTag;
                        closeColorTag(colorTag, true);
                
                        // Restore parent tag
                        ColorTag parent = currentColorTag();
                        if (parent != null) {
                            parent.setPosition(textPosition);
                            output.setSpan(parent, textPosition, textPosition, Spanned.SPAN_MARK_MARK);
                        }
                    }
                } else
                    break;
            }
        } catch (Throwable throwable) {
            throw throwable;
        }
        return;
    }
    
    
    
    /**
     * Size version of closeColorTag: ends the span at the current length and clears the stored
     * position. removeFromStack false keeps the tag stacked for a nested opening.
     */
    private static void closeSizeTag(SizeTag tag, boolean removeFromStack) {
        if (tag != null) {
            // find existing size on stack
            int textPosition = output.length();
            
            int existing = tagStack.lastIndexOf(tag);
            SizeTag openSizeTag = null;
            int existingStart = -1;
            if (existing >= 0) {
                if (removeFromStack) {
                    openSizeTag = (SizeTag) tagStack.remove(existing);
                } else {
                    openSizeTag = (SizeTag) tagStack.elementAt(existing);
                }
                existingStart = openSizeTag.getPosition();
                openSizeTag.clearPosition();
            }
            if (existingStart > -1) {
                applySizeSpan(openSizeTag, textPosition);
            }
        }
    }
    
    /**
     * Turns the cumulative step count into a RelativeSizeSpan; nothing is added for an empty range
     * or a mark no longer in the output.
     */
    private static void applySizeSpan(SizeTag sizeTag, int textPosition) {
        int existingStart = output.getSpanStart(sizeTag);
        output.removeSpan(sizeTag);
        
        if (sizeTag != null && existingStart != textPosition) {
            // Full groups of six multiply by twice the group count, and negatives take the
            // reciprocal, e.g. 12 gives 1.0 times 4 = 4.0, and -3 gives 1 / 1.4142, about 0.707.
            int fontCount = sizeTag.getCumulative();
            
            int absCount = Math.abs(fontCount);   // e.g. -> 8
            
            int factor = absCount / 6; // -> 1
            float fontScale = fontScales[absCount % 6]; // -> 1.2599
            if (factor > 0) {
                fontScale *= factor * 2;
            }
            if (fontCount < 0) {
                fontScale = 1.0f / fontScale;
            }
            if (existingStart != textPosition && existingStart >= 0) {
                output.setSpan(new RelativeSizeSpan(fontScale),
                               existingStart, textPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } 
    }
    
    /**
     * Style version of closeSizeTag; the letter, read before the position is cleared, chooses the
     * span type.
     */
    private static void closeStyleTag(StyleTag tagStyle, boolean removeFromStack) {
        if (tagStyle != null) {
            // find existing tag on stack
            int textPosition = output.length();
            char styleName = tagStyle.style;
            
            int existing = tagStack.lastIndexOf(tagStyle);
            StyleTag openTagStyle = null;
            int existingStart = -1;
            if (existing >= 0) {
                if (removeFromStack) {
                    openTagStyle = (StyleTag) tagStack.remove(existing);
                } else {
                    openTagStyle = (StyleTag) tagStack.elementAt(existing);
                }
                existingStart = openTagStyle.getPosition();
                openTagStyle.clearPosition();
            }
            if (existingStart > -1) {
                applyStyleSpan(openTagStyle, textPosition, styleName);
            }
        }
    }
    /**
     * The mark is removed for any letter, but only 'b', 'i' and 'u' add a span, so other letters
     * leave no styling.
     */
    private static void applyStyleSpan(StyleTag tagStyle, int textPosition, char styleName) {
        int existingStart = output.getSpanStart(tagStyle);
        output.removeSpan(tagStyle);
        
        if (tagStyle != null && existingStart != textPosition) {
            if (existingStart >= 0) {
                
                if (styleName == 'b') {
                    output.setSpan(new StyleSpan(Typeface.BOLD),
                                   existingStart, textPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (styleName == 'i') {
                    output.setSpan(new StyleSpan(Typeface.ITALIC),
                                   existingStart, textPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (styleName == 'u') {
                    output.setSpan(new UnderlineSpan(),
                                   existingStart, textPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
    
    /**
     * Returns a copy of input with each U+0080 char turned into a space and each BlackWhiteMarker
     * span replaced by an opaque ForegroundColorSpan. The colour is the one
     * ColorUtils.blackOrWhiteFor returns for indexToColorMap, and the input builder keeps its own
     * spans.
     */
    public static SpannableStringBuilder applyThemeColor(SpannableStringBuilder input, int indexToColorMap) {
        int colorToApply = au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils.blackOrWhiteFor(indexToColorMap);
        SpannableStringBuilder result = new SpannableStringBuilder(input);
        int len = result.length();
        for(int i = 0; i < len;i++) {
            if (result.charAt(i) == '\u0080') {
                // A one-for-one char replacement keeps the length and every span index in place.
                result.replace(i,i+1," ");
            }
        }   
        
        if (result.getSpans(0, result.length(), BlackWhiteMarker.class).length == 0) {
            //nothing to change
            return result;
        }
        BlackWhiteMarker[] whiteTags = result.getSpans(0, result.length(), BlackWhiteMarker.class);
        for (int i = 0; i < whiteTags.length; i++) {
            BlackWhiteMarker textTag = whiteTags[i];        
            int existingStart = result.getSpanStart(textTag);
            int textPosition = result.getSpanEnd(textTag);
            result.removeSpan(textTag);
            result.setSpan(new ForegroundColorSpan(0xff000000 | colorToApply),
                           existingStart, textPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }   
    

    
}
