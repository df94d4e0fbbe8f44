package au.com.ralmefen.pfodDesigner;

import au.com.ralmefen.parser.Parser;
import org.antlr.v4.runtime.Token;

import au.com.ralmefen.pfodAppBase.ActivitySupport.StringCharStream;
import au.com.ralmefen.pfodAppBase.ActivitySupport.TokenFactory;

/**
 * Every call reuses one static handler and parser, so calls must not overlap.
 */
public class DesignerParser {

    private static final DesignerParseListener handler = new DesignerParseListener();
    private static Parser parser = new Parser(handler, new TokenFactory(), new StringCharStream(""));;

    /**
     * parses the tags of plotStr into state and returns state
     * @param state
     * @param plotStr
     * @return
     */
    public static TextStyle parse(TextStyle state, String plotStr) {
        // A null string parses as empty, which leaves state cleared.
        if (plotStr == null) {
            plotStr = "";
        }
        Token t;
        StringCharStream charStream = new StringCharStream(plotStr);
        handler.setReader(charStream);
        handler.setState(state);
        try {
            parser.setInputStream(charStream);
            t = parser.nextToken();
            // Tag callbacks fill state as a side effect while tokens are read until getType() returns
            // -1.
            while (t.getType() != -1) {
                // not eof
                t = parser.nextToken();
            }

        } catch (Throwable ex) {
            // Any Throwable ends the parse, and state keeps whatever was collected up to that
            // point.
            ;//ignore exceptions
        }
        return state;
    }
}
