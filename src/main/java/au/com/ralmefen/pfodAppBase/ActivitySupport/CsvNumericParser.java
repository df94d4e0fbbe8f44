/*
 * Turns one LF-delimited line of comma-separated bytes into an array of Numbers, and separately
 * parses a single string into a Double. parseLine makes two passes: the first counts fields up to
 * the closing LF so the array can be sized, and the second hands each field's byte range to
 * parseNumber. parseNumber decodes the range through TextFilter, strips a leading plus, and parses
 * with a per-thread US-locale NumberFormat and ParsePosition. Those come from the two
 * ThreadLocals, so concurrent callers never share formatter state.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.util.Log;

import au.com.ralmefen.pfodAppBase.TextFilter;

import java.text.NumberFormat;
import java.text.ParsePosition;

public class CsvNumericParser {
  private static boolean debug = false;
  private static String logTag = "CsvNumericUtils";
  /**
   * NumberFormat instances are not thread-safe, so each thread gets its own from this ThreadLocal.
   */
  static ThreadLocal numberFormat = new NumberFormatThreadLocal();
  /**
   * get on this ThreadLocal resets the index and error index, so each parseNumber call starts from
   * position 0.
   */
  static ThreadLocal parsePosition = new ParsePositionThreadLocal();

  /**
   * Parses one CSV line that starts and ends with LF (10).
   *
   * @return one entry per field (null where the field is not a number),
   * or null if the line is malformed or contains no numbers
   */
  public static Number[] parseLine(byte[] bytes, int start, int end) {
    Number[] numbers = null;
    try {
      if (debug) {
        Log.d(logTag, "start:" + start + " " + (int) bytes[start] + " end:" + end + " " + (int) bytes[end]);
      }
      // Both delimiting bytes must be LF; start is normally the previous line's terminator.
      if (bytes[start] != 10 || bytes[end] != 10) {
        if (debug) {
          Log.d(logTag, " line does not start and end with LF (10)");
        }
        return null;
      }
      // count the fields up to the terminating LF
      int idx = start + 1;
      // Each comma and the first LF after start close a field. For example, "\n1,,x\n" counts 3
      // fields.
      int fieldCount = 0;
      boolean foundLineEnd = false;
      while (idx <= end) {
        if (bytes[idx] == ',') {
          fieldCount++;
        } else if (bytes[idx] == 10) {
          fieldCount++;
          foundLineEnd = true;
          break;
        }
        idx++;
      }
      if (!foundLineEnd) {
        if (debug) {
          Log.d(logTag, " !foundLineEnd");
        }
        return null;
      }
      numbers = new Number[fieldCount];
      int fieldStart = start + 1;
      int fieldIdx = 0;
      boolean foundNumber = false;
      // Second pass. For "\n1.5,,abc,+2\n" the result is [1.5, null, null, 2], where 2 comes back
      // as a Long because NumberFormat returns Long for integral values.
      idx = start + 1;
      while (idx <= end) {
        if (bytes[idx] == ',') {
          Number number = parseNumber(bytes, fieldStart, idx);
          numbers[fieldIdx++] = number;
          if (number != null) {
            foundNumber = true;
          }
          fieldStart = idx + 1;
        }
        if (bytes[idx] == 10) {
          Number number = parseNumber(bytes, fieldStart, idx);
          numbers[fieldIdx++] = number;
          if (number != null) {
            foundNumber = true;
          }
          break;
        }
        idx++;
      }
      if (debug) {
        String msg = " return size:" + numbers.length + "  ";
        for (int i = 0; i < numbers.length; i++) {
          msg = msg + numbers[i] + ",";
        }
        Log.d(logTag, msg);
      }
      // A line whose fields are all blank or non-numeric yields null rather than an all-null
      // array.
      if (foundNumber) {
        return numbers;
      }
      if (debug) {
        Log.d(logTag, " no numbers found return null");
      }
      return null;
    } catch (Throwable ex) {
      Log.e(logTag, "Error parsing line from index [" + start + "," + end + "] " + ex.getMessage(), ex);
    }
    // After an exception, such as start or end lying outside the array, the result is null if
    // allocation had not happened yet, otherwise the partly filled array.
    return numbers;
  }

  private static Number parseNumber(byte[] bytes, int start, int end) {
    int len = end - start;
    try {
      String str = TextFilter.stripPlusPrefix(TextFilter.decodeUtf8Range(bytes, start, len));
      // An empty field, as between two adjacent commas, yields null.
      if (str.length() > 0) {
        ParsePosition pos = (ParsePosition) parsePosition.get();
        Number number = ((NumberFormat) numberFormat.get()).parse(str, pos);
        // Only the error index is checked, not whether parsing reached the end. A field like
        // "12abc" therefore yields 12, while "abc" sets the error index and yields null.
        if (number != null && pos.getErrorIndex() < 0) {
          return number;
        }
        return null;
      }
      return null;
    } catch (Throwable ex) {
      Log.e(logTag, "Error parsing number from index [" + start + "," + end + "] " + ex.getMessage(), ex);
      return null;
    }
  }

  /**
   * @return the parsed value, or NaN if str is null, blank or not a number
   */
  public static Double parseDouble(String str) {
    // Blank, null or unparseable input returns NaN. For example, " +3.5 " is trimmed, the plus is
    // stripped, and 3.5 is returned.
    Double result = Double.NaN;
    if (str != null) {
      String trimmed = str.trim();
      if (trimmed.length() != 0) {
        String cleaned = TextFilter.stripPlusPrefix(trimmed);
        try {
          result = Double.parseDouble(cleaned);
        } catch (Throwable ex) {
          // not a number, leave as NaN
        }
      }
    }
    return result;
  }
}
