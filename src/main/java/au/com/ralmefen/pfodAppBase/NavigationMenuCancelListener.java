/*
 * Treats a cancelled confirmation dialog, as opposed to a button click, like a refusal by
 * refreshing the menu list.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.DialogInterface;

class NavigationMenuCancelListener implements DialogInterface.OnCancelListener {
    final NavigationMenuViewActivity activity;

    NavigationMenuCancelListener(NavigationMenuViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.refreshMenuList();
    }
}
