package au.com.ralmefen.pfodAppBase.DrawingSupport;

import android.graphics.Bitmap;

import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;
import au.com.ralmefen.pfodAppBase.ActivitySupport.Colour;
import au.com.ralmefen.pfodAppBase.ActivitySupport.Command;
import au.com.ralmefen.pfodAppBase.comms.ImageUpdateItem;
import au.com.ralmefen.pfodAppBase.menu.Menu2;
import au.com.ralmefen.pfodAppBase.menu.MenuItem2;

/**
 * Data for an image load or image cmd.
 * 
 * This handles three types of images:
 * 1. v2_loadImage raw data
 * 2. v2_start_dwg
 * 3. v2_updateDwg
 * 
 *
 */
public class ImageTypeData {
	
	private final ImageDataType type;
	/**
	 * Starts empty for RAW_DATA until setImageData is called. The other constructors set it to
	 * null.
	 */
	private byte[] imageBytes = new byte[0];
	private int imageDataLength = 0;
	private final String versionNo;
	
    private final Command queuedCmd;
	/**
	 * literal command if a custom menu item else parsed name of the queued cmd
	 */
	private final String trimmedCmd;  
	private final Colour defaultColour;
	// rows 0->1024 
	private Integer rows;
	// cols 0->1024
	private Integer cols;
	/**
	 * True only when firstOrNext is exactly "m".
	 */
	private final boolean moreDataToCome;
	
	/**
	 * A singly linked list of updates. The tail is kept so that appending does not walk the list.
	 */
	private ImageUpdateItem updateHead = null;
	private ImageUpdateItem updateTail = null;
    private Bitmap bitmap = null;
    
    /**
     * Computed from the update list on the first getCachedRows or getCachedCols call. Items added
     * after that do not change them.
     */
    private Integer cachedCols = null;
    private Integer cachedRows = null;

	/**
	 * To create an ImageData object for a v2_loadImage response
	 * @param parseState
	 * @param versionNo
	 * @param firstOrNext
	 * @param queuedCmd
	 *  the command which initiated loading this data
	 * @param baseMenu
	 */
	public ImageTypeData(int parseState, String versionNo, String firstOrNext, Command queuedCmd, Menu2 baseMenu) {
    	this.type = ImageDataType.RAW_DATA;
    	this.versionNo = versionNo;
    	this.queuedCmd = queuedCmd;
    	// resolveTrimmedCmd reads the queuedCmd field, so the field must be assigned before this
    	// call. The same applies in every constructor.
    	this.trimmedCmd = resolveTrimmedCmd(queuedCmd, baseMenu); 
    	// not used for raw data
    	this.defaultColour = null;
    	// not used for raw data
		this.rows = null;
		this.cols = null;
		
		this.updateHead = null;
		this.updateTail = null;
		this.moreDataToCome = parseMoreData(firstOrNext);
	}
	
	
	
	/**
	 * To create an ImageData object for a v2_start_dwg response
	 * @param cols
	 * @param rows
	 * @param versionNo
	 * @param colourStr
	 * @param firstOrNext
	 * @param queuedCmd  
	 * @param baseMenu
	 */
	public ImageTypeData(Integer cols,  Integer rows, String versionNo,  // only send with v2_start_dwg
			String colourStr, String firstOrNext, Command queuedCmd, Menu2 baseMenu) {
		this.type = ImageDataType.DWG_DATA;
    	this.versionNo = versionNo;
		this.queuedCmd = queuedCmd;
    	this.trimmedCmd = resolveTrimmedCmd(queuedCmd, baseMenu); 
		this.imageBytes = null;
		this.imageDataLength = 0;
    	// Clamped to the range 0 to 1024. For example, 2000 becomes 1024 and -5 becomes 0. Null
    	// stays null.
    	if (rows != null) {
    		// rows 0->1024
    		this.rows = Math.max(0, Math.min(rows.intValue(),1024));
    	} else {
    		this.rows = rows;
    	}
    	if (cols != null) {
    		// cols 0->1024
    	    this.cols = Math.max(0, Math.min(cols.intValue(),1024));
    	} else {
    		this.cols = cols;
    	}
    	// "bw" maps to black. A null or unknown name leaves defaultColour null, and
    	// getDefaultColour reports that as black.
    	this.defaultColour = ColorUtils.parseColour(colourStr, Colour.black, null);
		this.updateHead = null;
		this.updateTail = null;
		this.moreDataToCome = parseMoreData(firstOrNext);
	}
	
