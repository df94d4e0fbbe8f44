/*
 * Per-thread ParsePosition whose get resets it to index 0 with error index -1, so each parse in
 * CsvNumericParser starts fresh and is not misread through an error left by an earlier parse.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import java.text.ParsePosition;

class ParsePositionThreadLocal extends ThreadLocal {

  @Override
  public Object get() {
    return resetAndGet();
  }

  @Override
  protected Object initialValue() {
    return createParsePosition();
  }

  protected ParsePosition createParsePosition() {
    return new ParsePosition(0);
  }

  public ParsePosition resetAndGet() {
    // super.get is needed here; calling the overridden get would recurse into this method.
    ParsePosition parsePos = (ParsePosition) super.get();
    parsePos.setIndex(0);
    parsePos.setErrorIndex(-1);
    return parsePos;
  }
}
