package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar that keeps the base view enabled and filters touches itself, so the base enabled state
 * is not used to block input.
 */
public class V2_SeekBar extends SeekBar {

    // when set to true all touches on this V2_SeekBar are ignored
    private boolean locked = false;
    // store the enabled state
    private boolean enabled = true;

    public V2_SeekBar(Context context) {
        super(context);
    }

    public V2_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public V2_SeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * One way only: nothing here unlocks it.
     */
    public void lock() {
        locked = true;
    }

    @Override
    public void setEnabled(boolean e) {
        // only the requested state is stored, the base class is kept enabled
        // and touches are filtered in onTouchEvent and dispatchTouchEvent
        enabled = e;
        // Once locked, the base enabled state is no longer changed.
        if (!locked) {
            super.setEnabled(true);
        }
    }


    /**
     * Touches are swallowed while disabled or locked; returning true marks them consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // this is called when the seek bar is touched
        if (enabled && !locked) {
            return super.onTouchEvent(motionEvent);
        } else { // disabled
            // ignore
            return true;
        }
    }

    /**
     * Same filter at dispatch, so no touch reaches the base handling or listeners.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (enabled && !locked) {
            return super.dispatchTouchEvent(e);
        } else { // disabled
            // ignore
            return true;
        }
    }
}
