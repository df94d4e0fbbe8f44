/*
 * Bundles one MarkupSpanBuilder with a MarkupParser built over it and a TokenFactory, so the pair
 * can be reused. The parser starts on an empty stream; buildStyled sets the real input stream
 * before each parse.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import au.com.ralmefen.parser.MarkupParser;

public class MarkupParserContext {
    private final TokenFactory buffer;
    private final MarkupSpanBuilder renderer;
    private final MarkupParser parser;
    private int counter;
    
    public MarkupSpanBuilder getRenderer() {
        return this.renderer;
    }
    public MarkupParser getParser() {
        return this.parser;
    }
    
    public MarkupParserContext() {
        counter = 0;
        buffer = new TokenFactory();
        renderer = new MarkupSpanBuilder();
        parser = new MarkupParser(renderer, buffer,new StringCharStream(""));
    }
    
}
