/*
 * Gives each thread its own lazily created StackHolder; get() goes through the typed getContext(),
 * which reads the stored ThreadLocal value.
 */
package au.com.ralmefen.pfodAppBase.menu;

import au.com.ralmefen.pfodAppBase.ActivitySupport.StackHolder;

class ContextLocal extends ThreadLocal {

	@Override
	public Object get() {
		return getContext();
	}

	@Override
	protected Object initialValue() {
		return createContext();
	}

	protected StackHolder createContext() {
		return new StackHolder();
	}

	public StackHolder getContext() {
		return (StackHolder) super.get();
	}

}
