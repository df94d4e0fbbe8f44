package au.com.ralmefen.pfodAppBase.DrawingSupport;

/**
 * Allows listeners to be notified when a {@link V2_ListView} is no longer touched
 *
 */
public interface OnTouchReleasedListener {
	
	/**
	 * Callback when touch is released after being touched.
	 * Any errors thrown by this callback are ignored.
	 */
	void onTouchReleased();

}
