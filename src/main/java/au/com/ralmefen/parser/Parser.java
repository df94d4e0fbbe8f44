/*
 * Bridges lexer tokens to callbacks like MarkupParser, but for two kinds of target, and at most
 * one of them is set at a time because each setTarget clears the other. emit sends each token to
 * emitRange or emitTag, or to neither when no target is set, and always calls super.emit. The
 * range target gets only opening tags as separate calls, so closing tags, pipes and escapes reach
 * it as raw ranges. The tag target gets every token kind, with escapes decoded by
 * MarkupParser.unescape.
 */
package au.com.ralmefen.parser;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenFactory;

import au.com.ralmefen.pfodAppBase.ActivitySupport.StyleRangeListener;
import au.com.ralmefen.pfodAppBase.ActivitySupport.TagHandler;

/**
 * Lexes pfod text with markup (rules in MarkupTags.g4) and reports each tag and text range to its
 * target as it is matched: a TagHandler gets the full tag set, a StyleRangeListener (a menu item's
 * command field) gets the style, size, colour and extras tags and every other range through
 * applyRange.
 */
public class Parser extends MarkupTags {

    private TagHandler tagHandler;
    private StyleRangeListener rangeListener;

    /**
     * Both targets start null, so tokens are only passed on as tokens until setTarget is called.
     */
    public Parser(TokenFactory<?> tokenFactory, CharStream input) {
        super(input);
        setTokenFactory(tokenFactory);
    }

    public Parser(TagHandler tagHandler, TokenFactory<?> tokenFactory, CharStream input) {
        this(tokenFactory, input);
        this.tagHandler = tagHandler;
    }

    public void setTarget(TagHandler target) {
        tagHandler = target;
        rangeListener = null;
    }

    public void setTarget(StyleRangeListener target) {
        rangeListener = target;
        tagHandler = null;
    }

    @Override
    public Token emit() {
        int start = _tokenStartCharIndex;
        int end = getCharIndex() - 1;
        String text = getText();
        // The range listener is checked first. Because each setTarget nulls the other field, only
        // the constructor that takes a TagHandler leaves exactly that one set.
        if (rangeListener != null) {
            emitRange(text, start, end);
        } else if (tagHandler != null) {
            emitTag(text, start, end);
        }
        return super.emit();
    }

    private void emitRange(String text, int start, int end) {
        switch (_type) {
            case STYLE_OPEN:
                // Offsets skip each tag's fixed leading characters: one for an opening style or
                // colour tag, two for an opening size tag, and three for background and extras
                // tags. end - 1 drops the final character.
                rangeListener.setStyle(start + 1);
                break;
            case SIZE_OPEN:
                // The character after the first one tells the listener whether the size change is
                // a '+' or not.
                rangeListener.changeSize(text.charAt(1) == '+', start + 2, end - 1);
                break;
            case BG_TAG:
                rangeListener.setBgColour(start + 3, end - 1);
                break;
            case EX_TAG:
                rangeListener.handleExtrasName(start + 3, end - 1);
                break;
            case COLOUR_OPEN:
                rangeListener.setFontColour(start + 1, end - 1);
                break;
            default:
                // Closing tags, the pipe and escapes have no case here, so they also arrive as
                // plain ranges, escapes undecoded.
                rangeListener.applyRange(start, end);
                break;
        }
    }

    private void emitTag(String text, int start, int end) {
        switch (_type) {
            case STYLE_OPEN:
                tagHandler.handleStyleTag(true, start + 1);
                break;
            case STYLE_CLOSE:
                tagHandler.handleStyleTag(false, start + 2);
                break;
            case SIZE_OPEN:
                tagHandler.handleSizeTag(true, text.charAt(1) == '+', start + 2, end - 1);
                break;
            case SIZE_CLOSE:
                // A closing size tag has one more leading character than an opening one, so its
                // sign sits at index 2 and its content starts at start + 3.
                tagHandler.handleSizeTag(false, text.charAt(2) == '+', start + 3, end - 1);
                break;
            case BG_TAG:
                tagHandler.setColorTag(start + 3, end - 1);
                break;
            case EX_TAG:
                tagHandler.handleExtrasName(start + 3, end - 1);
                break;
            case COLOUR_OPEN:
                tagHandler.handleColorTag(true, start + 1, end - 1);
                break;
            case COLOUR_CLOSE:
                tagHandler.handleColorTag(false, start + 2, end - 1);
                break;
            case PIPE:
                tagHandler.appendPipe();
                break;
            case ESCAPE:
            case ENTITY:
                // When unescape returns 0 the text is not a recognised escape, so the escape's own
                // characters are appended as a range.
                char escaped = MarkupParser.unescape(text);
                if (escaped == 0) {
                    tagHandler.appendText(start, end);
                } else {
                    tagHandler.appendChar(escaped);
                }
                break;
            default:
                tagHandler.appendText(start, end);
                break;
        }
    }
}
