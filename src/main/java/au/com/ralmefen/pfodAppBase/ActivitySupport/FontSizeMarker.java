/*
 * Holds an open size tag's signed step, that step summed with the enclosing size tags, and its
 * output start. Equality uses size alone, so a close tag finds the nearest open tag with the same
 * step.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class FontSizeMarker extends SpanMarker {
  int size = 0;
  private int cumulative = 0;
  private int start;
  private int end;

  public FontSizeMarker(int s, int beginIdx,int endIdx,int pos) {
    super(pos);
    size = s;
    start = beginIdx;
    end = endIdx;
  }

  public int getCumulative() {
    return cumulative;
  }

  /**
   * Base is the enclosing tag's cumulative value; for example, a -1 tag inside a +2 tag gets 1.
   */
  public void accumulate(int base) {
    cumulative = size + base ;
  }

  @Override
  public String toString() {
    int nChars = end - start + 1;
    if (nChars < 0) {
      nChars = 0;
    }
	String str = "FontSize:0";
	if (size > 0) {
        str = "FontSize:+"+size;
	 } else if (size < 0) {
        str = "FontSize:+"+size;
	 }
	str = str + " cum:"+cumulative;
    return str + " strIdx:"+getPosition();
  }

  

  @Override
  public int hashCode() {
    return size;
  }

  @Override
  public boolean equals(Object other) {
    return (other instanceof FontSizeMarker)? ((FontSizeMarker)other).size == size : false;
  }
}
