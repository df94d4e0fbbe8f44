/*
 * Turns each token the generated lexer matches into one MarkupHandler call, in input order, by
 * overriding emit, so the handler builds its output while lexing runs. Tag tokens become calls
 * that carry character offsets into the input rather than text. Escapes the code recognises are
 * appended as one decoded character, and everything else is appended as a range of the input.
 */
package au.com.ralmefen.parser;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenFactory;

import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupHandler;

/**
 * Lexes pfod text with markup (rules in MarkupTags.g4) for a MarkupHandler: style, size and colour
 * tags, the | separator and escapes; background and extras tags, which the handler has no call
 * for, and all other text go through appendRange.
 */
public class MarkupParser extends MarkupTags {

    private final MarkupHandler handler;

    public MarkupParser(MarkupHandler handler, TokenFactory<?> tokenFactory, CharStream input) {
        super(input);
        this.handler = handler;
        setTokenFactory(tokenFactory);
    }

    /**
     * The character an escape such as &amp;#123; or &amp;lt; stands for, or 0 when it is not one.
     */
    static char unescape(String escape) {
        if (escape.startsWith("&#")) {
            try {
                // The digits between the leading "&#" and the final character are parsed as
                // decimal, so "&#65;" gives 'A' while "&#x41;" fails to parse and gives 0; values
                // above 65535 wrap in the char cast, and "&#0;" also gives 0, which callers treat
                // as not an escape.
                return (char) Integer.parseInt(escape.substring(2, escape.length() - 1));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        if ("&amp;".equals(escape)) {
            return '&';
        }
        if ("&lt;".equals(escape)) {
            return '<';
        }
        if ("&gt;".equals(escape)) {
            return '>';
        }
        return 0;
    }

    @Override
    public Token emit() {
        // start is the index of the token's first character; getCharIndex is one past the last, so
        // end is the last character itself, inclusive.
        int start = _tokenStartCharIndex;
        int end = getCharIndex() - 1;
        String text = getText();
        switch (_type) {
            case STYLE_OPEN:
                // Offsets skip the tag's fixed leading characters, one for opening and two for
                // closing style or colour tags, and end - 1 drops the final character, so the
                // handler gets only the tag's content.
                handler.handleStyleTag(true, start + 1);
                break;
            case STYLE_CLOSE:
                handler.handleStyleTag(false, start + 2);
                break;
            case SIZE_OPEN:
                handler.handleSizeTag(true, text.charAt(1) == '+', start + 2, end - 1);
                break;
            case SIZE_CLOSE:
                handler.handleSizeTag(false, text.charAt(2) == '+', start + 3, end - 1);
                break;
            case COLOUR_OPEN:
                handler.handleNamedTag(true, start + 1, end - 1);
                break;
            case COLOUR_CLOSE:
                handler.handleNamedTag(false, start + 2, end - 1);
                break;
            case PIPE:
                handler.addSeparator();
                break;
            case ESCAPE:
            case ENTITY:
                char escaped = unescape(text);
                // Zero means the escape was not recognised, so its own text is appended unchanged
                // as a range.
                if (escaped == 0) {
                    handler.appendRange(start, end);
                } else {
                    handler.appendChar(escaped);
                }
                break;
            default:
                handler.appendRange(start, end);
                break;
        }
        // super.emit builds the token with the factory set in the constructor and passes it on, so
        // the token stream is the same whether or not the handler calls succeed.
        return super.emit();
    }
}
