/*
 * Marks a text range whose colour is left open at parse time, for applyThemeColor to swap for a
 * real foreground colour later. Every instance equals every other instance and shares one hash
 * code.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

//Marker for custom span in black or white
class BlackWhiteMarker extends MarkupTag {
  
  @Override
  public String toString() {
    String displayString =  "FontColor:" + "BlackWhite";
    return displayString;
  }   
  
  @Override
  public boolean equals(Object object) {
    boolean retval = false;
    if (object instanceof BlackWhiteMarker) {
      retval = true;
    }
    return retval;
  }
  
  @Override
  public int hashCode() {
    int result = -1;            
    return result;
  }
  
  public BlackWhiteMarker() {
    super(-1);
  }

}
