package au.com.ralmefen.pfodAppBase;

/**
 * Scrolls the raw data view to its bottom.
 * 
 */

class RawDataScroller implements Runnable {
  /**
   * Reference to the owning activity, whose scrollView and rawDataView are read on each run.
   */
  final RawDataViewActivity activity;

  RawDataScroller(RawDataViewActivity activity) {
    this.activity = activity;
  }
  /**
   * getBottom() reflects the last layout pass, so running before new text is laid out scrolls only
   * to the old bottom. x stays 0.
   */
  public void run() {
         activity.scrollView.smoothScrollTo(0, activity.rawDataView.getBottom());
    }
}
