/*
 * Reloads the image in one image row and redraws that row's view when run. The holder and loader
 * are read from the row adapter at run time, not when the task is built.
 */
package au.com.ralmefen.pfodAppBase;

import au.com.ralmefen.pfodAppBase.DrawingSupport.ImageLoader;
import au.com.ralmefen.pfodAppBase.menu.ImageRowAdapter;
import au.com.ralmefen.pfodAppBase.menu.ImageRowHolder;

class DrawingRefreshTask implements Runnable {
	DrawingRefreshTask(V2_NewMenuViewActivity activity, ImageRowAdapter rowItem) {
		this.activity = activity;
		this.rowItem = rowItem;
	}

	private final ImageRowAdapter rowItem;

	final V2_NewMenuViewActivity activity;

	public void run() {
		ImageRowHolder rowHolder = rowItem.getRowHolder();
		ImageLoader imageloader = rowItem.getImageLoader();
		// If either the holder or the loader is null, the image load is skipped, but the row view
		// below is still invalidated.
		if (rowHolder != null && imageloader != null) {
			rowHolder.loadImage(imageloader);
		}
		rowItem.getRowView().invalidate();
	}
}
