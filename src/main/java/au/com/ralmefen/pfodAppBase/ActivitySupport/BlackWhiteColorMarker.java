/*
 * Span marker for bw colour tags that applyBlackWhiteColor later swaps for a black-or-white
 * foreground span.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class BlackWhiteColorMarker extends SpanMarker {

  @Override
  public String toString() {
    return "FontColor:BlackWhite";
  }

  @Override
  public boolean equals(Object obj) {
    // Any two instances compare equal, matching the constant hash.
    return ( obj instanceof BlackWhiteColorMarker)? true : false;
  }

  @Override
  public int hashCode() {
    return -1;
  }
  
  public BlackWhiteColorMarker() {
	  super(-1);
  }
}
