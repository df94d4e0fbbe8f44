/*
 * Returns true for every touch, so an inactive text row ignores taps and presses entirely.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.MotionEvent;
import android.view.View;

class TextRowTouchConsumer implements View.OnTouchListener {

    final TextRowHolder holder;

    TextRowTouchConsumer(TextRowHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true; //  consume
    }

}
