/*
 * Swallows every touch on a row that must not react, returning true so no other handling sees the
 * event.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
    final ImageRowHolder row;

    ConsumeTouchListener(final ImageRowHolder row) {
        this.row = row;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true; // consume this
    }

}
