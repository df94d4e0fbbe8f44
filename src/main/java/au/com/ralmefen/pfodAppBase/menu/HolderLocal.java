/*
 * Gives each thread its own ParsedNumber, created on the first get() and reused by later calls on
 * that thread.
 */
package au.com.ralmefen.pfodAppBase.menu;

class HolderLocal extends ThreadLocal {

	@Override
	public Object get() {
		return getHolder();
	}

	@Override
	protected Object initialValue() {
		return createHolder();
	}

	protected ParsedNumber createHolder() {
		return new ParsedNumber();
	}

	public ParsedNumber getHolder() {
		return (ParsedNumber) super.get();
	}

}
