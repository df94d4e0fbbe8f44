package au.com.ralmefen.pfodAppBase.DrawingSupport;

import android.graphics.Color;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ByteSource;
import au.com.ralmefen.pfodAppBase.ActivitySupport.Colour;
import au.com.ralmefen.pfodAppBase.TextFilter;

/**
 * Color formatting support 
 *
 */
public class ColorUtils {

	/**
	 * Border colours keep their RGB and get a fixed alpha of 0x4F. Others are forced fully opaque.
	 * For example, 0x00FF0000 becomes 0x4FFF0000 as a border and 0xFFFF0000 otherwise.
	 */
	public static int applyAlpha(int primaryColorInt, boolean isBorder) {
		int result;
		if (isBorder) {
			// translucent
			result = (primaryColorInt & 0xFFFFFF) | 0x4F000000;
		} else {
			// opaque
			result = primaryColorInt | 0xFF000000;
		}
		return result;
	}
	
	/**
	 * For example, "red" gives "<red>". Null gives "" so callers can concatenate the result
	 * without a check.
	 */
	public static String tagFor(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder tag = new StringBuilder("<");
		tag.append(s);
		tag.append(">");
		return tag.toString();
	}
	
	/**
	 * @param c
	 * @return the colour tag for c, or "" if c is null
	 */
    public static String tagFor(Colour c) {
		if (c == null) {
			return "";
		}
    	return tagFor(c.getFormatName());
    }

	public static String bgTagFor(String s) {
    	if (s == null) {
    		return "";
    	}
		// For example, "red" gives "<bg red>".
		StringBuilder tag = new StringBuilder("<bg ");
		tag.append(s);
		tag.append(">");
		return tag.toString();
	}

	/**
	 * @param c
	 * @return the background colour tag for c, or "" if c is null
	 */
    public static String bgTagFor(Colour c) {
    	if (c == null) {
    		return "";
    	}
		return bgTagFor(c.getFormatName());
	}

    /**
     * @param primaryColorInt The color
     * @return black (0) or white (0xFFFFFF), without alpha, for max contrast
     */
    public static int blackOrWhiteFor(int primaryColorInt)
    {
        // perceived brightness
        if((Color.red(primaryColorInt)*299 + Color.green(primaryColorInt)*587 + Color.blue(primaryColorInt)*114) / 1000 >= 128.0)
        {
            // The weights are 299, 587 and 114 per thousand, using integer division. For example,
            // yellow (255,255,0) gives 225930/1000 = 225, which is at least 128, so black is
            // returned.
            return 0;
        }
        else
        {
            return 0xFFFFFF;
        }
    }
    /**
     * @param colour an RGB colour, or a full ARGB value
     * @return the colour made opaque, ready to draw
     */
    public static int displayColor(int colour) {
        return colour | 0xFF000000;
    }

    /**
     * @param primaryColorInt The color
     * @return true if the color is light, false if it's dark
     */
    public static boolean isLightColour(int primaryColorInt)
    {
        // This must stay the same test as in blackOrWhiteFor, so that a light colour is exactly
        // one that gets black text.
        return (Color.red(primaryColorInt)*299 + Color.green(primaryColorInt)*587 + Color.blue(primaryColorInt)*114) / 1000 >= 128.0;
    }

    
    /**
     * Returns a grey whose brightness is white, black or the average of the
     * HSV brightness values of the two colours.
     * @param primaryColorInt
     * @param c2
     * @return
     */
    public static int blendColour(int primaryColorInt, int c2) {
    	final float hsv1[] = new float[3];
    	Color.RGBToHSV(Color.red(primaryColorInt), Color.green(primaryColorInt), Color.blue(primaryColorInt), hsv1);
    	final float hsv2[] = new float[3];
    	Color.RGBToHSV(Color.red(c2), Color.green(c2), Color.blue(c2), hsv2);
    	final float hsv3[] = new float[3];
    	// White has hue 0 and saturation 0, so only the brightness varies and the result is always
    	// a grey.
    	Color.RGBToHSV(255,255,255, hsv3);
    	float min = Math.min(hsv1[2], hsv2[2]);
    	float max = Math.max(hsv1[2], hsv2[2]);
    	// For example, brightnesses 0.2 and 0.6 give newMax 0.75, middle 0.4 and maxCalcCntr 0.2,
    	// so the result is white. Brightnesses 0.9 and 0.8 give newMax 0.45 and min 0.8, so the
    	// result is black.
    	float newMax = Math.min(1.0f, (1.0f - max + 0.35f));
    	float middle = (hsv1[2] + hsv2[2]) / 2.0f;
    	float maxCalcCntr = max - middle;
    	if ((newMax >= maxCalcCntr) && (newMax >= min)) {
    		hsv3[2] = 1.0f;
    	} else if ((min >= maxCalcCntr) && (min >= newMax)) {
    		hsv3[2] = 0.0f;
    	} else {
    		hsv3[2] = middle;
    	}
    	hsv3[2] = Math.min(1.0f, hsv3[2]);
    	int result = Color.HSVToColor(hsv3);
    	return result;
    }


