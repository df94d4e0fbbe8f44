/*
 * Blocks touches on the seek bar when the row's input is blocked.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.MotionEvent;
import android.view.View;

class SliderTouchListener2 implements View.OnTouchListener {

  final SliderViewHolder holder;
  private final boolean clickable;

  SliderTouchListener2(SliderViewHolder holder, boolean clickable) {
    this.holder = holder;
    this.clickable = clickable;
  }

  @Override
  public boolean onTouch(View v, MotionEvent e) {
    // Returning true consumes the touch, so the bar does not move. Returning false lets SeekBar
    // handle it as usual.
    if (clickable == true) {
      // not enabled
      return true;
    } // else enabled

    return false;
  }
}
