/*
 * Keeps the slider activity's current value, its text field and a bundle entry in step with the
 * seek bar. Progress counts from zero, so current is always min plus progress. updatingText is set
 * while the user drags and is cleared on release, after the final value is written.
 */
package au.com.ralmefen.pfodAppBase;

import android.widget.SeekBar;

import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.menu.MenuRow;

class SliderSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final XSliderViewActivity slider;

	SliderSeekBarListener (XSliderViewActivity s){
		this.slider = s;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// For example, a min of -10 and a progress of 25 give a current of 15.
		slider.current = seekBar.getProgress() + slider.min;
		// The text shows the value with its unit, scale, offset and optional plus sign. The error
		// is cleared because every bar position is a valid value.
		RowState rowKey = MenuRow.createRowKey("", slider.unit, slider.current, slider.scale, "", slider.addPlusSign, slider.offset);
		slider.inputText.setText(rowKey.getText().toString());
		slider.inputText.setError(null);
		slider.valid = true;
		slider.updatingText = false;
		// Stores current in the connection's bundle under a fixed key.
		slider.deviceConnection.getBundle().putInt("au.com.ralmefen.pfodAppBase.numericInputCurrent", slider.current);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		slider.updatingText = true; // pause updating text
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags change the value here. Progress set from code, as the text listeners do
		// with setProgress, is ignored.
		if (fromUser) {
			slider.current = slider.min + progress;
			RowState rowKey = MenuRow.createRowKey("", slider.unit, slider.current, slider.scale, "", slider.addPlusSign, slider.offset);
			slider.inputText.setText(rowKey.getText().toString());
			slider.inputText.setError(null);
			slider.valid = true;
			slider.deviceConnection.getBundle().putInt("au.com.ralmefen.pfodAppBase.numericInputCurrent", slider.current);
		}
	}
}
