/*
 * Image load outcome; only IMAGE_VALID shows a bitmap, others show text.
 */
package au.com.ralmefen.pfodAppBase.menu;

public enum ImageState {
	IMAGE_VALID,
	IMAGE_EMPTY,
	IMAGE_LOADING,
	IMAGE_ERROR
}
