/*
 * Runnable that refills the menu from the navigation menu's bundle with the given animate flag,
 * always passing false for scrollToTop.
 */
package au.com.ralmefen.pfodAppBase;

class NavigationMenuUpdateRunnable implements Runnable {
    final NavigationMenuViewActivity activity;
    private final boolean animate;

    NavigationMenuUpdateRunnable(NavigationMenuViewActivity activity, boolean animate) {
        this.activity = activity;
        this.animate = animate;
    }

    @Override
    public void run() {

        activity.fillData(activity.navigationMenu.getBundle(), animate, false);
    }
}
