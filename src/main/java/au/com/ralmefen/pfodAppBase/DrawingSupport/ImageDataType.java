package au.com.ralmefen.pfodAppBase.DrawingSupport;

/**
 * This identifies whether this image data is for an image to load or dwg capture used for drawing
 * 
 */
public enum ImageDataType {
	
	/**
	 * Set by the matching ImageTypeData constructor.
	 */
	RAW_DATA,   //  v2_loadImage data from a PfodDevice
	DWG_DATA,   //  v2_start_dwg  for drawing
	UPDATE_DATA  // updateDwg as part of a dwg or raw update
}
