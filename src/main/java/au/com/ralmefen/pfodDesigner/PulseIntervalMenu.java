/*
 * Builds and handles a text menu for setting a pin's pulse type and pulse interval, one row per
 * digit of a days/hours/minutes/seconds duration. processCommand is the only entry point: it
 * stores the caller's pin, id and namespace, applies the command, then re-renders the whole menu
 * through getHelpText, getModeField and getIntervalFields. The digit fields are shared state:
 * formatDuration and splitDuration load them from the pin's stored milliseconds, single-digit
 * commands overwrite one of them, and joinDuration turns them back into milliseconds. Pulse-type
 * and digit changes are saved through ScreenDbAccess.updatePin.
 */
package au.com.ralmefen.pfodDesigner;

import au.com.ralmefen.pfodDesigner.board.PinMode;
import au.com.ralmefen.pfodDesigner.board.PulseType;

public class PulseIntervalMenu {

  /**
   * Index of the unit group that is highlighted and named in the z row (0 seconds, 1 minutes, 2
   * hours, 3 days). Command 'B' sets it and '.' resets it to 0.
   */
  private int unitIndex = 0;
  /**
   * Each digit field holds one digit of the interval and keeps its value between calls.
   * splitDuration reloads them from the pin, commands C to J set them one at a time, and
   * joinDuration sums them back into milliseconds.
   */
  private int tenths = 0;
  private int secondsOnes = 0;
  private int secondsTens = 0;
  private int minutesOnes = 0;
  private int minutesTens = 0;
  private int hours = 0;
  private int daysOnes = 0;
  private int daysTens = 0;
  private String menuId = "";
  /**
   * menuId, namespace and pin are replaced at the start of every processCommand call. Every render
   * method dereferences pin, so those methods only work once a pin has been supplied.
   */
  private MenuItem2 pin = null;
  private long timestamp = 0;
  private String namespace = "";

  private String getModeField() {
    String result = "";
    // The value is the pulse type's ordinal, so the selected list index is the same number that
    // processCommand turns back into a type with PulseType.fromOrdinal.
    result += "|" + namespace + menuId + "A~\u0080`" + pin.getPulseType().ordinal() + "~~";
    result += PulseType.joinLabels();
    return result;
  }

  private String getIntervalFields() {
    String result = "";
    // getDurationField must run first, because its formatDuration call runs splitDuration. That
    // refreshes the digit fields from the pin's milliseconds before the digit rows print them. The
    // refresh happens only when the pulse type is not NONE.
    result += getDurationField();
    result += getSecondsFields();
    result += getMinutesFields();
    result += getHoursField();
    result += getDaysFields();
    return result;
  }

  private String getDaysFields() {
    String result = "";
    result += "|" + namespace + menuId + "I~";
    // A digit row is marked only when its unit group equals unitIndex and a pulse type other than
    // NONE is chosen.
    if (unitIndex == 3 && !PulseType.NONE.equals(pin.getPulseType())) {
      result += "\u0080";     // mark rows of the selected unit
    }
    result += "`" + daysOnes;
    result += "`9";    // max value
    result += "~ days";
    result += "|" + namespace + menuId + "J~";
    if (unitIndex == 3 && !PulseType.NONE.equals(pin.getPulseType())) {
      result += "\u0080";     // mark rows of the selected unit
    }
    result += "`" + daysTens;
    // A ones maximum of 9 and a tens maximum of 4 cap the days at 49, which is the same limit
    // splitDuration clamps to.
    result += "`4";    // max value
    result += "~ days (10's)~10";

    return result;
  }

  private String getHoursField() {
    String result = "";
    result += "|" + namespace + menuId + "H~";
    if (unitIndex == 2 && !PulseType.NONE.equals(pin.getPulseType())) {
      result += "\u0080";     // mark rows of the selected unit
    }
    result += "`" + hours;
    // Hours run from 0 to 23, because a 24th hour carries into the days rows.
    result += "`23";
    result += "~ hr";

    return result;
  }

  private String getMinutesFields() {
    String result = "";
    result += "|" + namespace + menuId + "F~";
    if (unitIndex == 1 && !PulseType.NONE.equals(pin.getPulseType())) {
      result += "\u0080";     // mark rows of the selected unit
    }
    result += "`" + minutesOnes;
    result += "`9";
    result += "~ min";
    result += "|" + namespace + menuId + "G~";
    if (unitIndex == 1 && !PulseType.NONE.equals(pin.getPulseType())) {
      result += "\u0080";     // mark rows of the selected unit
    }
    result += "`" + minutesTens;
    // A tens maximum of 5 keeps minutes at 59 or below. The seconds tens row uses the same limit.
    result += "`5";
    result += "~ min (10's)~10";
    return result;
  }

