/*
 * Handles the answer to a send-confirmation dialog: the positive button sends the pending
 * selection once, and any other button redraws the menu.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.DialogInterface;

class MenuDialogClickListener implements DialogInterface.OnClickListener {
    final NewMenuViewActivity activity;

    MenuDialogClickListener(NewMenuViewActivity context) {
      activity = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      switch (which) {
        // Clearing confirmSend first lets the following call send without asking again. A slider
        // command sends the stored slider value, and any other command sends the selected index.
        case DialogInterface.BUTTON_POSITIVE:
          //Yes button clicked
          activity.confirmSend = false; // just sent once
          if (activity.isSliderCommand) {
            activity.selectItem(activity.selectedIndex, activity.sliderValue);
          } else {
            activity.isItemSelected(activity.selectedIndex);
          }
          break;

        default:
          // any other button refreshes the menu
          activity.refreshMenu();
          break;
      }
    }
  }
