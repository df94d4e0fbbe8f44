package au.com.ralmefen.pfodAppBase.DrawingSupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The purpose of this class is to prevent collisions between screen updates
 * and user input.
 * While the user is touching the list, refreshes are deferred until the touch is released.
 */
public class V2_ListView extends ListView {
	/**
	 * Volatile so that isTouched sees the latest value from any thread.
	 */
	private volatile boolean touched = false;
	/**
	 * Set by refresh while the list is touched, and cleared when the deferred refresh runs after
	 * release.
	 */
	private boolean dataChangedWhileTouched = false;
	private boolean ignoreMoves = false;
	private OnTouchReleasedListener touchReleasedListener = null;

    public V2_ListView(Context context) {
        super(context);
        init();
    }


    public V2_ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public V2_ListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    

    /**
     * Sets listener to be notified when touch is released
     * @param listener
     */
    public void setOnTouchReleasedListener(OnTouchReleasedListener listener) {
    	this.touchReleasedListener = listener;
    }
    
    /**
     * Set to true to ignore all move events.
     * 
     * @param ignoreAll
     */
    public void setIgnoreMoves(boolean ignoreAll) {
    	this.ignoreMoves = ignoreAll;
    }
    
    /**
     * @return the ignoreMoves
     */
    private boolean getIgnoreMoves() {
    	return ignoreMoves;
    }
    
    public boolean isTouched() {
    	return touched;
    }
    
    /**
     * Pressing only records the state. On release, either the deferred refresh runs or the views
     * are just invalidated, and then the optional listener is called.
     */
    private void setTouched(boolean t) {
        this.touched = t;
        // if not touched and dataChangedWhileTouched then refresh(), which calls invalidateViews
        // otherwise just call invalidateViews() to display touch feed back
        if (!touched) {
        	if (dataChangedWhileTouched) {
        		// this may do the invalidateViews()
        		refresh();
        	} else {
        		invalidateViews();  // so changes in touch state for item selected display
        	}
        	// optional notification that touch has been released after being touched
			if (touchReleasedListener != null) {
				// A failing listener must not break touch dispatch, so anything it throws is
				// swallowed.
				try {
					touchReleasedListener.onTouchReleased();
				} catch (Throwable e) {
					// catch and ignore all errors from the listener
				}			
			}
        }
    }
    
    /**
     * need when touch is finished after selecting list item
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch state changes before super sees the event, so on release the deferred refresh
        // runs before the list handles the up event. ACTION_UP, ACTION_CANCEL and ACTION_OUTSIDE
        // all end the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setTouched(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            setTouched(false);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            setTouched(false);
        } else if (event.getAction() == 4) {
        	// ACTION_OUTSIDE
        	setTouched(false);
        }
        return super.dispatchTouchEvent(event); 
    }
    
    @Override
    protected void detachAllViewsFromParent() {
        super.detachAllViewsFromParent();
    }
    

    private void init() {

    }
    
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false here means the list does not intercept moves, so child views keep
		// receiving them.
		if (getIgnoreMoves() && (event.getAction() == MotionEvent.ACTION_MOVE)) {
			// ignore move events
			return false;
		} else {
			return super.onInterceptTouchEvent(event);
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the move unhandled, so the list does not scroll while moves are
		// ignored.
		if (getIgnoreMoves() && (event.getAction() == MotionEvent.ACTION_MOVE)) {
			// ignore move events
			return false;
		} else {
			return super.onTouchEvent(event);
		}
	}


	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	/**
     * Flag the data as changed so it is refreshed when the touch is released.
     */
    private void markDataChanged() {
    	dataChangedWhileTouched = true;
    }
    
    
    /**
     * Refreshes the {@link V2_ListView} display if it is not currently touched,
     * otherwise defers the refresh until the touch is released.
     */
    public void refresh() {
       	// While touched, nothing is notified or invalidated. The refresh waits for
       	// setTouched(false).
       	if (isTouched()) {
    		markDataChanged();
    	} else {
    		// notify before invalidate
    		dataChangedWhileTouched = false;
    		ListAdapter adapter = getAdapter();
        	// Only BaseAdapter subclasses are notified. Any other adapter only has its views
        	// invalidated.
        	if (adapter instanceof BaseAdapter) {
        		BaseAdapter a = (BaseAdapter)adapter;
        		a.notifyDataSetChanged();
        	}
            invalidateViews();  // so change in touch state for item selected after release
    	}
    }
    
    public boolean isNotTouched() {
    	return !isTouched();
    }
    
}