  private String getSecondsFields() {
    String result = "";
    result += "|" + namespace + menuId + "C~";
    if (unitIndex == 0 && !PulseType.NONE.equals(pin.getPulseType())) {
      result += "\u0080";     // mark rows of the selected unit
    }
    result += "`" + tenths;
    result += "`9";    // max value
    result += "~ sec (1/10's)~0.1";

    result += "|" + namespace + menuId + "D~";
    if (unitIndex == 0 && !PulseType.NONE.equals(pin.getPulseType())) {
      result += "\u0080";     // mark rows of the selected unit
    }
    result += "`" + secondsOnes;
    result += "`9";    // max value
    result += "~ sec~1";

    result += "|" + namespace + menuId + "E~";
    if (unitIndex == 0 && !PulseType.NONE.equals(pin.getPulseType())) {
      result += "\u0080";     // mark rows of the selected unit
    }
    result += "`" + secondsTens;
    result += "`5";    // max value
    result += "~ sec (10's)~10";
    return result;
  }

  private String getDurationField() {
    String result = "";
    // The x row shows the formatted current interval. The B row selects the unit, and the z row
    // names the selected unit. The text of all three rows is left empty when the pulse type is
    // NONE.
    result += "|" + namespace + menuId + "x~";
    if (PulseType.NONE.equals(pin.getPulseType())) {
      // skip pulse interval
    } else {
      result += "<-2>Pulse Interval</-2>\n<ex i><bg bl><b>";
      result += formatDuration(pin.getPulseMs());
    }
    result += "|" + namespace + menuId + "B~";
    if (PulseType.NONE.equals(pin.getPulseType())) {
      // skip select pulse interval
    } else {
      result += "<-2><i>Set the </i>";
    }
    // The B row's value is unitIndex, and the list order matches indices 0 to 3. In the z row, any
    // index other than 0, 1 or 2 shows as Days.
    result += " `" + unitIndex + "~~";
    result += "Seconds\\Minutes\\Hours\\Days";

    result += "|" + namespace + menuId + "z~";
    if (PulseType.NONE.equals(pin.getPulseType())) {
      // skip select pulse interval
    } else {
      result += "<-2><ex i>";
      if (unitIndex == 0) {
        result += "Seconds";
      } else if (unitIndex == 1) {
        result += "Minutes";
      } else if (unitIndex == 2) {
        result += "Hours";
      } else {
        result += "Days";
      }
      result += "<bg bl>\u0080";
    }
    return result;
  }

  /**
   * Splits ms into digit fields. For example, 90061100 gives 1 day, leaving 3661100; then 1 hour,
   * leaving 61100; then 1 minute, leaving 1100; then 1 second, leaving 100; then 1 tenth.
   */
  private void splitDuration(long ms) {
    if (ms < 0) {
      ms = 0;
    }
    long workingTime = ms;

    long days = workingTime/(1000l*60l*60l*24l);
    workingTime = workingTime - (days*(1000l*60l*60l*24l));
    // The clamp comes after the whole days are subtracted, so the hours and smaller units still
    // come from the real duration. For example, 60 days 2:00:00.0 becomes 49 days 2:00:00.0.
    if (days > 49) {
      days = 49;
    }
    daysTens = (int)(days/10);
    daysOnes = (int)(days - daysTens*10);

    int hrs = (int)(workingTime/(1000l*60l*60l));
    workingTime = workingTime - (hrs*(1000l*60l*60l));
    hours = hrs;

    int mins = (int)(workingTime/(1000l*60l));
    workingTime = workingTime - (mins*(1000l*60l));

    minutesTens = mins/10;
    minutesOnes = mins-minutesTens*10;

    int secs = (int)(workingTime/(1000));
    workingTime = workingTime - (secs*1000);
    secondsTens = secs/10;
    secondsOnes = secs - (secondsTens*10);

    // A remainder under 100 ms is dropped. For example, 1250 ms gives 1 second and 2 tenths.
    int tmp = (int)(workingTime/100);
    tenths = tmp;
  }


