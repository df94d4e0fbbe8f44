/*
 * Holds an open colour tag's colour, the source range of its name for toString, and its output
 * start. Markers match by colour value alone, so MarkupSpanner finds the nearest open tag of the
 * same colour.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class FontColorMarker extends SpanMarker {

  Integer color = 0x00FFFFFF;
  private int start;
  private int end;

  public FontColorMarker(Integer c,int beginIdx, int endIdx, int pos) {
	  super(pos);
	  color = c;
	  start = beginIdx;
	  end = endIdx;
  }

  @Override
  public String toString() {
    // An empty or reversed range is clamped to zero chars.
    int nChars = end - start + 1;
    if (nChars < 0) {
      nChars = 0;
    }
    String colourName = new String(MarkupSpanner.source.getChars(), start, nChars);
    return "FontColor:"+ colourName+ " strIdx:"+getPosition();
  }


  @Override
  public boolean equals(Object other) {
    if (other instanceof FontColorMarker) {
      FontColorMarker o = (FontColorMarker)other;
      // A null colour means bw and matches only another null.
      if (o.color == null || this.color == null) {
        if (o.color == null && this.color == null) {
          return true;
        }
      return false;
      }
      return (o.color.intValue() == this.color.intValue());
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (this.color == null ? 0: this.color);
  }
}
