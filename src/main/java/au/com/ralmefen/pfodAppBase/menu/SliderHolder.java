/*
 * Holds the views and shared state of one numeric slider row and wires that state to its
 * listeners. The constructor registers a change listener and a touch listener that both keep a
 * reference to this holder. Each event therefore reads position, model and touchAllowed as they
 * stand at that moment, and position stays 0 until setPosition is called.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.SelectableListView;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;

class SliderHolder {

	final SeekBar seekBar;
	final ViewGroup row;
	final TextView text;
	final TextView textLeft;
	final TextView textRight;
	final TextView textLine;
	int position;
	MenuData model;
	final int baseColor;
	final int contrastColor;
	boolean touchAllowed = true;
	int lastValue = Integer.MAX_VALUE;
	final boolean ignored;

	SliderHolder(SeekBar seekBar, int color, TextView text,
	             TextView textLeft, TextView textRight,
	             TextView textLine,
	             ViewGroup row, MenuData model, SelectableListView listener, boolean ignored) {
		this.ignored = ignored;
		this.seekBar = seekBar;
		this.row = row;
		this.text = text;
		this.textLeft = textLeft;
		this.textRight = textRight;
		this.textLine = textLine;
		this.model = model;
		this.baseColor = color;
		// Black or white, chosen against the base colour; the bar shows it while it is being
		// touched or dragged.
		this.contrastColor = ColorUtils.blackOrWhiteFor(baseColor);

		this.seekBar.setOnSeekBarChangeListener(new SliderChangeListener(this, listener));
		this.seekBar.setOnTouchListener(new SliderTouchListener(this, ignored, listener));
	}

	final void setPosition(int position) {
		this.position = position;
	}
}
