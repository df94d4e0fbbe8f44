/*
 * Holds one row of a designed menu: its text with style markup, its link to a board pin or
 * sub-screen, and its slider settings. Style state lives in a DesignerState, and every TextStyle
 * getter and setter delegates to it. setValue parses leading markup into that state and keeps the
 * plain text in text2; getValue and buildCommand later rebuild markup plus text from it. configure
 * fills the row from stored fields and then fixes its range by row type. loadScreen and loadPin
 * fill in the pin, row ids and item type from database cursors whose device id and command must
 * match this item's getText.
 */
package au.com.ralmefen.pfodDesigner;

import android.database.Cursor;
import android.util.Log;

import au.com.ralmefen.pfodAppBase.ActivitySupport.RenderCache;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StateConstants;
import au.com.ralmefen.pfodAppBase.TextFilter;
import au.com.ralmefen.pfodAppBase.menu.MenuRow;
import au.com.ralmefen.pfodAppBase.menu.RowType;
import au.com.ralmefen.pfodDesigner.board.BoardPin;
import au.com.ralmefen.pfodDesigner.board.MenuItemType;
import au.com.ralmefen.pfodDesigner.board.PinMode;
import au.com.ralmefen.pfodDesigner.board.PulseType;

import java.util.StringTokenizer;

public class MenuItem2 extends MenuRow implements TextStyle {
	
  protected String logTag = "DesignerMenuItem";
  
  private final  String emptyText = "<empty text>";
  /**
   * Text with style markup removed. getText2 and setDisplayText replace a blank value with
   * emptyText, so it is not left blank once either has run.
   */
  private String text2 = emptyText;
  private final DesignerState attributes;
  private BoardPin pin = null;
  /**
   * Pin row id, -1 until loadPin reads one.
   */
  private long rowId = -1;
  /**
   * Screen row id, -1 until loadScreen links a screen; it is set back to -1 when the screen
   * message is too short.
   */
  private long screenRowId = -1;
  private MenuItemType itemType = MenuItemType.MENU_ITEM_BUTTON;
  private int indent = 0;
  /**
   * Supplies the background colour code for getBgTaggedText. It must be set through setColorSource
   * before that method or buildCommand runs, or the call throws NullPointerException.
   */
  private PfodMenu colorSource;
  
  private PulseType pulseType = PulseType.NONE;
  public PulseType getPulseType() {
    return pulseType;
  }
  public void setPulseType(PulseType pulseType) {
    this.pulseType = pulseType;
  }
  private long pulseMs = 0;
  public long getPulseMs() {
    return pulseMs;
  }
  public void setPulseMs(long pulseMs) {
    this.pulseMs = pulseMs;
  }
  public long getRowId() {
    return rowId;
  }
  
  public void setIndent(int indent) {
    this.indent = indent;
  }
  public int getIndent() {
    return indent;
  }

	public MenuItem2() {
		attributes = new DesignerState();
	}
	
	public DesignerState getAttributes() {
		return attributes;
	}
		
	@Override
	public boolean isExtended() {
		return attributes.isExtended();
	}

	@Override
	public boolean isExFill() {
		return attributes.isExFill();
	}

	@Override
	public void setExFill(boolean isExFill) {
		attributes.setExFill(isExFill);
	}

	@Override
	public boolean isExInvert() {
		return attributes.isExInvert();
	}

	@Override
	public void setExInvert(boolean isExInvert) {
		attributes.setExInvert(isExInvert);
	}

	@Override
	public boolean isExStroke() {
		return attributes.isExStroke();
	}

	@Override
	public void setExStroke(boolean isExStroke) {
		attributes.setExStroke(isExStroke);
	}

	public void clearStyle() {
		attributes.clearStyle();
	}

	public void resetState() {
		attributes.clearText();
	}
	
	@Override
	public String toString() {
	  return super.describe();
	}

	public void setNext(MenuItem2 next) {
	  this.next = next;
	}

