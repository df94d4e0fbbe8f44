/*
 * Holds the rows of a displayed menu as a list of MenuItem2 taken from a Menu2 chain, together
 * with a title from the menu's background command. load() and reload() fill the list and refresh
 * each item. Registered MenuRowSource listeners have their views cleared when the row set is
 * replaced, and after a reload with an unchanged row count they are rebound to this state.
 * saveValues() and restoreValues() snapshot and put back the first int value of each item.
 */
package au.com.ralmefen.pfodAppBase.menu;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuState {

	private String title; 
	private ArrayList items;
	public ArrayList savedValues;
	
	private ArrayList listeners = null;
	
	public HashMap itemMap;
	public int colorScheme = 0;

	public MenuState() {
		savedValues = new ArrayList(0);
		items = new ArrayList(0);
		title = "";
		itemMap = new HashMap(24);
		init();
	}

	// load initial
	public MenuState(Menu2 menuRow) {
		savedValues = new ArrayList(0);
		items = new ArrayList(0);
		title = "";
		itemMap = new HashMap(24);
		init();
		itemMap.clear();
		load(menuRow);
	}

	public String getTitle() {
		return title;
	}

	public void saveValues() {
		savedValues = new ArrayList(items.size());
		for (int i =0; i < items.size(); i++) {
			savedValues.add(((MenuItem2)items.get(i)).intValues[0]);
		}
		
	}

	public void restoreValues() {
		// A snapshot taken at a different row count is ignored, since values are matched by
		// position.
		if ((savedValues == null) || (savedValues.size() != items.size())) {
			return;
		}
		for (int i =0; i < items.size(); i++) {
			((MenuItem2)items.get(i)).intValues[0] = (Integer)savedValues.get(i);
		}
		
	}
	
	public int itemCount() {
		return items.size();
	}
	
	public MenuItem2 getItem(int index) {
		// Out-of-range indexes give null rather than throwing.
		if ((index < 0) || (index >= items.size())) {
			return null;
		}
		return (MenuItem2) items.get(index);
	}
	
	@Override
	public String toString() {
		String result = "";
		for (int i = 0; i < items.size(); i++) {
			MenuItem2 item = (MenuItem2) items.get(i);
			result += "\n" + item.dump();
		}
		return result;
	}
	
	private void init() {
		// Listeners are still null when this is called from a constructor, so it does nothing
		// there.
		notifyListeners();
		savedValues = new ArrayList(0);
		items = new ArrayList(0);
	}

	private void load(Menu2 menuRow) {
		if ((menuRow == null) || (menuRow.getFirstItem() == null)) {
			return;
		}
		int rowCount = menuRow.getFirstItem().countChain();

		// The title is the body of the menu's background command, which is Command.EMPTY when none
		// was set.
		title = menuRow.getBackground().getCmdBody();
		items = new ArrayList(rowCount);
		notifyListeners();
		// Views are cleared before the listeners are dropped, so the old row views are invalidated
		// first.
		listeners = null;
		MenuItem2 item = menuRow.getFirstItem();
		while (item != null) {
			items.add(item);
			item.refresh();
			item = item.next;
		}
	}
	
	public ArrayList<MenuRowSource> getListeners() {
		return listeners;
	}

	public void setListeners(ArrayList listeners) {
		notifyListeners();
		this.listeners = listeners;
	}

	public void reload(Menu2 menuRow) {
		if ((menuRow == null) || (menuRow.getFirstItem() == null)) {
			return;
		}
		int rowCount = menuRow.getFirstItem().countChain();
		// Example: a menu going from 5 rows to 6 loses its listeners; one staying at 5 keeps them
		// and rebinds each one below.
		if (items.size() != rowCount) {
			// item count changed: clear and drop the listeners
			notifyListeners();
			listeners = null;
		} 
		items.clear();

		MenuItem2 item = menuRow.getFirstItem();
		while (item != null) {
			items.add(item);
			item.refresh();
			item = item.next;
		}

		if (listeners == null) {
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {
			MenuRowSource source = (MenuRowSource) listeners.get(i);
			source.bind(this);
		}
	}
	
	public void notifyListeners() {
		if (listeners == null) {
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {
			MenuRowSource source = (MenuRowSource) listeners.get(i);
			source.clearView();
		}
		
	}

	/*
	 * Copies intValues[0] of each item of menuRow into the current items,
	 * only when the item counts match.
	 */
	public void copyValues(Menu2 menuRow) {
		if (menuRow.getFirstItem() == null) return;
		if (menuRow.getFirstItem().countChain() != items.size()) return;
		MenuItem2 updatedItem = menuRow.getFirstItem();
		int i = 0;
		while(updatedItem != null) {
			((MenuItem2)items.get(i)).intValues[0] = updatedItem.intValues[0];
			updatedItem = updatedItem.next;
			i++;
		}
		
	}

	
}
