package au.com.ralmefen.pfodAppBase;

/*
 scrolls the debug view to the bottom of its text
 */
class ScrollToBottomRunnable implements Runnable {
    final DebugViewActivity activity;

    ScrollToBottomRunnable(DebugViewActivity a) {
        activity = a;
    }

    /**
     * Target y is the text view's bottom edge; x stays at 0.
     */
    @Override
    public void run() {
        int bottomY = activity.debugText.getBottom();
        activity.debugScroll.smoothScrollTo(0, bottomY);
    }
}
