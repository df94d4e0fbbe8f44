package au.com.ralmefen.pfodAppBase;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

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
			// as on the field's own update, the label with units is put back and not parsed as input
			slider.onEditTextUpdated(slider.inputText, slider.inputText.getText().toString());
			// The bar moves only when the typed value was accepted.
			if (slider.valid) {
				slider.seekBar.setProgress(slider.current - slider.min);
			}
		}
		// Returning false lets the system also handle the action.
		return false;
	}
}
