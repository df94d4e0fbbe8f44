/*
 * On any touch of the text field, shows the current value without units so it can be edited, and
 * sets updatingText to pause other text updates.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.MotionEvent;
import android.view.View;

import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.menu.MenuRow;

class SliderTouchListener implements View.OnTouchListener {
	final XSliderViewActivity slider;

	SliderTouchListener (XSliderViewActivity s){
		this.slider = s;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// show the value without units for editing
		slider.updatingText = true;
		RowState rowKey = MenuRow.createRowKey("", "", slider.current, slider.scale, "", slider.addPlusSign, slider.offset);
		slider.inputText.setText(rowKey.getText().toString());
		slider.inputText.setError(null);
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

}
