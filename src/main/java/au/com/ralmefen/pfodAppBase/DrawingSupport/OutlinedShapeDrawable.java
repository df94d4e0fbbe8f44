/*
 * Draws a Shape in two passes: a fill sized to the canvas clip bounds, then an outline drawn
 * through a matrix that shrinks the shape inward by half the stroke width, so the stroke, which
 * straddles the path, stays inside the bounds. The fill is translucent when filled is true and
 * opaque otherwise. Filled shapes swap the given stroke colour for a dashed opaque black or white
 * chosen to contrast with backgroundColour.
 */
package au.com.ralmefen.pfodAppBase.DrawingSupport;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * Generic Outlined shape
 *
 */
public class OutlinedShapeDrawable extends ShapeDrawable {

    private final int padding = 4;//the change in the width

    private final Paint fillpaint, strokepaint;
    private final int strokeWidth;// the stroke width

    public OutlinedShapeDrawable(Shape s, int fillColor, int strokeColor, boolean filled, boolean isLine, int backgroundColour) {
        super(s);
        strokeWidth = filled? 4:4;
        fillpaint = new Paint(this.getPaint());
        fillpaint.setColor(ColorUtils.applyAlpha(fillColor,filled));
        // Copied from the fill paint so it keeps those settings; only style, colour and width
        // change below.
        strokepaint = new Paint(fillpaint);
        strokepaint.setStyle(Paint.Style.STROKE);
        strokepaint.setColor(strokeColor);
        strokepaint.setStrokeWidth(strokeWidth);
        if (filled) {
        	// if filled draw dashed border around edge
        	// for good visibility
        	// use black or white, whichever contrasts with the background
        	strokepaint.setColor(ColorUtils.blackOrWhiteFor(backgroundColour)| 0xFF000000);
        	// Lines dash 15 on, 15 off; other shapes dash 20 on, 30 off.
        	if (isLine) {
        		strokepaint.setPathEffect(new DashPathEffect(new float[]{15,15}, 0));
        	} else {
        		strokepaint.setPathEffect(new DashPathEffect(new float[]{20,30}, 0));
        	}
        }
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        shape.resize(canvas.getClipBounds().right, canvas.getClipBounds().bottom);
        shape.draw(canvas, fillpaint);
        Matrix m = new Matrix();
        // With strokeWidth 4, a 100x50 clip maps onto the rectangle from 2,2 to 98,48.
        m.setRectToRect(new RectF(0, 0, canvas.getClipBounds().right, canvas.getClipBounds().bottom),
                new RectF(strokeWidth/2, strokeWidth/2, canvas.getClipBounds().right-strokeWidth/2, canvas.getClipBounds().bottom-strokeWidth/2),
                Matrix.ScaleToFit.FILL);
        canvas.concat(m);
        shape.draw(canvas, strokepaint);
    }
}
