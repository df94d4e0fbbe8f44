/*
 * Groups the row, text and line views of one text menu row with its list position. The click
 * listener reads that position through this holder when a tap arrives, and setPosition updates it.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.ViewGroup;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.SelectableListView;

class TextHolder {
	final ViewGroup row;
	final TextView text;
	final TextView textLine;
	int position;

	TextHolder(TextView text, TextView textLine, ViewGroup row, SelectableListView listener) {
		this.row = row;
		this.text = text;
		this.textLine = textLine;
		// tapping the text clears a selection on this row
		this.text.setOnClickListener(new TextClickListener(this, listener));

	}

	final void setPosition(int position) {
		this.position = position;
	}
}
