/*
 * Models one I/O pin choice for a menu item: a pin number (negative meaning none), a display
 * label, the note looked up in PinRegistry.PIN_NOTES, and a mode. Pins are built from a "D<n>"
 * string or from a number, and the shared UNAVAILABLE instance marks a pin already taken. equals
 * treats every Unavailable pin as one value and compares the rest by number, so pin tables can be
 * searched for clashes.
 */
package au.com.ralmefen.pfodDesigner.board;

import android.util.Log;

public class BoardPin {

  private boolean debug = false;


  private String logTag = "BoardPin";

  public static final BoardPin UNAVAILABLE = new BoardPin("D-1", PinMode.Unavailable, false);

  private int pinNumber = -1;
  private boolean selected = false;
  private String label = "";
  private String pinNote = "";    // description of what pin does
  private PinMode mode = PinMode.Unavailable;
  private boolean inverted = false;
  private boolean pulsed = false;

  /**
   * Parses strings like "D5" into pin 5 with label "D5". "D-1", or text not starting with D,
   * leaves pinNumber at -1 and the label "Not Set". The Unavailable mode skips parsing and gets no
   * note.
   */
  public BoardPin(String s, PinMode mode, boolean selected) {
    this.selected = selected;
    pinNumber = -1;
    this.mode = mode;
    switch (mode) {
      case Unavailable:
        label = "Pin Already Used";
        pinNote = null;
        inverted = false;
        pulsed = false;
        break;
      default:
        if (debug) {
          Log.d(logTag, "init " + s);
        }
        s = s.trim();
        if (s.length() > 1 && s.startsWith("D")) {
          String numStr = s.substring(1);
          try {
            pinNumber = Integer.parseInt(numStr);
          } catch (Throwable e) {
            Log.e(logTag, "Could not parse for pin:" + s + " to PinNo", e);
            break;
          }
        }
        if (pinNumber < 0) {
          label = "Not Set";
        } else {
          label = "D" + pinNumber;
        }
        pinNote = (String) PinRegistry.PIN_NOTES.get(pinNumber);
        inverted = false;
        pulsed = false;
        break;
    }
  }

  public static BoardPin createNone() {
    return new BoardPin("D-1", PinMode.Digital_Low, false);
  }

  public static boolean isUnassigned(BoardPin p) {
    if (p.mode != PinMode.Unavailable && p.pinNumber < 0) {
      // no pin set and not marked unavailable
      return true;
    } else {
      return false;
    }
  }

  public BoardPin(int pinNumberIn) {
    this(pinNumberIn, false);
  }

  public BoardPin(int pinNumberIn, boolean inverted) {
    this.pinNumber = pinNumberIn;
    this.inverted = inverted;
    pulsed = false;
    this.mode = PinMode.Digital_Low;
    label = "D" + pinNumber;
    pinNote = (String) PinRegistry.PIN_NOTES.get(pinNumber);
  }

  public void toggleSelected() {
    selected = !selected;
  }

  public void setSelected(boolean selectedIn) {
    this.selected = selectedIn;
  }

  public boolean isSelected() {
    return selected;
  }

  public PinMode getMode() {
    return mode;
  }

  /**
   * Unavailable can only be given at construction and requests to switch to it are ignored, so
   * only the String constructor can produce an Unavailable pin.
   */
  public void setMode(PinMode mode) {
    if (mode != PinMode.Unavailable) {
      this.mode = mode;
    }
  }

  public String getLabel() {
    return label;
  }

  /**
   * @return "Variable" when no pin is set, else "Pin " followed by the label
   */
  public String getDisplayName() {
    return (pinNumber < 0) ? "Variable" : "Pin " + label;
  }

  /**
   * @return the status text
   * e.g. D6&#126; (when inverted) followed by the note about the pin
   */
  public String getStatusText() {
    if (mode == PinMode.Unavailable) {
      return "Pin already used <-3>" + getNote();
    }
    // For pin 6 inverted this gives "D6&#126; <-3>" followed by its note; a pin without a number
    // gives "No Pin Set <-3>" and the note.
    return (pinNumber < 0) ? "No Pin Set <-3>" + getNote() : label + ((inverted) ? "&#126;" : "") + " <-3>" + getNote();
  }

  public String getNote() {
    // Unavailable pins and pins with no registry entry hold null here; it is replaced by an empty
    // string on first read.
    if (pinNote == null) {
      pinNote = "";
    }
    return pinNote;
  }

  public int getPinNumber() {
    return pinNumber;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof BoardPin) {
      BoardPin other = (BoardPin) o;
      if (mode == PinMode.Unavailable || other.mode == PinMode.Unavailable) {
        return (mode == other.mode);
      }
      return pinNumber == other.pinNumber;
    }
    return false;
  }


  @Override
  public int hashCode() {
    // Consistent with equals: Unavailable pins are only built with number -1, so equal objects
    // share a hash.
    return pinNumber;
  }
}
