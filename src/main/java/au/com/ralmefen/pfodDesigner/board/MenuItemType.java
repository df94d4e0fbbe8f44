/*
 * Defines the kinds of menu item the designer can add. Each one bundles its storage code, help and
 * title text, slider settings, the row type used to draw it, whether it drives a pin output
 * (stateful, with a Digital_Low pin mode) and how many children it may hold. Codes round-trip
 * through fromCode, and childCount together with limited and isWithinLimit caps sub-menu size.
 */
package au.com.ralmefen.pfodDesigner.board;

import au.com.ralmefen.pfodAppBase.menu.RowType;

public enum MenuItemType {
  MENU_ITEM_ON_OFF("OnOff","Slider to set Output On/Off or Pulse\n<-3>Set a pin to high or low or pulse\nThe generated Arduino code turns the output on and off or pulses it for you.", "Output is ", "", 0,Integer.MAX_VALUE, Integer.MAX_VALUE, "Low\\High", "", RowType.SLIDER_TEXT_ROW, true, PinMode.Digital_Low, Integer.MAX_VALUE),
  MENU_ITEM_TOGGLE_BUTTON ("ToggleButton","Button to toggle Output On/Off or Pulse\n<-3>Set a pin to high or low or pulse\nThe generated Arduino code turns the output on and off or pulses it for you.","Toggle Button","", Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, "", "", RowType.TEXT_ROW, true, PinMode.Digital_Low, Integer.MAX_VALUE),
  MENU_ITEM_BUTTON (        "Button","Button\n<-3>This menu item just sends a command when pressed.\nThe generated Arduino code has a place holder for you to add you own code for this button.","Button",       "", Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, "", "", RowType.TEXT_ROW, false, PinMode.Unavailable, Integer.MAX_VALUE),
  /**
   * SUB_MENU is the only entry with a finite childCount, so it alone is limited, to two children.
   */
  SUB_MENU   ("{.",        "Sub-menu\n<-3>This menu item open a sub-menu.\n","Sub-menu",  	"", Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, "", "", RowType.TEXT_ROW, false, PinMode.Unavailable, 2),
;
  private final String code;
  private final String helpText;
  private final String title;
  private final String suffix;
  private final Integer maxValue;
  private final Integer stepSize;
  private final Integer initialValue;
  /**
   * Choices are separated by a single backslash, as in "Low\High" for the on/off slider.
   */
  private final String choices;
  private final String units;
  private final RowType rowType;
  private final boolean stateful;
  private final PinMode pinMode;
  /**
   * Integer.MAX_VALUE here means no limit on child items.
   */
  private final int childCount;
  private final boolean limited;

  public boolean isLimited() {
    return limited;
  }
  
  public boolean isWithinLimit(int count) {
    // The comparison is strict: for SUB_MENU, counts 0 and 1 pass and 2 fails, so a count is
    // within limit only while below childCount.
    return (count < childCount);
  }

  public String getCode() {
    return code;
  }

  public String getHelpText() {
    return helpText;
  }

  public String getTitle() {
    return title;
  }

  public String getSuffix() {
    return suffix;
  }

  public Integer getStepSize() {
    return stepSize;
  }

  public Integer getInitialValue() {
    return initialValue;
  }

  public Integer getMaxValue() {
    return maxValue;
  }

  public String getChoices() {
    return choices;
  }

  public String getUnits() {
    return units;
  }

  public RowType getRowType() {
    return rowType;
  }

  public boolean isStateful() {
    return stateful;
  }

  public PinMode getPinMode() {
    return pinMode;
  }

  private MenuItemType(String v, String helpText, String title, String suffix, Integer maxValue, Integer stepSize, Integer initialValue, String choices, String units, RowType rowType, boolean stateful, PinMode pinMode, int childCount) {
    this.code = v;
    this.helpText = helpText;
    this.title = title;
    this.suffix = suffix;
    this.maxValue = maxValue;
    this.stepSize = stepSize;
    this.initialValue = initialValue;
    this.choices = choices;
    this.units = units;
    this.rowType = rowType;
    this.stateful = stateful;
    this.pinMode = pinMode;
    this.childCount = childCount;
    // Any childCount below Integer.MAX_VALUE counts as a limit.
    limited = (this.childCount < Integer.MAX_VALUE);
  }

  public static MenuItemType fromCode(String v) {
    for (int i = 0; i < MenuItemType.values().length; i++) {
      if (MenuItemType.values()[i].code.equals(v)) {
        return MenuItemType.values()[i];
      }
    }
    // Unknown or null codes fall back to the plain button, which needs no pin.
    return MENU_ITEM_BUTTON;
  }

}
