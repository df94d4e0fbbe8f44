/*
 * When a touch starts on an active slider row, stores the item's current value in the holder's
 * downValue. It returns false so click and seek handling still run. On inactive rows it consumes
 * the touch instead.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.MotionEvent;
import android.view.View;

class SeekRowTouchListener implements View.OnTouchListener {

    final SeekRowHolder holder;
    private final MenuItem2 item;

    SeekRowTouchListener(SeekRowHolder holder, MenuItem2 item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (item.isDisabled() || item.isHidden()||item.getSubType().isLeadingFlag()) {
            return true; // disabled consume this event
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // remember the value when touched
                holder.downValue = item.getCurrent();

                break;
            default:
                return false;
        }
        return false;
    }

}