	/**
	 * Two items are equal when their getText values match, whatever their style, pin or row type.
	 * hashCode hashes the same text, so the two stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof MenuItem2)) {
			return false;
		}
		return ((MenuItem2) o).getText().equals(getText());
	}

	@Override
	public int hashCode() {
		return getText().hashCode();
	}

	
	@Override
	public void setValue(String value) {
		if (value == null) {
			value = "";
		}
		// The parse has to come first, because it records in attributes the index where the
		// leading markup ends, and getPrefixLength reads that index. For example, a recorded index
		// of 5 on a 12-character value keeps the last 7 characters as the display text.
		DesignerParser.parse(this, value);
		
		if (getPrefixLength() >= 0) {
	     value = value.substring(getPrefixLength());
	  }
	  if (value.trim().length() == 0) {
	      value = emptyText;
	  }
	  setDisplayText(value);
	}

	public String getLeadingMarkup() {
    String prefix = ScreenFormatter.buildTextStyleTag(this);
    return prefix;
	}
	
	/**
	 * The bg tag is added only when the style markup does not already begin with one. The colour
	 * comes from colorSource when it resolves a code and otherwise from the tertiary state colour,
	 * both written as padded hex.
	 */
	public String getBgTaggedText() {
	  String tmp = getLeadingMarkup() + getText2();
    if (!tmp.startsWith("<bg ")) {
      if (colorSource.resolveCode() != null) {
        tmp = "<bg " + TextFilter.toPaddedHex(colorSource.resolveCode()) + ">" + tmp;
      } else {
        tmp = "<bg " + TextFilter.toPaddedHex(StateConstants.tertiaryState.getColourNo()) + ">" + tmp;    
      }
    }
    return tmp;
	}
	
	@Override
  public String getValue() {
	  // always clear italics for anything other than a button
	  if (!MenuItemType.MENU_ITEM_BUTTON.equals(itemType)) {
	    // This changes the invert flag in attributes itself, so it stays off for later reads too,
	    // not just for this string.
	    attributes.setExInvert(false);
	  }
    String tmp = getLeadingMarkup() + getText2();  
    return tmp;
  }
	
  /**
   * Normalises text2 in place, so a blank value is stored back as emptyText as well as returned.
   */
  public String getText2() {
    String emptyString = emptyText;
    String txt = text2;
    if (txt.trim().length() == 0) {
      txt = emptyString;
     }
    this.text2 = txt;
    return this.text2;
  }
	
	public String getLeadingPrefix() {
	  return ScreenFormatter.buildTextStyleTag(this);	  
	}
	
  /**
   * Keeps the markup-free text from extractText in text2, then passes the current style prefix
   * plus that text to the base class, so the inherited value always carries the current style tag.
   */
  public void setDisplayText(String displayText) {
    String tmp = displayText;
    String emptyString = emptyText;
    if (tmp.trim().length() == 0) {
      tmp = emptyString;
    }
    this.text2 = TextParser.extractText(tmp);
    tmp = getLeadingPrefix() + this.text2;
    super.setValue(tmp);
  }
  
  /**
   * A null label becomes empty, and the label is trimmed before it is stored in the inherited text
   * field.
   */
  public void setLabel(String label) {
    if (label == null)  {
      label = "";
    }
    label = label.trim();
    this.text = label;
  }
	 
   @Override
   public void clearText() {
      attributes.clearText();
   }

	
// delegates  
	@Override
	public Integer getBackgroundColor() {
	  return attributes.getBackgroundColor();
	}

	@Override
	public void setBackgroundColor(Integer backgroundColor) {
    attributes.setBackgroundColor(backgroundColor);;
	}

	@Override
	public String getBackgroundName() {
	   return attributes.getBackgroundName();
	}

	@Override
	public void setBackgroundName(String backgroundName) {
	  attributes.setBackgroundName(backgroundName);;
	}

	@Override
	public Integer getForegroundColor() {
	   return attributes.getForegroundColor();
	}