	/**
	 * Takes a String and tries to parse that into a pfod color
	 * @param colorName
	 * @param bwColour is returned if colorName is "bw"
	 * @param default_colour is returned if colorName does not parse to a valid color
	 * @return the pfod Colour that colorName represents
	 */
	public static Colour parseColour(String colorName, Colour bwColour, Colour default_colour) {
		// After trimming, fewer than 6 characters is "bw" or a name, exactly 6 is hex, and
		// anything longer gives default_colour. A null name also gives default_colour.
		Colour result = default_colour;
		if (colorName != null) {
			String colourStr = colorName.trim();
			// test for short will fail of HexStrColorNos
			if (colourStr.length() < 6) {
				if ("bw".equals(colourStr)){
					// set storage color to the bw
					return bwColour;
				} else {
					result = Colour.findByName(colourStr);
					if ((result == null) || (result.getColourNo() == null)) {
						return default_colour;
					} 
				}
			} else if (colourStr.length() == 6) {
				// try to find as colour number
				int colourNo = ColorUtils.parseHex(colourStr);
				if (colourNo == -1) {
					return default_colour;
				}
				// A hex value that matches no standard colour becomes a new Colour named by its
				// own hex string.
				Colour colourInt = Colour.findByNumber(colourNo);
				if (colourInt == null) {
					// is not standard colour
					String colourHexStr = ColorUtils.toHex(colourNo);
					result = new Colour((int)colourNo, colourHexStr, colourHexStr);
				} else {
					result = colourInt;
				}
			} else {
				return default_colour;
			}
		}
		return result;
	}	
	public static int parseHexRange(int start, int end, ByteSource byteArray) {
		// end is inclusive. For example, start 2 and end 7 reads 6 bytes.
		return parseHex(new String(byteArray.getChars(), start, end - start + 1));
	}
	
	/**
	 * Returns -1 if the trimmed string is not exactly 6 hex digits. Both upper and lower case are
	 * accepted. A valid result is between 0 and 0xFFFFFF, so it never equals -1. For example,
	 * "FF8000" gives 0xFF8000.
	 */
	public static int parseHex(String hexStrIn) {
		String hexStr = hexStrIn.trim();
		if (hexStr.length() != 6) {
			return -1;
		}
		int ret = 0;
		for (int i = 0; i < hexStr.length(); i++) {
			int c = (byte)hexStr.charAt(i);
			if (('0' <= c) && (c <= '9')) {
				c -= '0';
			} else if (('a' <= c) && (c <= 'f')) {
				c -= 'a';
				c += 10;
			} else if (('A' <= c) && (c <= 'F')) {
				c -= 'A';
				c += 10;
			} else {
				// not a hex String
				return -1;
			}
			ret = (ret <<4) + c;
		}
		return ret;
	}
	
	/**
	 * @param primaryColorInt
	 * @return the RGB value as a 6 character hex String
	 */
	public static String toHex(int primaryColorInt) {
	    // Alpha is dropped. For example, 0x80FF8000 gives "FF8000".
	    int redIntValue = (Color.red(primaryColorInt));
	    int greenIntValue = (Color.green(primaryColorInt));
	    int blueIntValue = (Color.blue(primaryColorInt));
	
	    String redHexValue = TextFilter.byteToHex(redIntValue);
	    String greenHexValue = TextFilter.byteToHex(greenIntValue);
	    String blueHexValue = TextFilter.byteToHex(blueIntValue);
	
	    StringBuilder colourHex = new StringBuilder(redHexValue);
	    colourHex.append(greenHexValue);
	    colourHex.append(blueHexValue);
	    return colourHex.toString();
	}
}
