/*
 * Supplies a list view with one row object per screen row, built from a MenuState's items. The row
 * list is stored on the menu itself through setListeners. loadMenu either rebinds a stored list to
 * the menu's latest values or builds one with createRows and stores it. createRows groups runs of
 * navigation items into rows of up to five and gives every other item its own image, text or seek
 * row. The list callbacks then hand view type and view creation to each row object.
 */
package au.com.ralmefen.pfodAppBase;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import au.com.ralmefen.pfodAppBase.menu.ImageRowAdapter;
import au.com.ralmefen.pfodAppBase.menu.MenuItem2;
import au.com.ralmefen.pfodAppBase.menu.MenuRowSource;
import au.com.ralmefen.pfodAppBase.menu.MenuState;
import au.com.ralmefen.pfodAppBase.menu.NavigationAdapter;
import au.com.ralmefen.pfodAppBase.menu.RowSubtype;
import au.com.ralmefen.pfodAppBase.menu.RowType;
import au.com.ralmefen.pfodAppBase.menu.SeekRowBuilder;
import au.com.ralmefen.pfodAppBase.menu.TextRowBuilder;

import java.util.ArrayList;
import java.util.List;

class NewMenuAdapter extends BaseAdapter {

	final V2_NewMenuViewActivity activity;

	MenuState menu;
	ArrayList rows;
	String title = ""; // for title
	
	NewMenuAdapter(V2_NewMenuViewActivity activity, MenuState menutoload) {
		super();
		this.activity = activity;
		title = menutoload.getTitle();
		// Clearing the stored rows makes loadMenu build fresh rows for a new adapter instead of
		// reusing rows from an earlier one.
		menutoload.setListeners(null);
		loadMenu(menutoload);
	}

	void loadMenu(MenuState menutoload) {
		this.menu = menutoload;
		// Stored rows mean this menu was already laid out, so the rows are rebound rather than
		// rebuilt and keep their count and order.
		if (menu.getListeners() != null) {
			rows = menu.getListeners();
			// fill in latest values
			for (int i=0; i<rows.size(); i++) {
				MenuRowSource row = (MenuRowSource) rows.get(i);
				row.bind(menu);
			}
			// but labels and titles and button text can also change if this is an update
			for (int i=0; i< menu.itemCount(); i++) {
				MenuItem2 item = (MenuItem2)menu.getItem(i);
				activity.countIfActive(item);
			}
			return;
		}
		rows = createRows();
		menu.setListeners(rows);
	}

	private ArrayList createRows() {
		// this works out the MenuItems into rows and builds the appropriate rowsets
		if (V2_NewMenuViewActivity.loggingEnabled)
			Log.d(activity.getSimpleClassName(), "recreateRows ");
		List<Integer> navigationRows = new ArrayList<Integer>(5);
		ArrayList listeners = new ArrayList(menu.itemCount());
		int screenRow = 0;
		int itemCount = menu.itemCount();

		for (int i = 0; i < itemCount; i++) {
			MenuItem2 item = (MenuItem2) menu.getItem(i);
			if (V2_NewMenuViewActivity.loggingEnabled)
				Log.d(activity.getSimpleClassName(), "NewMenuAdapter(" + i + ") = " + item.dump());
			RowSubtype subtype = item.getSubType();
			// A non-navigation item ends the current run of navigation items, so that run becomes
			// one NavigationAdapter row placed before this item's row.
			if ((navigationRows.size() > 0) && (subtype != RowSubtype.SUBTYPE_NAVIGATION_ROW)) {
				// create navigation row from prior items
				// close out navigation rows before making this new row
				listeners.add(new NavigationAdapter(LayoutInflater.from(activity), menu, screenRow++, activity, activity, navigationRows
						.toArray(new Integer[0]), V2_NewMenuViewActivity.displayMetrics));
				navigationRows.clear();
			}
			// An item whose subtype has the trailing flag always gets an image row, and the switch
			// below is never reached for it.
			if (subtype.isTrailingFlag()) {
				activity.countIfActive(item);
				listeners.add(new ImageRowAdapter(LayoutInflater.from(activity), menu, screenRow++, activity, activity, i,
						V2_NewMenuViewActivity.displayMetrics));
				continue;
			}
			switch (subtype) {
			case SUBTYPE_NAVIGATION_ROW:
				// A sixth navigation item in a row flushes the first five into a row and starts a
				// new group, so seven in a row give rows of five and two.
				if (navigationRows.size() < 5) { // only support 5 per row
					// add to nav set
					navigationRows.add(i);
				} else {
					// close out prior rows
					listeners.add(new NavigationAdapter(LayoutInflater.from(activity), menu, screenRow++, activity, activity, navigationRows
							.toArray(new Integer[0]), V2_NewMenuViewActivity.displayMetrics));
					navigationRows.clear();
					// start the next nav set with this item
					navigationRows.add(i);
				}
				break;
			case SUBTYPE_BUTTON:
			case SUBTYPE_LABEL:
				// create new row
				activity.countIfActive(item);
				listeners.add(new TextRowBuilder(LayoutInflater.from(activity), menu, screenRow++, activity, activity, i));
				break;
			case SUBTYPE_BUTTON_NUMERIC:
			case SUBTYPE_LABEL_NUMERIC:
				activity.countIfActive(item);
				listeners.add(new SeekRowBuilder(LayoutInflater.from(activity), menu, screenRow++, activity, activity, i,
						V2_NewMenuViewActivity.displayMetrics));
				break;
			case SUBTYPE_BUTTON_TEXT:
			case SUBTYPE_LABEL_TEXT:
				activity.countIfActive(item);
				// An item with a range of 1 or more gets a seek row; one with a smaller range gets
				// a plain text row.
				if (item.getRange() >= 1) {
					listeners.add(new SeekRowBuilder(LayoutInflater.from(activity), menu, screenRow++, activity, activity, i,
							V2_NewMenuViewActivity.displayMetrics));
				} else {
					listeners.add(new TextRowBuilder(LayoutInflater.from(activity), menu, screenRow++, activity, activity, i));
				}
				break;
			default:
				activity.countIfActive(menu.getItem(i));
				listeners.add(new TextRowBuilder(LayoutInflater.from(activity), menu, screenRow++, activity, activity, i));
				break;
			}
		}

		// Navigation items at the end of the menu have no later item to close their group, so the
		// group is flushed here.
		if (navigationRows.size() > 0) {
			// close out last row
			listeners.add(new NavigationAdapter(LayoutInflater.from(activity), menu, screenRow++, activity, activity, navigationRows
					.toArray(new Integer[0]), V2_NewMenuViewActivity.displayMetrics));
			navigationRows.clear();
		}
		return listeners;
	}

	@Override
	public int getViewTypeCount() {
		// This is one fewer than the number of RowType constants, and Android requires each
		// getItemViewType result to be below it.
		return RowType.values().length - 1;
	}

	@Override
	public int getItemViewType(int position) {
		MenuRowSource row = (MenuRowSource) rows.get(position);
		return row.getModeOrdinal();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each row object makes its own view and is given the recycled convertView.
		MenuRowSource row = (MenuRowSource) rows.get(position);
		return row.getView(position, convertView, parent);
	}

}