	@Override
	public void setForegroundColor(Integer foregroundColor) {
	  attributes.setForegroundColor(foregroundColor);;
	}

	@Override
	public String getForegroundName() {
	   return attributes.getForegroundName();
	}

	@Override
	public void setForegroundName(String foregroundName) {
	  attributes.setForegroundName(foregroundName);;
	}

	@Override
	public boolean isBold() {
	  return attributes.isBold();
	}

   @Override
   public void setBold(boolean isBold) {
     attributes.setBold(isBold);
   }

   @Override
   public boolean isItalic() {
      return attributes.isItalic();
    }

   @Override
   public void setItalic(boolean isItalic) {
     attributes.setItalic(isItalic);
   }

   @Override
   public boolean isUnderline() {
      return attributes.isUnderline();
    }

   @Override
   public void setUnderline(boolean isUnderline) {
     attributes.setUnderline(isUnderline);
   }

   @Override
   public Integer getFontSize() {
      return attributes.getFontSize();
    }

   @Override
   public void setFontSize(Integer fontSize) {
     attributes.setFontSize(fontSize);
   }


   /**
    * The index recorded by the last DesignerParser.parse. setValue treats a negative value as no
    * prefix to strip.
    */
   public int getPrefixLength() {
     return attributes.getLastIndex();
   }

@Override
public void setLineWidth(int strokeWidth) {
   attributes.setLineWidth(strokeWidth);
}

  public void setColorSource(PfodMenu topMenu) {
    this.colorSource = topMenu;
  }
  
  /**
   * The level is stored in the inherited max field and the sort key in min, so buildCommand reads
   * them back through getMax and getMin. setCommand likewise stores through setScale.
   */
  public void setLevel(int level) {
    this.max = level;
  }
  public void setSortKey(int sortKey) {
    this.min = sortKey;
  }
  public void setCommand(String command) {
    setScale(command);
  }


  /**
   * Builds the command and renders it through RenderCache, unlike getEscapedCommand, which passes
   * the same command through TextParser.extractText.
   */
  public String getEncodedCommand() {
    String cmd = buildCommand();
    String szRendered = RenderCache.renderLine(cmd).toString();
    return szRendered;
  }


  public String getEscapedCommand() {
    String cmd = buildCommand();
    return TextParser.extractText(cmd);
  }


