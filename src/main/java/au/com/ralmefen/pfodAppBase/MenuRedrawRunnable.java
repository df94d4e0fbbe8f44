/*
 * Runnable that asks the menu activity to rebuild its view from the current command bundle.
 */
package au.com.ralmefen.pfodAppBase;

import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;

class MenuRedrawRunnable implements Runnable {

    private final CmdType refreshMode;
    final NewMenuViewActivity activity;

    MenuRedrawRunnable(NewMenuViewActivity context, CmdType msgType){
      activity = context;
      refreshMode = msgType;
    }

    @Override
    public void run() {
      // REFRESH sets the second argument and PARTIAL_SLIDER sets the third; any other CmdType
      // passes false for both.
      activity.fillData(activity.menuCommand.getBundle(), (refreshMode == CmdType.REFRESH), (refreshMode == CmdType.PARTIAL_SLIDER));
    }
  }
