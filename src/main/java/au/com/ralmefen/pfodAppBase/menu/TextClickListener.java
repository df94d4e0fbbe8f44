/*
 * Handles taps on a text row's label. It only clears the list selection, and only when this row's
 * position is the selected one.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.View;

import au.com.ralmefen.pfodAppBase.SelectableListView;

class TextClickListener implements View.OnClickListener {

	final TextHolder holder;
	private final SelectableListView listener;

	TextClickListener(TextHolder textHolder, SelectableListView listener) {
		this.holder = textHolder;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// clear the selection if this row is selected
		if (listener.isItemSelected(holder.position)) {
			listener.clearSelection();
		}
	}
}