	/**
	 * For v2_updateDwg
	 * @param colourStr
	 * @param firstOrNext
	 * @param queuedCmd
	 * @param baseMenu
	 */
	public ImageTypeData(String colourStr, String firstOrNext, 
			Command queuedCmd, Menu2 baseMenu) {
		this.type = ImageDataType.UPDATE_DATA;
		this.queuedCmd = queuedCmd;
    	this.trimmedCmd = resolveTrimmedCmd(queuedCmd, baseMenu); 
    	this.versionNo = queuedCmd != null? queuedCmd.getPrefix():"";
		this.imageBytes = null;
		this.imageDataLength = 0;
		this.rows = null;
		this.cols = null;
		this.defaultColour  = ColorUtils.parseColour(colourStr, Colour.black, null);
		this.updateHead = null;
		this.updateTail = null;
		this.moreDataToCome = parseMoreData(firstOrNext);
	}


	/**
	 * Uses the queuedCmd field; the first parameter is not read.
	 * @return the literal command of a custom menu item, else the parsed name of the queued cmd
	 */
	private String resolveTrimmedCmd(Command queuedCmd2, Menu2 baseMenu) {
		// queuedCmd must not be null here.
		String result = queuedCmd.getParsedName();
		// check if this is for a load image
		if (!CmdType.isLoadImageCmd(queuedCmd.getType()) && (baseMenu != null)) {
	    	String cmd = queuedCmd.getParsedName();
	    	MenuItem2 im = MenuItem2.findByCommand(baseMenu.getFirstItem(), cmd);
	    	if ((im != null)  && im.getSubType().isTrailingFlag()) {
		    	String literalCmd = im.getLoadCmd();
		    	if (literalCmd != null) {
		    	// is a Custom menu, return the literal command that was sent
		    	return literalCmd;
	    		}
	    	}
		}
		// either a v2_loadImage
		// or not a Custom menu item with a literal command
		return result;
	}
	
	public void setImageData(byte[] bytes, int dataLength2) {
		this.imageBytes = bytes;
		this.imageDataLength = dataLength2;
	}

	/**
	 * @param firstOrNext
	 * @return true if more image data will be coming for this command
	 */
	private boolean parseMoreData(String firstOrNext) {
		// Null or blank means no more data. Otherwise only the untrimmed string "m" means more, so
		// " m" gives false.
		return (firstOrNext == null)
				|| (firstOrNext.trim().length() == 0)
				? false
						: "m".equals(firstOrNext);
		
	}
	

	/**
	 * 
	 * @return true if original command was a load image command
	 */
	public boolean isImageLoad() {
		return CmdType.isLoadImageCmd(queuedCmd.getType());
	}


	public boolean isMoreDataToCome() {
		return moreDataToCome;
	}

	
	public void setBitmap(Bitmap b) {
		this.bitmap = b;
		// Rows and cols follow the bitmap size and replace the clamped values. A null bitmap
		// clears both.
		if (this.bitmap != null) {
			// may have been scaled
			// set the rows and cols to the bitmap size
			this.rows = bitmap.getHeight();
			this.cols = bitmap.getWidth();
		} else {
			this.rows = null;
			this.cols = null;
		}
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}


	/**
	 * @return rows, may be null
	 */
	public Integer getRows() {
		return rows;
	}

	/**
	 * @return cols, may be null
	 */
	public Integer getCols() {
		return cols;
	}

	/**
	 * @return black if colour not set or is invalid colour name
	 */
	public Colour getDefaultColour() {
		return defaultColour == null? Colour.black: defaultColour;
	}

	/**
	 * Appends a non-empty update item to the linked list of updates
	 * @param u
	 */
	public void addUpdateItem(ImageUpdateItem u) {
		// Empty items are dropped. The value returned by setNext becomes the new tail.
		if (!u.isEmpty()) {
			if (updateHead == null) {
				updateHead = u;
				updateTail = u;
			} else {
				updateTail = updateTail.setNext(u);
			}
		}
	}

	
	/**
	 * @return head of linked list of update Items or null if none
	 */
	public ImageUpdateItem getUpdateHead() {
		return updateHead;
	}

	
	public ImageDataType getType() {
		return type;
	}