  /**
   * Starts from the bg-tagged text and appends slider fields with ` and ~ separators. For example,
   * a slider with indent 0, max 255, min 0, unit "V", scale "5" and no offset gives the tagged
   * text followed by `0`255`0~V~5.
   */
  public String buildCommand() {
    String cmd = "";
    cmd += getBgTaggedText();
    RowType rowType = getRowType();
    if (RowType.SLIDER_ROW.equals(rowType)) {
      cmd += "`" + getIndent();
      cmd += "`" + getMax();
      
      int min = getMin();
      // Integer.MAX_VALUE marks an unset min, which configure stores for numeric rows, so the min
      // field is omitted.
      if (min < Integer.MAX_VALUE) {
         cmd += "`" + getMin();
      }
      String offsetStr = getOffsetStr();
      String scaleStr = getScaleStr();
      String unit = getUnit();
      // Pieces are dropped only from the right. An offset forces unit and scale to be written,
      // even when empty, so each keeps its position.
      if (offsetStr.length() > 0) {
        cmd += "~" + unit + "~"  + scaleStr + "~" + offsetStr;
      } else if (scaleStr.length() > 0) {
        cmd += "~" + unit + "~"  + scaleStr;
      } else if (unit.length() > 0) {
        cmd += "~" + unit;
      }     
    } else if (RowType.SLIDER_TEXT_ROW.equals(rowType)) {
      // Text sliders always write both unit and scale, where the scale holds the
      // backslash-separated labels.
      cmd += "`" + getIndent();
      String scaleStr = getScaleStr();
      String unit = getUnit();
      cmd += "~" + unit + "~"  + scaleStr;
    } 
    return cmd;
  }
  
	
  /**
   * The passed current, level and sort key are stored first, then the switch overrides them by row
   * type. Row types not listed in the switch keep the passed values unchanged.
   */
  public void configure(String text, String command,
  	                      int current, int level, int sortKey,
  	                      String unitStr, String scaleStr, String offsetStr, RowType rowType) {
    if (command == null) {
      command = "";
    }
    setValue(command);
    setLabel(text);
    setRowType(rowType);
    setCurrent(current);
    setLevel(level);
    setSortKey(sortKey);
    scaleValue = Double.NaN;
    offsetValue = Double.NaN;
    setUnit(unitStr);
    this.offsetStr = "";
    if (offsetStr == null) {
      offsetStr = "";
    }
    this.offsetStr = offsetStr;

    sliderText = "";
    this.scaleStr = "";
    if (scaleStr == null) {
      scaleStr = "";
    }
    this.scaleStr = scaleStr;
    this.sliderText = scaleStr;

  	switch (rowType) {
  	  case TEXT_ROW:
  	  case DISABLED_ROW:
  	    // Plain and disabled rows get Integer.MAX_VALUE as current, the same unset marker that
  	    // buildCommand tests on min.
  	    setCurrent(Integer.MAX_VALUE);
  	    resetRange(this);
  	    break;
  	  case NUMERIC_ROW:
  	    setLevel(Integer.MAX_VALUE);
  	    setSortKey(Integer.MAX_VALUE);
  	    applyDefaults(this);
  	    break;
  	  case SLIDER_ROW:
        applyDefaults(this);
        defaultMinToZero(this);
        clampCurrent(this);
  	    break;
  	  case SLIDER_TEXT_ROW:
  	    setSortKey(0);
  	    // With labels Off\On\Auto there are 3 tokens, so the level is 2, the highest label index.
  	    // An empty label string gives no tokens, so it falls back to Left\Right with level 1.
  	    StringTokenizer st = new StringTokenizer(this.sliderText, "\\");
  	    int cnt = st.countTokens() - 1;
  	    if (cnt < 0) {
  	      this.scaleStr = "Left\\Right";
  	      this.sliderText = this.scaleStr;
  	      cnt = 1; // range
  	    }
  	    setLevel(cnt);
        applyDefaults(this);
        clampCurrent(this);
  	    break;
  	  case NOT_SET:
  	    // populate receives the raw arguments, and normalizeRows then settles the row from them.
  	    populate(text, command, current, level, sortKey, scaleStr, offsetStr, unitStr);
        normalizeRows(this);
  	    break;
  	}
  }
  
  private void setUnit(String unitStr) {
    if (unitStr == null) {
      unitStr = "";
    }
    this.unit = unitStr;
  }

