/*
 * Handles clicks on the confirmation dialog. Positive clears confirmSend and replays the pending
 * item, through selectItem with the stored value for a slider or through isItemSelected otherwise.
 * Any other button refreshes the menu.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.DialogInterface;

class NavigationMenuDialogListener implements DialogInterface.OnClickListener {
    final NavigationMenuViewActivity activity;

    NavigationMenuDialogListener(NavigationMenuViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whatButton) {
        switch (whatButton) {
            case DialogInterface.BUTTON_POSITIVE:
                // confirmSend must be cleared before the replay, or the replay would ask for
                // confirmation again.
                activity.confirmSend = false; // do it!
                if (activity.pendingSliderFlag) {
                    activity.selectItem(activity.pendingItemId, activity.pendingSliderValue);
                } else {
                    activity.isItemSelected(activity.pendingItemId); // trigger selection again when confirmSend==false
                }
                break;
            default:
                // refresh the menu
                activity.refreshMenuList();
        }
    }
};
