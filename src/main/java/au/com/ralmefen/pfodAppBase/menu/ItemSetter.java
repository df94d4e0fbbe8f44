/*
 * A markup holder bound to one MenuItem2, which it also keeps as a typed field.
 */
package au.com.ralmefen.pfodAppBase.menu;

class ItemSetter extends MarkupHolder implements MenuMarker {

	final MenuItem2 item;

	ItemSetter(MenuItem2 parent) {
		super(parent);
		item = parent;
	}

}
