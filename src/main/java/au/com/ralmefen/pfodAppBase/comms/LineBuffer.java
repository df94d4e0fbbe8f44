/*
 * Collects incoming bytes into a fixed-size line, turning CR and CRLF into a single LF. The take
 * methods read the contents as text or as a number and then clear the buffer.
 */
package au.com.ralmefen.pfodAppBase.comms;

import au.com.ralmefen.pfodAppBase.TextFilter;

/**
 * Accumulates the input into a line buffer and converts CR/CRLF to a single LF.
 */
public class LineBuffer {

  private final byte[] buffer;
  private int length = 0;
  private byte lastByte = 0;

  public LineBuffer(int maxLength) {
    buffer = new byte[maxLength];
  }

  public synchronized void clear() {
    length = 0;
    lastByte = 0;
  }

  @Override
  public String toString() {
    if (length == 0) {
      return "";
    } else {
      return TextFilter.decodeUtf8(buffer, length);
    }
  }

  /**
   * For the input a, CR, LF, b, the buffer holds a, LF, b: the CR becomes LF and the following LF
   * is skipped. Bytes that arrive once the buffer is full are dropped silently.
   */
  public synchronized void append(byte next) {
    if (next == '\n' && lastByte == '\r') {
      // ignore the next of a CRLF sequence
    } else if (length < buffer.length) {
      if (next == '\r') {
        // change CR to LF
        buffer[length++] = (byte) '\n';
      } else {
        buffer[length++] = next;
      }
    }
    // lastByte records the raw byte, even a dropped one, so that CRLF detection still works.
    this.lastByte = next;
  }

  public synchronized String takeString() {
    String string;
    if (length == 0) {
      string = "";
    } else {
      string = TextFilter.decodeUtf8(buffer, length);
    }
    clear();
    return string;
  }

  public synchronized String takeStringOrNull() {
    String string;
    if (length == 0) {
      string = null;
    } else {
      string = TextFilter.decodeUtf8(buffer, length);
    }
    clear();
    return string;
  }

  /**
   * Returns Integer.MAX_VALUE when the buffer is empty or does not parse; a leading plus sign is
   * stripped first.
   */
  public synchronized int takeInt() {
    int val = Integer.MAX_VALUE;
    if (length != 0) {
      try {
        val = Integer.parseInt(TextFilter.stripPlusPrefix(new String(buffer, 0, length)));
      } catch (NumberFormatException ex) {
        // do nothing
      }
    }
    clear();
    return val;
  }

  /**
   * Same as takeInt, but yields null instead of Integer.MAX_VALUE.
   */
  public synchronized Integer takeInteger() {
    Integer val = null;
    if (length != 0) {
      try {
        val = Integer.parseInt(TextFilter.stripPlusPrefix(new String(buffer, 0, length)));
      } catch (NumberFormatException ex) {
        // do nothing
      }
    }
    clear();
    return val;
  }

}
