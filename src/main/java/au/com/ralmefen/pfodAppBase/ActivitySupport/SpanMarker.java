/*
 * Base for span markers, holding the output index where a span starts, or -1 when none is open.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class SpanMarker {

  private int position = -1;

  SpanMarker(int pos) {
    position = pos;
  }

  public void clearPosition() {
    position = -1;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int pos) {
    if (position != -1) {
      // should not be set twice
    }
    position = pos;
  }


}
