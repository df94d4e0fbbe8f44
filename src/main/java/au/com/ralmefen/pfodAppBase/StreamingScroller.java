package au.com.ralmefen.pfodAppBase;

/**
 * A class for the raw data UI update
 * 
 */

class StreamingScroller implements Runnable {
  final StreamingRawDataViewActivity activity;

  StreamingScroller(StreamingRawDataViewActivity activity) {
    this.activity = activity;
  }
  /**
   * The target y is the bottom of rawDataView as of the last layout; x stays 0.
   */
  public void run() {
         activity.scrollView.smoothScrollTo(0, activity.rawDataView.getBottom());
    }
}
