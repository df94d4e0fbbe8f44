package au.com.ralmefen.pfodAppBase.DrawingSupport;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionData;
import au.com.ralmefen.pfodAppBase.ActivitySupport.PfodFileWriter;
import au.com.ralmefen.pfodAppBase.TextFilter;
import au.com.ralmefen.pfodAppBase.menu.ImageState;
import au.com.ralmefen.pfodAppBase.menu.SizeValue;

import java.io.File;

public class ImageLoader {
	
	private Bitmap bitmap = null;
	private int originalWidth = 0;
	private int originalHeight = 0;
	/**
	 * If there is no file name, or the file does not exist, the state stays IMAGE_LOADING.
	 */
	private ImageState imageState = ImageState.IMAGE_LOADING;
	private boolean viewNeedsToBeUpdated = false;
	
	public ImageLoader() {
		reset();
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public int getOriginalWidth() {
		return originalWidth;
	}
	
	public int getOriginalHeight() {
		return originalHeight;
	}
	
	public ImageState getImageState() {
		return imageState;
	}
	
	private void reset() {
		bitmap = null;
		originalWidth = 0;
		originalHeight = 0;
		imageState = ImageState.IMAGE_LOADING;
	}

	/**
	 * Loads the image file for imageNameParam and resizes it according to size.
	 * 
	 * RELATIVE sizes scale the image to fit in maxWidth x maxHeight, times the size value if less than 1.0.
	 * CONSTANT sizes scale the image by the density corrected size value, but never larger than fits.
	 * Otherwise the image is only shrunk to fit if it is larger than maxWidth x maxHeight.
	 * The image ratio is preserved.
	 * 
	 * State will be one of: ImageState.IMAGE_LOADING, IMAGE_EMPTY, IMAGE_ERROR, IMAGE_VALID
	 * 
	 * @param imageNameParam
	 * @param size
	 * @param displayMetrics
	 * @param maxWidth
	 * @param maxHeight
	 */
	public void load(String imageNameParam, SizeValue size, DisplayMetrics displayMetrics, int maxWidth, int maxHeight) {
		// Resetting first means a failed load never leaves the previous bitmap or sizes behind.
		reset();
		String fileName = ConnectionData.getImageFileName(imageNameParam);
		if (fileName != null) {
			// need to synchronize access to the file
			synchronized(fileName) {
				File imageFile = PfodFileWriter.cacheFile(fileName);
				if (imageFile.exists()) {
					// file exists
					if (imageFile.length() == 0) {
						imageState = ImageState.IMAGE_EMPTY;
					} else {
						// The state is set to valid before decoding and is changed to IMAGE_ERROR
						// if decodeFile returns null.
						imageState = ImageState.IMAGE_VALID;
						
						bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
						if (bitmap != null) {
							// decode it at size 1:1
							originalWidth = bitmap.getWidth();
							originalHeight = bitmap.getHeight();
							
							// now resize according to size
							switch (size.getUnit()) {
								case RELATIVE: {
									// RELATIVE scales to fit the available space, then applies the
									// size value if it is below 1.0. This can enlarge a small
									// image.
									bitmap = scaleBitmap(bitmap, size.getValue(), maxWidth,maxHeight);
									break;
								}
								case CONSTANT: {
									// pixels are really bigger for larger screens, so need to correct for this
									float densityScale = TextFilter.getDensityScale(displayMetrics, size.getUnit());
									// For example, a density scale of 2 and a size of 1.5 give a
									// pixel scale of 3, still limited by the fit.
									float pixelScale = densityScale * size.getValue();
									bitmap = shrinkBitmap(bitmap, pixelScale, maxWidth, maxHeight);
									break;
								}
								default: {
									// only shrink if too big to fit
									if ((originalHeight <= maxHeight) && (originalWidth <= maxWidth)) {
										break;
									}
									bitmap = scaleBitmap(bitmap, 1.0f, maxWidth, maxHeight);
									break;
								}
							}
						} else {
							// is not a valid bitmap
							imageState = ImageState.IMAGE_ERROR;
						}
					}
				}
			}
		}
		if (imageState == ImageState.IMAGE_VALID) {
			// Only a valid load sets this flag.
			viewNeedsToBeUpdated = true;
		}
	}
	
	public Bitmap scaleBitmap (Bitmap bitmap,
            float scale,int maxWidth, int maxHeight) {
		int width = bitmap.getWidth();

		int height = bitmap.getHeight();

		// first find scale to fit image in available space
		float scaleWidth = (float)maxWidth / (float)width;

		float scaleHeight = (float)maxHeight / (float)height;
		// For example, 400x200 into 200x200 gives a fit of 0.5, and a scale of 0.5 makes it 0.25,
		// so the result is 100x50. A scale of 1.0 or more is ignored, so 100x50 into 200x200
		// becomes 200x100.
		float scaleToFit = Math.min(scaleWidth, scaleHeight);
		// now apply the size scale
		if (scale < 1.0f) {
			// else use max to fit
			scaleToFit = scale * scaleToFit;
		}

		// Sizes are truncated to int. The input bitmap is recycled by DrawingDefaults.scaleBitmap.
		return DrawingDefaults.scaleBitmap(bitmap, Math.max(1, (int) (width * scaleToFit)), Math.max(1, (int) (height * scaleToFit)));
    }
	
	
	public Bitmap shrinkBitmap (Bitmap bitmap,
            float scale,int maxWidth, int maxHeight) {
		int width = bitmap.getWidth();

		int height = bitmap.getHeight();

		// first find scale to fit image in available space
		float scaleWidth = (float)maxWidth / (float)width;

		float scaleHeight = (float)maxHeight / (float)height;
		float scaleToFit = Math.min(scaleWidth, scaleHeight);
		// For example, 100x100 into 500x300 with scale 2 gives min(3, 2) = 2, so the result is
		// 200x200.
		scaleToFit = Math.min(scaleToFit, scale);	// <= scale
		
		return DrawingDefaults.scaleBitmap(bitmap, Math.max(1, (int) (width * scaleToFit)), Math.max(1, (int) (height * scaleToFit)));
    }
	
	@Override
	public String toString() {
		String result = "";
	    result += " viewNeedsToBeUpdated:" + viewNeedsToBeUpdated;
		result += " imageState:" + imageState;
		result += " imageBitMap:" + (bitmap == null? "<null>" : "non-null");
		result += " originalPixelsWidth:" + originalWidth;
		result += " originalPixelsHeight:" + originalHeight;
		
		return result;
	}

}
