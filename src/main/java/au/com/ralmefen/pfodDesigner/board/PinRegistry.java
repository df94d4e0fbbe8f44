/*
 * Builds and updates the table of pins offered for selection. createPinTable makes fresh entries
 * for "no pin" and for pins 0 to 13. markReservedPins and markPinsFromMenu then replace entries
 * already claimed with BoardPin.UNAVAILABLE. PIN_NOTES supplies the note text BoardPin attaches to
 * each number.
 */
package au.com.ralmefen.pfodDesigner.board;

import au.com.ralmefen.pfodDesigner.MenuItem2;
import au.com.ralmefen.pfodDesigner.PfodMenu;

import java.util.HashMap;

public class PinRegistry {

  // notes about each pin, keyed by pin number
  public static final HashMap PIN_NOTES = new HashMap(100);


  static {
    PIN_NOTES.put(-1,"\nNo I/O pin is assigned to this menu item. A code variable is set to 0 or 1.");
    PIN_NOTES.put(0, "\n<r>not available</r> if using Serial or if using Serial1 on Leonardo,Yun or SparkFun FioV3");
    PIN_NOTES.put(1, "\n<r>not available</r> if using Serial or if using Serial1 on Leonardo,Yun or SparkFun FioV3");
    PIN_NOTES.put(2, "\n<r>not available</r> on ITEAD BT Slave.\n(SDA on Leonardo,Yun,Micro)");
    PIN_NOTES.put(3, "\n<r>not available</r> on Adafruit CC3000 (SCL on Leonardo,Yun,Micro)");
    PIN_NOTES.put(10, "\n<r>not available</r> on Ethernet,Adafruit CC3000 or if using SPI on Uno,Nano,Pro,Fio");
    PIN_NOTES.put(11, "\n<r>not available</r> on Ethernet,Adafruit CC3000 or if using SPI on Uno,Nano,Pro,Fio");
    PIN_NOTES.put(12, "\n<r>not available</r> on Ethernet,Adafruit CC3000 or if using SPI on Uno,Nano,Pro,Fio");
    PIN_NOTES.put(13, "\n<r>not available</r> on Ethernet,Adafruit CC3000 and FioV3 or if using SPI on Uno,Nano,Pro,Fio");
  }

  public static BoardPin[] createPinTable() {
    BoardPin[] pinTable;
    pinTable = new BoardPin[15];
    // allocate D-1 as None
    pinTable[0] = BoardPin.createNone();
    for (int i = 1; i < pinTable.length; i++) {
      // Slot i holds pin i-1, so slot 0 is the none entry and slot 14 is pin 13.
      pinTable[i] = new BoardPin(i - 1);
    }
    return pinTable;
  }

  public static BoardPin[] markPinsFromMenu(BoardPin[] pinTable, PfodMenu menu) {
    // Walks the menu's linked items from firstItem through getNext and marks each item's pin; the
    // array is changed in place and also returned.
    MenuItem2 item = menu.firstItem;
    while (item != null) {
      BoardPin pin = item.getPin();
      pinTable = markPin(pinTable, pin);
      item = (MenuItem2)item.getNext();
    }
    return pinTable;
  }

  private static  BoardPin[] markPin(BoardPin[] pinTable, BoardPin pin) {
    // Null and unassigned pins claim nothing, so the "no pin" entry stays selectable by any number
    // of items.
    if (pin == null || BoardPin.isUnassigned(pin)) {
      return pinTable;
    }
    for (int i = 0; i < pinTable.length; i++ ) {
      // Null slots are filled as well; an Unavailable pin matches only entries already
      // Unavailable, since equals compares by mode then.
      if (pinTable[i] == null || pin.equals(pinTable[i])) {
        // mark it UNAVAILABLE,  so nothing else can use it
        pinTable[i] = BoardPin.UNAVAILABLE;
      }
    }
    return pinTable;
  }


  public static BoardPin[] markReservedPins(BoardPin[] pinTable) {
    if (pinTable == null) {
      return pinTable;
    }
    // Pins 0 to 3 are always removed from the choices.
    pinTable = markPin(pinTable, new BoardPin(0));
    pinTable = markPin(pinTable, new BoardPin(1));
    pinTable = markPin(pinTable, new BoardPin(2));
    pinTable = markPin(pinTable, new BoardPin(3));
    return pinTable;
  }
}
