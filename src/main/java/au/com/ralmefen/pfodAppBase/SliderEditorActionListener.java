package au.com.ralmefen.pfodAppBase;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.menu.MenuRow;

class SliderEditorActionListener implements TextView.OnEditorActionListener {
	final XSliderViewActivity slider;

	SliderEditorActionListener(XSliderViewActivity s) {
		this.slider = s;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			String nums = slider.inputText.getText().toString().trim(); // remove white space at ends
			// Clearing updatingText lets updates resume. The field is then redisplayed with units.
			slider.updatingText = false;
			slider.applyInputText(nums);
			RowState rowKey = MenuRow.createRowKey("", slider.unit, slider.current, slider.scale, "", slider.addPlusSign, slider.offset);
			slider.updatingText = true; // the label with units is not parsed as input
			slider.inputText.setText(rowKey.getText().toString());
			slider.updatingText = false;
			// The bar moves only when the typed value was accepted.
			if (slider.valid) {
				slider.seekBar.setProgress(slider.current - slider.min);
			}
		}
		// Returning false lets the system also handle the action.
		return false;
	}
}
