/*
 * Runnable that rebuilds the menu from the navigation menu's bundle on the thread it is posted to,
 * passing the animate and scrollToTop flags it was built with.
 */
package au.com.ralmefen.pfodAppBase;

class NavigationMenuFullUpdateRunnable implements Runnable {
    final NavigationMenuViewActivity activity;
    private final boolean animate;
    private final boolean scrollToTop;

    NavigationMenuFullUpdateRunnable(NavigationMenuViewActivity activity, boolean animate, boolean scrollToTop) {
        this.activity = activity;
        this.animate = animate;
        this.scrollToTop = scrollToTop;
    }

    @Override
    public void run() {
        activity.fillData(activity.navigationMenu.getBundle(), animate, scrollToTop);
    }
}
