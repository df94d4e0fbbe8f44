/*
 * Decides, touch by touch, whether a text slider's seek bar may handle the gesture. Returning true
 * consumes the event before the bar sees it, and false lets the bar act on it.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.MotionEvent;
import android.view.View;

import au.com.ralmefen.pfodAppBase.SelectableListView;

class SliderTextTouchListener implements View.OnTouchListener {

	final SliderTextHolder holder;
	private final boolean ignored;
	private final SelectableListView listener;

	SliderTextTouchListener(SliderTextHolder sliderHolder, boolean ignored, SelectableListView listener) {
		this.holder = sliderHolder;
		this.ignored = ignored;
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (ignored) {
			return true; // if ignored, always allow
		}
		int action = event.getAction();
		// This is the time since the finger went down. A move at 60 ms is still consumed, while
		// one at 150 ms makes the row editable and hands the rest of the gesture to the bar.
		long clickTime = event.getEventTime() - event.getDownTime();
		if (clickTime > 100) {
			// held for more than 100 ms
			listener.setEditable(true);
			holder.touchAllowed = false;
			holder.seekBar.setBackgroundColor(holder.contrastColor | 0xFF000000);
		}
		return holder.touchAllowed;
	}
}