	/**
	 * for custom menu items this is the literal command of the menu item
	 * @return
	 */
	public String getTrimmedCmd() {
		return trimmedCmd;
	}
	

	/**
	 * Use 0 if no serial received
	 * @return serial number following '`' in the outgoing command body, or 0
	 */
	public long getCmdSerial() {
		// The serial is the text after a backquote. For example, "abc`42" gives 42. A backquote at
		// index 0, no backquote, or text that does not parse gives 0.
		String cmd = queuedCmd.getCmdBody();
		long serialNo = 0L; // no serial
		int serialIdx = cmd.indexOf('`');
		if (serialIdx > 0) {
			String serialNoStr = cmd.substring(serialIdx+1);
			try {
				serialNo = Long.parseLong(serialNoStr);
			} catch (Throwable t) {
				serialNo = 0;  // couldn't parse
			}
		}
		return serialNo;
	}
	
	
	public boolean isFirstBytes() {
		return queuedCmd.getType() == CmdType.LOAD_IMAGE_INITIAL;
	}
	
	/**
	 * @return Used for rawLoadImage messages, the number of bytes in the byte array imageData.
	 */

	public int getImageDataLength(){
		return imageDataLength;
	}


	public String getVersionNo() {
		return versionNo;
	}
	
	/**
	 * Used for rawLoadImage messages,
	 * @return the byte array with the binary image data
	 */
	public byte[] getImageBytes() {
		return imageBytes;
	}


	/**
	 * @return the number of bytes in the image data
	 */
	public int getDataLength() {
		return imageDataLength;
	}


	public int getCachedRows() {
		if (cachedRows == null) {
			computeCachedExtent();
		}
		// Never null here, because computeCachedExtent has just set it.
		return cachedRows;
	}


	/**
	 * The extent is the furthest right or bottom edge of any update, capped at 1024. For example,
	 * col 1000 plus 100 cols gives 1100, capped to 1024. An empty list gives 0.
	 */
	private void computeCachedExtent() {
		int maxRows = 0;
		int maxCols = 0;
		ImageUpdateItem u = updateHead;
		while (u != null) {
			maxCols = Math.max(maxCols, u.getCol() + u.getCols());
			maxRows = Math.max(maxRows, u.getRow() + u.getRows());
			u = u.getNext();
		}
		cachedCols = Math.min(maxCols, 1024);
		cachedRows = Math.min(maxRows, 1024);
	}


	public int getCachedCols() {
		if (cachedCols == null) {
			computeCachedExtent();
		}
		return cachedCols;
	}

	@Override
	public String toString() {
		String result = "";
		result += " v2_ImageTypeData:" + type;
		result += " firstBytes:" + isFirstBytes();
		result += " moreDataToCome:" + moreDataToCome;
		if (type == ImageDataType.RAW_DATA) {
			result += " imageDataBytesLen:" + imageDataLength;
			result += " versionNo:" + (versionNo == null? "<null>":versionNo);
		    result += " imageDateBytesLen:" + imageDataLength;
		    result +="\n";
		}  else if (type == ImageDataType.DWG_DATA) {
			result += " Trimmed Image cmd:" + getTrimmedCmd();
			result += " cmd VersionNo:'" + getVersionNo() + "'";
			result += " full_queuedCmd:" + queuedCmd;
			result += " rows:" + rows;
			result += " cols:" + cols;
			result +="\n";
		} else if (type == ImageDataType.UPDATE_DATA) {
			result += " Trimmed Image cmd:" + getTrimmedCmd();
			result += " full_queuedCmd:" + queuedCmd;
			result += " versionNo:" + (versionNo == null? "<null>":versionNo);
		}
		result += " defaultColour:" + (defaultColour == null? "<null>":defaultColour);
		result +="\n";
		ImageUpdateItem u = updateHead;
		while (u != null) {
			result += "   UpdateItem:" + u;
			result +="\n";
			u = u.getNext();
		}
		return result;
	}


	
}
