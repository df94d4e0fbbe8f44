package au.com.ralmefen.pfodAppBase;

import android.view.View;

class SliderFocusListener implements View.OnFocusChangeListener {
	final XSliderViewActivity slider;

	SliderFocusListener(XSliderViewActivity s) {
		this.slider = s;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// lost focus return to label
			// as on the field's own update, the label with units is put back and not parsed as input
			slider.onEditTextUpdated(slider.inputText, slider.inputText.getText().toString());
			if (slider.valid) {
				// Progress counts from min. For example, min -10 and current 5 give progress 15.
				slider.seekBar.setProgress(slider.current - slider.min);
			}
		}
	}
}
