/*
 * Returns true for every touch, so an inactive slider row runs no click or press handling.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.MotionEvent;
import android.view.View;

class SeekRowTouchConsumer implements View.OnTouchListener {

    final SeekRowHolder holder;

    SeekRowTouchConsumer(SeekRowHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true; // consume the event
    }

}
