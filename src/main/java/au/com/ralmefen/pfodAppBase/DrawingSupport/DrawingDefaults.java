package au.com.ralmefen.pfodAppBase.DrawingSupport;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * Collection of various constants used in drawing pfod menus.
 *
 */
public class DrawingDefaults {

	static final RoundRectShape roundedCornerShape = new RoundRectShape(new float[] { 25, 25, 25, 25, 25, 25, 25,25 }, null, null);
	static int strokeColor = Color.BLACK;
	static int fillColor = Color.WHITE;
	/**
	 * One shared instance, unfilled, so it has an opaque white fill and a solid black outline.
	 */
	public static final ShapeDrawable defaultBorderDrawable = new OutlinedShapeDrawable(roundedCornerShape, fillColor, strokeColor, false, false, fillColor);  

	/**
	 * Resize the bitmap, try to recover from out of memory errors.
	 * The original bitmap is recycled.
	 * @param bitmap
	 * @param targetWidth
	 * @param targetHeight
	 * @return the resized bitmap
	 */
    public static Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
    	// The input bitmap is recycled unless it is the one returned (same size), so callers must
    	// not use it afterwards. If all attempts fail, an OutOfMemoryError is thrown.
    	Bitmap resizedBitmap = null;
		// Each failed attempt is followed by a gc request and a 10 ms pause before retrying.
		int tries = 5; // try up to 5 times to scale this
		while ((resizedBitmap == null) && (tries > 0)) {
			tries--;
			try {
			resizedBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
			} catch (OutOfMemoryError e) {
				// try this
				System.gc();
				try {
					// sleep a few ms to allow for garbage collection
					Thread.sleep(10);
				} catch (Throwable t) {
				}
				continue;
			}
		}
		// free original bitmap, unless createScaledBitmap returned it unchanged
		if (resizedBitmap != bitmap) {
			bitmap.recycle();
		}
    	if (resizedBitmap == null) {
    		throw new OutOfMemoryError();  
    	}
    	return resizedBitmap;
    }
    
    
}
