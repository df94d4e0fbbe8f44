/*
 * Thread-local holder that builds one MarkupParserContext per thread on that thread's first get,
 * so each thread reuses its own parser and span builder.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class ParserThreadLocal2 extends ThreadLocal {
    
    protected MarkupParserContext createParser() {
        return new MarkupParserContext();
    }
    
    @Override
    protected Object initialValue() {
        return this.createParser();
    }
    
    public MarkupParserContext getParser() {
        return (MarkupParserContext) super.get();
    }
    
    @Override
    public Object get() {
        return this.getParser();
    }
}
