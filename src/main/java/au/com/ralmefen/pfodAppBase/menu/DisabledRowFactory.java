/*
 * Produces a list row that uses the disabled-row layout and is marked as not enabled. getView
 * inflates that layout and tags it with an empty RowHolder when there is no view to reuse, and
 * otherwise takes the view it is given. getViewType reports the disabled-row type so the list
 * keeps these rows apart from other kinds.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.ralmefen.pfodAppBase.LayoutIds;
import au.com.ralmefen.pfodAppBase.PfodBaseActivity;
import au.com.ralmefen.pfodAppBase.SelectableListView;

public class DisabledRowFactory extends ViewDisabler implements MenuRowAdapter {
	private final MenuData model;
    private final LayoutInflater inflater;
	private final int position;

	public DisabledRowFactory(LayoutInflater inflater, MenuData model, int position, SelectableListView listener, PfodBaseActivity activityHost) {
		super(listener, activityHost);
		this.model = model;
		this.inflater = inflater;
		this.position = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;

		if (convertView == null) {
			ViewGroup rowForItem = (ViewGroup) inflater.inflate(LayoutIds.disabled_row, null);
			row = rowForItem;
			RowHolder holder = new RowHolder(null, null);
			rowForItem.setTag(holder);
		} else {
			row = convertView;
			RowHolder holder = (RowHolder) row.getTag();
		}

		// This runs for new and reused views alike, so a recycled view that was enabled before
		// still comes back disabled.
		row.setEnabled(false);
		return row;
	}

	@Override
	public int getViewType() {
		return RowType.DISABLED_ROW.ordinal();
	}
}
