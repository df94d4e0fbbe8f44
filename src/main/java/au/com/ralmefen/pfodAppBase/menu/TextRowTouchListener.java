/*
 * Returns false for every touch, so the event carries on and the text view's click listener fires.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.MotionEvent;
import android.view.View;

class TextRowTouchListener implements View.OnTouchListener {

    final TextRowHolder holder;

    TextRowTouchListener(TextRowHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false; //  not consumed, let the click through

    }

}