  /**
   * Nests the units by multiplication. Days 1, hour 1, minute 1, second 1 and tenth 1 give 25
   * hours, then 1501 minutes, then 90061 seconds, then 90061100 ms, which reverses the
   * splitDuration example.
   */
  private long joinDuration() {
    long workingTime = 0;
    workingTime += daysOnes+daysTens*10;
    workingTime *= 24;
    workingTime += hours;
    workingTime *= 60; // convert to mins
    workingTime += minutesOnes+minutesTens*10;
    workingTime *= 60; // convert to secs
    workingTime += secondsOnes+secondsTens*10;
    workingTime *= 1000; // convert to ms
    workingTime += tenths*100;
    return workingTime;
  }

  public String processCommand(char nextCmdChar, int value, String id, String dwgNamespace, MenuItem2 mItem, long timestamp) {
    menuId = id;
    namespace = dwgNamespace;
    pin = mItem;
    this.timestamp = timestamp;
    String result = "";
    // The first request resets the unit to seconds and answers with a "{." menu. Nothing is saved.
    if (".".equals(Character.toString(nextCmdChar))) {
      unitIndex = 0;
      result += "{.";
      result += getHelpText();
      result += getModeField();
      result += getIntervalFields();
      result += "}";

    } else if ("B".equals(Character.toString(nextCmdChar))) {
      unitIndex = value;
      result += "{:";
      result += getHelpText();
      result += getModeField();
      result += getIntervalFields();
      result += "}";  // end dialog
    } else {
      if ("A".equals(Character.toString(nextCmdChar))) {
        // pulse type
        pin.setPulseType(PulseType.fromOrdinal(value));
        result += "{:";
        result += getHelpText();
        result += getModeField();
        result += getIntervalFields();
        result += "}";  // end dialog
        // update pin mode based on pulse type
        if (PulseType.HIGH.equals(pin.getPulseType())) {
          pin.getPin().setMode(PinMode.Digital_Low);
        } else if (PulseType.LOW.equals(pin.getPulseType())) {
          pin.getPin().setMode(PinMode.Digital_High);
        }
      } else {
        if ("C".equals(Character.toString(nextCmdChar))) {
          tenths = value;
        } else if ("D".equals(Character.toString(nextCmdChar))) {
          secondsOnes = value;
        } else if ("E".equals(Character.toString(nextCmdChar))) {
          secondsTens = value;
        } else if ("F".equals(Character.toString(nextCmdChar))) {
          minutesOnes = value;
        } else if ("G".equals(Character.toString(nextCmdChar))) {
          minutesTens = value;
        } else if ("H".equals(Character.toString(nextCmdChar))) {
          hours = value;
        } else if ("I".equals(Character.toString(nextCmdChar))) {
          daysOnes = value;
        } else if ("J".equals(Character.toString(nextCmdChar))) {
          daysTens = value;
        }
        // This also runs for command characters outside C to J, which recompute and save the
        // unchanged digits.
        pin.setPulseMs(joinDuration());
        result += "{:";
        result += getHelpText();
        result += getModeField();
        result += getIntervalFields();
        result += "}";  // end dialog
      }
      // The save runs after 'A' and after digit commands. If it fails, the rendered menu is
      // replaced by an error screen built from ScreensDatabase.lastError.
      if (!ScreenDbAccess.updatePin(pin, timestamp)) {
        result = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
      }
    }
    return result;
  }

  private String formatDuration(long ms) {
    // formatDuration shares splitDuration's side effect of reloading the digit fields. Using the
    // same trace, 90061100 renders as " 1d  1:01:01.1", with a space before a single-digit day
    // count, a space before a single-digit hour, and a zero before a single-digit minute or
    // second.
    splitDuration(ms);
    String result = "";
    if (daysTens == 0) {
      result += " ";
    }
    result += (daysOnes+daysTens*10) + "d ";
    if (hours < 10) {
      result += " ";
    }
    result += hours;
    result += ":";
    if (minutesTens == 0) {
      result += "0";
    }
    result += (minutesTens*10 + minutesOnes);
    result += ":";
    if (secondsTens == 0) {
      result += "0";
    }
    result += (secondsTens*10 + secondsOnes);
    result += "." + tenths;
    return result;
  }

  private String getHelpText() {
    String result = "";
    // The help text changes with the pulse type: NONE asks the user to choose a pulse type first,
    // and any other type describes setting the duration digits.
    if (PulseType.NONE.equals(pin.getPulseType())) {
      result += "Set Pulse to None, Low or High";
      result += "\nthen the set the pulse interval";
      result += "\n";
      result += "<-4><i>Use the mobile's back button to return.";
    } else {
      result += "<-2><b>Set the secs, mins, hrs and days duration for the pulse</-2>\n";
      result += "<-4><i>Use the mobile's back button to return.";
    }
    return result;
  }
}
