package au.com.ralmefen.pfodAppBase.DrawingSupport;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose onDraw is synchronized on a lock object,
 * so that updates to the image can be synchronized with drawing.
 */
public class V2_ImageView extends ImageView {

    /**
     * Shared through getLock. Code that changes the image should hold this lock so that onDraw
     * never draws a half-applied update.
     */
    private final Object lock = new Object();
    
    public V2_ImageView(Context context) {
        super(context);
        super.setDrawingCacheEnabled(false);
    }

    public V2_ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setDrawingCacheEnabled(false);
    }

    public V2_ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setDrawingCacheEnabled(false);
    }

    public Object getLock() {
        return lock;
    }
    
    /**
     * Overridden to synchronize drawing with updates that hold the lock
     */
     @Override
     protected void onDraw(Canvas canvas) {
         // Drawing holds the lock for the whole draw, so drawing and any update made under the
         // same lock never overlap.
         synchronized (lock) {
             super.onDraw(canvas);
         }
     }
	
}
