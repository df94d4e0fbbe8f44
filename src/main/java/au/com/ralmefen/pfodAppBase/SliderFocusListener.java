package au.com.ralmefen.pfodAppBase;

import android.view.View;

import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.menu.MenuRow;

class SliderFocusListener implements View.OnFocusChangeListener {
	final XSliderViewActivity slider;

	SliderFocusListener(XSliderViewActivity s) {
		this.slider = s;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// lost focus return to label
			RowState rowKey = MenuRow.createRowKey("", slider.unit, slider.current, slider.scale, "", slider.addPlusSign, slider.offset);
			slider.updatingText = true; // the label with units is not parsed as input
			slider.inputText.setText(rowKey.getText().toString());
			slider.updatingText = false;
			if (slider.valid) {
				// Progress counts from min. For example, min -10 and current 5 give progress 15.
				slider.seekBar.setProgress(slider.current - slider.min);
			}
		}
	}
}
