/*
 * Event sink that receives a start and end range to style.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

public interface StyleRangeListener extends EventSink {
    
    void applyRange(int start, int end);
    
}
