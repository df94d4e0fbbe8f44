/*
 * Strips tags from a string by running it through one shared BracketTagParser, whose TextCollector
 * callbacks build the plain text. The collector and parser are static and reused on every call, so
 * calls must not overlap.
 */
package au.com.ralmefen.pfodDesigner;

import au.com.ralmefen.parser.BracketTagParser;
import org.antlr.v4.runtime.Token;

import au.com.ralmefen.pfodAppBase.ActivitySupport.StringCharStream;
import au.com.ralmefen.pfodAppBase.ActivitySupport.TokenFactory;

public class TextParser {

    private static final TextCollector collector = new TextCollector();
    private static BracketTagParser parser = new BracketTagParser(collector, new TokenFactory(), new StringCharStream(""));;

    /**
     * returns the text
     * @param text
     * @return
     */
    public static String extractText(String text) {
        // A null input is parsed as an empty string.
        if (text == null) {
        	text = "";
        }
        Token t;
        StringCharStream charStream = new StringCharStream(text);
        // The collector gets the stream before the parser reads it, because tag callbacks index
        // into that stream; this also clears the previous call's text.
        collector.setReader(charStream);
        try {
            parser.setInputStream(charStream);
            t = parser.nextToken();
            // -1 is ANTLR's end-of-file token type; tokens are pulled only for the side effects of
            // the callbacks.
            while (t.getType() != -1) {
                // not eof
                t = parser.nextToken();
            }

        } catch (Throwable ex) {
            // On any exception, the text collected up to that point is returned.
            ;//ignore exceptions
        }
        return collector.getText();
    }
}
