/*
 * Runnable that makes the menu activity refill its view from the bundle of its current menu
 * command.
 */
package au.com.ralmefen.pfodAppBase;

import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;

class MenuRefreshRunnable implements Runnable {

    private final CmdType refreshMode;
    final NewMenuViewActivity activity;

    MenuRefreshRunnable(NewMenuViewActivity context, CmdType msgType){
      activity = context;
      refreshMode = msgType;
    }

    @Override
    public void run() {
      // The second argument is true only for REFRESH and the third only for PARTIAL_SLIDER; other
      // modes pass false twice.
      activity.fillData(activity.menuCommand.getBundle(), (refreshMode == CmdType.REFRESH), (refreshMode == CmdType.PARTIAL_SLIDER));
   }
  }
