/*
 * Applies seek bar movement on a text-labelled slider row to the menu model, through the
 * SliderTextHolder it shares with SliderTextTouchListener. While the user drags, each change snaps
 * to a whole step, stores min plus the step in current, redraws the row text and calls
 * deselectItem once per distinct value. On release it snaps again, commits the value through
 * selectItem, clears the selection when that call returns true, and restores the base colour.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.widget.SeekBar;

import au.com.ralmefen.pfodAppBase.SelectableListView;
import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanner;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StateConstants;

class SliderTextChangeListener implements SeekBar.OnSeekBarChangeListener {

	final SliderTextHolder holder;
	private final SelectableListView listener;

	SliderTextChangeListener(SliderTextHolder sliderHolder, SelectableListView listener) {
		this.holder = sliderHolder;
		this.listener = listener;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		holder.touchAllowed = true;
		int progress = seekBar.getProgress();
		// At two bar units per step, progress 3 gives val 2, so the bar moves to 4 and the stored
		// offset is 2.
		if (holder.model.types[holder.position] == RowType.SLIDER_TEXT_ROW.ordinal()) {
			// snap the seek bar to whole steps
			int val = (progress + 1) / 2;
			seekBar.setProgress(val * 2);
			progress = val;
		}
		holder.model.current[holder.position] = holder.model.min[holder.position] + progress;
		if (listener.selectItem(holder.position, holder.model.current[holder.position])) {
			listener.clearSelection();
		}
		// The sentinel is reset so that the first value of the next drag is always treated as new.
		holder.lastValue = Integer.MAX_VALUE;

		holder.seekBar.setBackgroundColor(holder.baseColor | 0xFF000000);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		holder.seekBar.setBackgroundColor(holder.contrastColor | 0xFF000000);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			holder.seekBar.setBackgroundColor(holder.contrastColor | 0xFF000000);
			listener.setEditable(true);
			if (holder.model.types[holder.position] == RowType.SLIDER_TEXT_ROW.ordinal()) {
				// snap the seek bar to whole steps
				int val = (progress + 1) / 2;
				seekBar.setProgress(val * 2);
				progress = val;
			}
			int value = holder.model.min[holder.position] + progress;
			holder.model.current[holder.position] = value;

			RowState rowState = MenuRow.buildRowText(holder.model, holder.position, value);
			holder.text.setTextColor(StateConstants.primaryState.getColourNo() | 0xFF000000);
			holder.text.setText(MarkupSpanner.applyBlackWhiteColor(rowState.getText(), holder.baseColor));
			if (value != holder.lastValue) {
				listener.deselectItem(holder.position, value);
				holder.lastValue = value;
			}
		}
	}
}