  /**
   * Never returns null: a none pin is created the first time it is asked for.
   */
  public BoardPin getPin() {
    if (pin == null) {
      pin = BoardPin.createNone();
    }
    return pin;
  }
  public void setPin(BoardPin pinArg) {
    pin = pinArg;
  }
  /**
   * Reads only the first cursor row. A null or empty cursor, or a device or command mismatch,
   * leaves the item unchanged, and a mismatch is logged as an error.
   */
  public void loadScreen(Cursor c, long deviceId) {
    if (c != null && c.moveToFirst()) {
      long rowid = c.getLong(c.getColumnIndex("_id"));
      long screenDeviceId = c.getLong(c.getColumnIndex("deviceid"));
      String msg = c.getString(c.getColumnIndex("msg"));
      String cmd2 = c.getString(c.getColumnIndex("cmd"));
      if (screenDeviceId != deviceId) {
        Log.e(logTag, "DeviceId for screen: row:" + rowid + " was " + screenDeviceId + " does not match screen's deviceId:" + deviceId);
        return;
      }
      if (!getText().equals(cmd2)) {
        Log.e(logTag, "Cmd for screen: row:" + rowid + " was " + cmd2 + " does not match this item's cmd:" + getText());
        return;
      }
      // A screen link replaces any pin; the pin row id is kept so that deleting the sub-menu
      // also deletes its pin row.
      setPin(null);
      // setScreenRowId checks the item type held before this load, since setItemType runs only
      // afterwards.
      setScreenRowId(rowid);
      msg = msg.trim();
      if (msg.length() < 2) {
        Log.e(logTag, "Screen msg for cmd:" + cmd2 + " row:" + rowid + " was less then 2 chars '" + msg +
            "'  Make Button instead.");
        msg = MenuItemType.MENU_ITEM_BUTTON.getCode();
        setScreenRowId(-1);
      }
      // The first two characters of the trimmed message select the item type.
      String menuItemTypeCode = msg.substring(0,2);
      MenuItemType type = MenuItemType.fromCode(menuItemTypeCode);
      setItemType(type);
    }
    
  }
  /**
   * Unlike loadScreen, a null or empty cursor resets the item to a plain button. A device or
   * command mismatch returns after every column has been read, leaving the pin, ids and type
   * untouched.
   */
  public void loadPin(Cursor c, long deviceId) {
    if (c == null) {
      setItemType(MenuItemType.MENU_ITEM_BUTTON);
      return;
    }
    if (!c.moveToFirst()) {
      setItemType(MenuItemType.MENU_ITEM_BUTTON);
      return;
    }
    long rowid = c.getLong(c.getColumnIndex("pin_rowid"));
    long pinDeviceId = c.getLong(c.getColumnIndex("pin_device_id"));
    String cmd2 = c.getString(c.getColumnIndex("pin_cmd"));
    String pinid = c.getString(c.getColumnIndex("pin_pin"));
    String pinTypeName = c.getString(c.getColumnIndex("pin_type"));
    long inv = c.getLong(c.getColumnIndex("pin_invert"));
    String itemTypeName = c.getString(c.getColumnIndex("pin_menu_type"));
    long pulseMs = c.getLong(c.getColumnIndex("pulse_ms"));
    String pulseTypeCode = c.getString(c.getColumnIndex("pulse_type"));
    MenuItemType menuItemType = MenuItemType.fromCode(itemTypeName);
    PulseType pulseType = PulseType.fromCode(pulseTypeCode);
    PinMode boardPinType = PinMode.fromLabel(pinTypeName);
    if (pinDeviceId != deviceId) {
      Log.e(logTag, "DeviceId for pin:" + pinid + " row:" + rowid + " was " + pinDeviceId + " does not match screen's deviceId:" + deviceId);
      return;
    }
    if (!getText().equals(cmd2)) {
      Log.e(logTag, "Cmd for pin:" + pinid + " row:" + rowid + " was " + cmd2 + " does not match this item's cmd:" + getText());
      return;
    }
    // Any nonzero pin_invert value marks the pin as inverted.
    setPin(new BoardPin(pinid,boardPinType, inv != 0));
    setRowId(rowid);
    setItemType(menuItemType);
    setPulseType(pulseType);
    setPulseMs(pulseMs);
  }
  public MenuItemType getItemType() {
    return itemType;
  }
  public void setItemType(MenuItemType itemType) {
    if (MenuItemType.SUB_MENU.equals(itemType)) {
    } 
    this.itemType = itemType;
  }
  public void setRowId(long rowId) {
    this.rowId = rowId;
  }
  public void setScreenRowId(long screenRowId) {
    // Only logs an error for types other than button or sub-menu; the id is stored either way.
    if (!MenuItemType.MENU_ITEM_BUTTON.equals(itemType)
        && !MenuItemType.SUB_MENU.equals(itemType)) {
      Log.e(logTag, "Setting Screen rowId:" + screenRowId + " on non-button/submenu. type:" + this.itemType + " :" + toString());
    }
    this.screenRowId = screenRowId;
  }
  public long getScreenRowId() {
    return screenRowId;
  }

}
