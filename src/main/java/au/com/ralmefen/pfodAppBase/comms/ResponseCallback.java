/*
 * Passes each decoded menu on to a chosen parser as an update, with the command text attached as
 * the menu's background command.
 */
package au.com.ralmefen.pfodAppBase.comms;

import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;
import au.com.ralmefen.pfodAppBase.ActivitySupport.Command;
import au.com.ralmefen.pfodAppBase.menu.Menu2;
import au.com.ralmefen.pfodAppBase.menu.UnsupportedMessageHandler;

public class ResponseCallback extends UnsupportedMessageHandler {

  private String text = null;
  private PfodParser parser;

  /**
   * Must be called before sendMenu, which otherwise has no parser. It also turns off PfodParser's
   * shared debug flag.
   */
  public void prepare(PfodParser pp, String command) {
    parser = pp;
    PfodParser.debug = false;
    text = command;
  }

  @Override
  public void sendMenu(Menu2 menu, int flags) {
    menu.setBackground(new Command(text, CmdType.NORMAL, true));
    parser.updateMenu(menu);
  }
}
