/*
 * On a click, sends the slider activity's current value through its sendNumber method.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.View;

class SliderClickListener implements View.OnClickListener {
	final XSliderViewActivity slider;

	SliderClickListener(XSliderViewActivity s) {
		this.slider = s;
	}

	@Override
	public void onClick(View v) {
		slider.sendNumber(slider.current);
	}
}
