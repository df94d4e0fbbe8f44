/*
 * Pairs a StyleTagParser with its own TokenFactory; the parser starts on an empty character stream
 * and is handed out through getParser.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import au.com.ralmefen.parser.StyleTagParser;

public class SimpleParserContext {
    private final TokenFactory buffer;
    private final StyleTagParser parser;
    private int counter;
    
    
    public StyleTagParser getParser() {
        return this.parser;
    }
    
    public SimpleParserContext() {
        counter = 0;
        buffer = new TokenFactory();
        parser = new StyleTagParser(buffer,new StringCharStream(""));
    }
    
}
