/*
 * Gives each thread its own SimpleParserContext, created on the first get(); Menu2 holds it
 * statically, so each thread parses with its own context.
 */
package au.com.ralmefen.pfodAppBase.menu;

import au.com.ralmefen.pfodAppBase.ActivitySupport.SimpleParserContext;

class ParserLocal extends ThreadLocal {

	@Override
	public Object get() {
		return getParser();
	}

	@Override
	protected Object initialValue() {
		return createParser();
	}

	protected SimpleParserContext createParser() {
		return new SimpleParserContext();
	}

	public SimpleParserContext getParser() {
		return (SimpleParserContext) super.get();
	}

}
