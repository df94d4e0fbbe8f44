/*
 * Turns each command string from the pfodApp into the next designer screen, so the phone acts as
 * the device that builds pfod menus, saves them through ScreenDbAccess and writes Arduino code for
 * them. decode parses the bytes and strips an optional leading digit that gives the menu nesting
 * level. It then applies any per-level command rewrites and dispatches on the first character to
 * one handler per screen. Most handlers work in two steps: with nothing after their letter they
 * build a screen whose items carry new commands, and with more characters they apply the user's
 * choice, save it and return a short reply. State is shared between calls (currentMenu,
 * currentMenuItem, the per-level arrays, the choice lists and the on/off labels), so a selection
 * reply is only meaningful after the screen that built its list.
 */
package au.com.ralmefen.pfodDesigner;

import android.util.Log;

import au.com.ralmefen.pfodAppBase.ActivitySupport.AppHost;
import au.com.ralmefen.pfodAppBase.ActivitySupport.Colour;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StateConstants;
import au.com.ralmefen.pfodAppBase.TextFilter;
import au.com.ralmefen.pfodDesigner.board.BaudRate;
import au.com.ralmefen.pfodDesigner.board.BoardPin;
import au.com.ralmefen.pfodDesigner.board.BoardType;
import au.com.ralmefen.pfodDesigner.board.ConnectionType;
import au.com.ralmefen.pfodDesigner.board.DeviceRecord;
import au.com.ralmefen.pfodDesigner.board.IdleTimeout;
import au.com.ralmefen.pfodDesigner.board.MenuItemType;
import au.com.ralmefen.pfodDesigner.board.PinMode;
import au.com.ralmefen.pfodDesigner.board.PulseType;
import au.com.ralmefen.pfodDesigner.codegen.BleCodeGenerator;
import au.com.ralmefen.pfodDesigner.codegen.Cc3000SketchGenerator;
import au.com.ralmefen.pfodDesigner.codegen.CodeGenerator;
import au.com.ralmefen.pfodDesigner.codegen.CurieBleGenerator;
import au.com.ralmefen.pfodDesigner.codegen.Esp8266AtGenerator;
import au.com.ralmefen.pfodDesigner.codegen.Esp8266WifiGenerator;
import au.com.ralmefen.pfodDesigner.codegen.EthernetGenerator;
import au.com.ralmefen.pfodDesigner.codegen.LinkItBtGenerator;
import au.com.ralmefen.pfodDesigner.codegen.LinkItWifiGenerator;
import au.com.ralmefen.pfodDesigner.codegen.RFduinoBleGenerator;
import au.com.ralmefen.pfodDesigner.codegen.SerialCodeGenerator;
import au.com.ralmefen.pfodDesigner.codegen.SerialMega2560CodeGenerator;
import au.com.ralmefen.pfodDesigner.codegen.SerialMegaCodeGenerator;
import au.com.ralmefen.pfodDesigner.codegen.WildFireCodeGenerator;
import au.com.ralmefen.pfodDesigner.c.DeviceMsgParser;
import au.com.ralmefen.pfodDesigner.c.MessageDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

public class DesignerMsgProcessor extends DeviceMsgParser implements MessageDecoder {
  /**
   * Gates every Log call in this class; while it is false no command or reply text is written to
   * the log.
   */
  private boolean debugEnabled = false;

  /**
   * Host set through setDesignerActivity; handleWriteCodeCmd calls getRawWriter and markBackground
   * on it, so it must be set before a 'C' command arrives.
   */
  private ConnectionController designerActivity;
  private
  String logTag = "DesignerMsgProcessor";

  // start with default PulseIntervalMenu
  private PulseIntervalMenu menuStore = new PulseIntervalMenu();
  /**
   * Reply of the last decode call; decode sets it to "{}" first, so a command character matching
   * no case in its switch returns that empty reply.
   */
  private String responseMsg = "";

  /**
   * Menu the handlers read and change. decode overwrites it from menusByLevel at the start of
   * every call, so a menu that is loaded but not stored in menusByLevel is replaced on the next
   * command.
   */
  private PfodMenu currentMenu = new PfodMenu();
  /**
   * Connection and baud-rate record of the current menu's device; reloaded when a menu is created,
   * opened for editing or the Generate Code screen is shown, and written back with
   * insertScreenInfo after each baud or board selection.
   */
  private DeviceRecord serialConfig = new DeviceRecord();

  /**
   * Levels come from a single leading digit in decode and index the arrays below, so valid levels
   * run from 0 to 3.
   */
  private int maxMenuLevels = 4; // arrays store one entry per menu level

  /**
   * Menu shown at each level. decode takes currentMenu from here, while editItemOptionsText and
   * handleSubMenuEnterCmd fill the next level before the user moves down; entry 0 is the root menu
   * that handleWriteCodeCmd generates code from.
   */
  private PfodMenu[] menusByLevel = new PfodMenu[maxMenuLevels];

  /**
   * Item that was current when the user moved up to each level, saved by decode and restored when
   * an 'ep' command repeats at that same level.
   */
  private MenuItem2[] itemsByLevel = new MenuItem2[maxMenuLevels];
  /**
   * Item selected or created at each level by handleSelectItemToEditCmd or handleNewMenuItemCmd.
   * decode restores currentMenuItem from here when a lower level arrives, and the sub-menu
   * headings read entry currentLevel - 1 to show the parent button's encoded text.
   */
  private MenuItem2[] parentItemsByLevel = new MenuItem2[maxMenuLevels];

  // per level maps from a received command to the command to process instead
  private ArrayList cmdOverridesByLevel = new ArrayList(maxMenuLevels);

  /**
   * Level of the last decoded command; decode compares each new level with it to choose which
   * saved item to restore.
   */
  private int currentLevel = 0;
  /**
   * Digit put in front of every command this class emits, so the pfodApp's reply comes back tagged
   * with the level it belongs to.
   */
  private String levelPrefix = ""+currentLevel;

  /**
   * Item that the item-level handlers read and change; handleNewMenuCmd, handleSelectMenuToEditCmd
   * and handleDeleteEmptyMenusCmd set it to null, and it stays null until an item is selected or
   * created.
   */
  private MenuItem2 currentMenuItem;

  private final String prefixBgColour = "<bg0e0e18>";
  /**
   * Filled once in the constructor in the key order of Colour.byNameCopy. The colour screens list
   * it in that order and map replies back by position, so the array must keep the same order
   * between a screen and its reply.
   */
  private Colour colourChoices[] = new Colour[Colour.byNameCopy.size()];
  private final String prefixWhite = "<w>";
  private final String defaultPrefix = prefixBgColour + prefixWhite;
  /**
   * Lead-in for prompt text: the fixed background tag, then the secondary state's colour number as
   * padded hex, then a one-step size decrease.
   */
  private final String stdPrefix = prefixBgColour + "<" + TextFilter.toPaddedHex(StateConstants.secondaryState.getColourNo().intValue()) + "><-2>";

  private final String labelOpenTag = "<l>";
  private final String labelCloseTag = "</l>";
  /**
   * Named command characters used when building item commands; they match the cases of the switch
   * in decode.
   */
  private final char cmdLowerA = 'a';
  private final char cmdLowerB = 'b';
  private final char cmdLowerC = 'c';
  private final char cmdLowerD = 'd';
  private final char cmdLowerE = 'e';
  private final char cmdLowerF = 'f';
  private final char cmdLowerG = 'g';
  private final char cmdLowerH = 'h';
  private final char cmdLowerJ = 'j';
  private final char cmdLowerK = 'k';
  private final char cmdLowerL = 'l';
  private final char cmdLowerM = 'm';
  private final char cmdLowerN = 'n';
  private final char cmdLowerO = 'o';
  private final char cmdLowerP = 'p';
  private final char cmdLowerQ = 'q';
  private final char cmdLowerR = 'r';
  private final char cmdLowerS = 's';
  private final char cmdLowerT = 't';
  private final char cmdLowerU = 'u';
  private final char cmdLowerV = 'v';
  private final char cmdLowerW = 'w';
  private final char cmdLowerX = 'x';
  private final char cmdLowerY = 'y';
  private final char cmdLowerZ = 'z';

  private final char cmdUpperA = 'A';
  private final char cmdUpperB = 'B';
  private final char cmdUpperC = 'C';
  private final char cmdUpperD = 'D';
  private final char cmdUpperE = 'E';
  private final char cmdUpperF = 'F';
  private final char cmdUpperG = 'G';
  private final char cmdUpperH = 'H';
  private final char cmdUpperI = 'I';
  private final char cmdUpperJ = 'J';
  private final char cmdUpperK = 'K';
  private final char cmdUpperL = 'L';
  private final char cmdUpperM = 'M';
  private final char cmdUpperN = 'N';
  private final char cmdUpperO = 'O';
  private final char cmdUpperP = 'P';
  private final char cmdUpperQ = 'Q';
  private final char cmdUpperS = 'S';
  private final char cmdUpperZ = 'Z';

  /**
   * Boards listed by the last connection or device screen. A 'zs' reply is an index into this
   * list, so it is only meaningful after the screen that filled it.
   */
  private ArrayList<BoardType> boardTypeChoices = new ArrayList<>();

  private String noItemsText = stdPrefix + "There are no Items in this menu";
  private String selectMoveText = stdPrefix + "Select the Item to be moved";

  /**
   * Set by handleSelectMoveItemCmd and read by handleMoveItemCmd; handleSelectMoveItemCmd sets it
   * back to null each time it runs.
   */
  private MenuItem2 itemToMove = null;
  /**
   * Position that handleDeleteItemsCmd passes to buildPaddedMessageTo after a deletion; it is set
   * from getItemLimit when the delete screen is first shown, or 0 if the menu has no items.
   */
  private int deleteStartIndex = 0;
  private String deleteItemText = (stdPrefix + "Click the item to be removed from the menu\n"
      + "<-2>Use the mobile's back button to return to the <i><y>Editing Menu</i> screen");
  private String noMoreDeleteText = stdPrefix + "No more items to delete.\n"
      + "<-2>Use the mobile's back button to return to the <i><y>Editing Menu</i> screen";

  private final String lowLabel = "Low";
  private final String highLabel = "High";
  /**
   * Labels of the on/off slider's two ends. editItemOptionsText resets them to Low and High, then
   * loads the item's saved labels, and the 'F', 'G' and 'S' handlers edit and save them as
   * "off\on".
   */
  private String offStateText = lowLabel;
  private String onStateText = highLabel;

  /**
   * Sub-menu linked to the current item, loaded by editItemOptionsText and also stored one level
   * down in menusByLevel.
   */
  private PfodMenu subMenuCandidate = null;
  /**
   * Labels for the refresh-interval slider, joined once from IdleTimeout; editCurrentMenu and
   * refreshIntervalText put them after the slider's current ordinal.
   */
  private String refreshIntervalText = IdleTimeout.joinLabels();

  /**
   * Smallest length offered in the rename screen; a longer current name raises the limit to its
   * own UTF-8 byte length.
   */
  private int minNameBytes = 30; // minimum length offered for menu names

  /**
   * Text kept between calls: handleMenuNameCmd holds the new name here, and
   * handleDeleteEmptyMenusCmd holds the name of the menu it deletes.
   */
  private String pendingName = "";

  /**
   * Command character, pin and offered type list chosen when the new-item screen is shown; the 's'
   * reply of handleNewMenuItemCmd reads all three, so that screen must come first.
   */
  private String newItemCmdChar = " ";
  private BoardPin newItemPin = BoardPin.UNAVAILABLE;
  private MenuItemType[] newItemTypes = MenuItemType.values();

  /**
   * One slot per available letter plus one for the item's own command character, which
   * handleCmdCharCmd inserts into the list.
   */
  private char cmdCharChoices[] = new char[ScreenFormatter.getLetterCount() + 1];

  private String indentPrefix = "<+2>";
  private String blankLines = "\n\n\n\n\n\n\n";

  /**
   * Pins listed by the last pin screen, padded with UNAVAILABLE; a 'c' reply in handlePinCmd is an
   * index into it.
   */
  private BoardPin[] pinChoices;

  /**
   * Help lines placed above the list of empty menus while menus remain to be deleted.
   */
  private String noEmptyMenusHelp = stdPrefix + "Click the menu to be deleted\n"
      + "<-2>Use the mobile's back button to return to the main screen";
  private String noMoreEmptyMenusText = stdPrefix + "No more empty Menus to delete.\n"
      + "<-2>Use the mobile's back button to return to the main screen";

  /**
   * Copies each colour of Colour.byNameCopy into colourChoices and creates one empty override map
   * per level. decode reads cmdOverridesByLevel.get(level) without a check, so all maxMenuLevels
   * maps must exist before the first command.
   */
  public DesignerMsgProcessor() {
    super();
    responseMsg = "";
    int i = 0;
    for (String name : (Set<String>) Colour.byNameCopy.keySet()) {
      colourChoices[i] = (Colour) Colour.byNameCopy.get(name);
      i++;
    }

    for (int k = 0; k < maxMenuLevels; k++) {
      cmdOverridesByLevel.add(new HashMap() ); // create maxMenuLevels empty hash maps
    }
  }

  /**
   * The host is cast to ConnectionController; a host of any other type throws ClassCastException
   * here.
   */
  public void setDesignerActivity(AppHost activity) {
    this.designerActivity = (ConnectionController)activity;
  }

  /**
   * Decodes a command from the pfodApp and returns the designer screen to display.
   */
  @Override
  public String decode(byte[] newData) {
    responseMsg = "{}"; // be nice. just echo back modulo stuff.
  
    if (debugEnabled) Log.e(logTag, "Message:" + new String(newData));

    // parse fills the inherited parser state that getCommand, nextInt and nextString read, so it
    // must run before any handler is called.
    parse(newData);

    String fullCmd = getCommand();
    // This check only logs and does not change the result.
    if (fullCmd.equals("1ep")) {
      if (debugEnabled) Log.e(logTag, "Message: found 1ep");
    }

    // A leading digit is taken as the level only when more characters follow: "1ep" gives level 1
    // and command "ep", while a lone "5" stays at level 0 with command "5".
    int newLevel = 0;
    if (fullCmd.length() > 1) {
      if (Character.isDigit(fullCmd.charAt(0))) {
        newLevel = Integer.parseInt(""+fullCmd.charAt(0));
        if (debugEnabled) Log.e(logTag, ("New level is "+newLevel+" currentLevel is "+currentLevel));
        fullCmd = fullCmd.substring(1); // strip off leading level
      }
    }
    // Going deeper saves the current item under the new level. Going shallower restores the item
    // picked at the target level and clears the old level's rewrites. Repeating 'ep' at the same
    // level restores the item saved on arrival. For example, "1ep" from level 0 saves the sub-menu
    // button in itemsByLevel[1], and a later "1ep" at level 1 restores it.
    if (newLevel > currentLevel) {
      itemsByLevel[newLevel] = currentMenuItem; // store new menu parent with its new level
    } else if (newLevel < currentLevel) {
      // restore last saved menu Item
      currentMenuItem = parentItemsByLevel[newLevel];
      if (debugEnabled) Log.e(logTag, ("Restoring currentMenuItem to "+currentMenuItem));
      ((HashMap) cmdOverridesByLevel.get(currentLevel)).clear(); // clear any mappings in cmdOverrides for this level
    } else {
      // newLevel == currentLevel
      if ("ep".equals(fullCmd)) {
        // reset currentMenuItem to original value
        currentMenuItem = itemsByLevel[newLevel];
        if (debugEnabled) Log.e(logTag, ("Found 'ep' cmd. Restoring currentMenuItem to "+currentMenuItem));
      }
    }
    // Level and prefix are set before dispatch, so every handler builds its commands with the
    // level of the command it is answering.
    currentLevel = newLevel;
    levelPrefix = ""+currentLevel;

    // At a level where nothing has been stored yet this gives null; for example, before any menu
    // is created or opened, menusByLevel[0] is still null.
    currentMenu = menusByLevel[currentLevel];
    // Whole-command rewrite first. After handleNewMenuCmd stores "a" mapped to "b" plus the row
    // id, a later "a" at level 0 becomes that 'b' command and reopens the same menu instead of
    // creating another one.
    Object overrideObj = ((HashMap)cmdOverridesByLevel.get(currentLevel)).get(fullCmd);
    if (overrideObj != null) {
      // use the overridden cmd
      String overrideCmd = (String)overrideObj;
      if (debugEnabled) Log.e(logTag, ("Overrode fullCmd :"+fullCmd+" with :"+overrideCmd));
      fullCmd = overrideCmd;
    }
    // Characters after the command letter, kept so a rewrite of the letter alone can put them back
    // after the new letter.
    String inputStr = "";
    if (fullCmd.length() >= 1) {
      inputStr = fullCmd.substring(1);
    }
    char cmdByte  = fullCmd.charAt(0);
    // Second lookup uses only the first character and keeps the rest; a mapping of "t" to "u"
    // would turn "t3" into "u3".
    overrideObj = ((HashMap)cmdOverridesByLevel.get(currentLevel)).get("" + cmdByte);
    if (overrideObj != null) {
      cmdByte = ((String)overrideObj).charAt(0);
      if (debugEnabled) Log.e(logTag, ("Overridden cmd :"+fullCmd+" with "+cmdByte+inputStr));
      fullCmd = "" + cmdByte + inputStr;
    }
    // Every case passes startIdx 1, the position just after the command letter. 'H'/'h' and
    // 'S'/'s' share handlers, and 'Z', carried by header and help items, returns an empty reply so
    // clicking them changes nothing.
    switch ((byte) cmdByte) {
    case '.': // main menu
      // Going back to the main menu clears the rewrites of every level, so no redirect set during
      // earlier editing still applies.
      if (debugEnabled) Log.e(logTag, "mainMenu cmdOverride.clear()");
      // reset cmdOverrides
      for (int k = 0; k < maxMenuLevels; k++) {
        ((HashMap)cmdOverridesByLevel.get(k)).clear(); // clear any mappings in cmdOverrides for this level
      }
      responseMsg = mainMenuText();
      break;
    case 'A':
      responseMsg = handleSerialPortCmd(fullCmd, 1);
      break;
    case 'B':
      responseMsg = handleGenerateHelpCmd(fullCmd, 1);
      break;
    case 'C':
      responseMsg = handleWriteCodeCmd(fullCmd, 1);
      break;
    case 'D':
      responseMsg = handlePinCmd(fullCmd, 1);
      break;
    case 'E':
      responseMsg = handleOnOffHelpCmd(fullCmd, 1);
      break;
    case 'F':
      responseMsg = handleOutputTextOffCmd(fullCmd, 1);
      break;
    case 'G':
      responseMsg = handleOutputTextOnCmd(fullCmd, 1);
      break;
    case 'H':
    case 'h':
      responseMsg = handleEditPromptCmd(fullCmd, 1);
      break;
    case 'I':
      responseMsg = handleInitialStateCmd(fullCmd, 1);
      break;
    case 'J':
      responseMsg = handleDisplayCurrentMenuCmd(fullCmd, 1);
      break;
    case 'K':
      responseMsg = handleSelectItemToEditCmd(fullCmd, 1);
      break;
    case 'L':
      responseMsg = handleSubMenuHelpCmd(fullCmd, 1);
      break;
    case 'M': // set menu refresh interval
      responseMsg = handleSelectMenuCmd(fullCmd, 1);
      break;
    case 'N':
      responseMsg = handleDeleteEmptyMenusCmd(fullCmd, 1);
      break;
    case 'O':
      responseMsg = handleSelectMenuItemCmd(fullCmd, 1);
      break;
    case 'P':
      responseMsg = handleSubMenuEnterCmd(fullCmd, 1);
      break;
    case 'Q':
      responseMsg = handleToggleHelpCmd(fullCmd, 1);
      break;
    case 'S':
    case 's':
      responseMsg = handleDisplayTextCmd(fullCmd, 1);
      break;
    case 'Z':
      responseMsg = "{}";
      break;
    case 'a': //newMenu
      responseMsg = handleNewMenuCmd(fullCmd, 1);
      break;
    case 'b': // menu to edit
      responseMsg = handleSelectMenuToEditCmd(fullCmd, 1);
      break;
    case 'c':
      responseMsg = handleMainHelpCmd(fullCmd, 1);
      break;
    case 'd':
      responseMsg = handleEditItemSettingsCmd(fullCmd, 1);
      break;
    case 'e':
      responseMsg = handleEditItemCmd(fullCmd, 1);
      break;
    case 'f':
      responseMsg = handleSubMenuButtonHelpCmd(fullCmd, 1);
      break;
    case 'g':
      responseMsg = handleDisplayEditMenuCmd(fullCmd, 1);
      break;
    case 'j':
      responseMsg = handleMenuNameCmd(fullCmd, 1);
      break;
    case 'k':
      responseMsg = handleNewMenuItemCmd(fullCmd, 1);
      break;
    case 'l':
      responseMsg = handleGenerateCodeCmd(fullCmd, 1);
      break;
    case 'm':
      responseMsg = handleCmdCharCmd(fullCmd, 1);
      break;
    case 'n':
      responseMsg = handleMenuSettingsCmd(fullCmd, 1);
      break;
    case 'o':
      responseMsg = handlePromptTextColourCmd(fullCmd, 1);
      break;
    case 'p':
      responseMsg = handlePromptBgColourSelectCmd(fullCmd, 1);
      break;
    case 'q':
      responseMsg = handlePromptBgColourCmd(fullCmd, 1);
      break;
    case 'r':
      responseMsg = handleItemBgColourCmd(fullCmd, 1);
      break;
    case 't': // deleteItemsCmd
      responseMsg = handleDeleteItemsCmd(fullCmd, 1);
      break;
    case 'u':
      responseMsg = handleSelectMoveItemCmd(fullCmd, 1);
      break;
    case 'v':
      responseMsg = handleMoveItemCmd(fullCmd, 1);
      break;
    case 'w':
      responseMsg = handleMenuHelpCmd(fullCmd, 1);
      break;
    case 'x':
      responseMsg = handlePromptHelpCmd(fullCmd, 1);
      break;
    case 'y':
      responseMsg = handleButtonHelpCmd(fullCmd, 1);
      break;
    case 'z':
      responseMsg = handleConnectionTypeCmd(fullCmd, 1);
      break;
    default:
      break;
    }

    if (debugEnabled) Log.d(logTag, ("Returning msg:" + responseMsg));

    return responseMsg;

  }

  // delegates the command to menuStore
  private String handleSelectMenuItemCmd(String fullCmd, int startIdx) {
    // Forwards to menuStore with the handler's own letter as the return command. A bare "O" passes
    // '.' and index 0; a longer command passes its second character and the integer from nextInt.
    String response = "";
    String nextCMDRtn = fullCmd.substring(0, startIdx); // 0

    if (fullCmd.length() == startIdx) {
      char cmdCh = '.';
      int indx = 0;
      response = menuStore.processCommand(cmdCh, indx, nextCMDRtn, levelPrefix, currentMenuItem, currentMenu.getDeviceId());

    } else {
      char cmdCh = fullCmd.charAt(startIdx);//
      startIdx++;
      int indx = nextInt();
      response = menuStore.processCommand(cmdCh, indx, nextCMDRtn, levelPrefix, currentMenuItem, currentMenu.getDeviceId());
    }

    return response;
  }

  /**
   * The slider reply's integer is an IdleTimeout ordinal. Its duration in ms is stored on the menu
   * and saved; on success only the refresh item is redrawn as an update, and a save result of zero
   * or less shows the database's last error.
   */
  private String handleSelectMenuCmd(String fullCmd, int startIdx) {
    int choice = nextInt();
    currentMenu.setTimeoutValue(IdleTimeout.fromOrdinal(choice).getDurationMs());
    long rc = ScreenDbAccess.updateScreen(currentMenu);
    String response = "{}";
    if (rc <= 0) {
      response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
    } else {
      response = refreshIntervalText(choice);
    }
    return response;
  }

  private String handleGenerateCodeCmd(String fullCmd, int startIdx) {

    char ch;
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    if (fullCmd.length() == startIdx) {
      // on main menu

      serialConfig = ScreenDbAccess.loadScreenInfo(currentMenu.getDeviceId());
      BoardType board = serialConfig.getConnection();

      BaudRate rate = serialConfig.getBaudRate();

      response = "{." + stdPrefix + "Generate Code Menu<b>\n"
              + labelOpenTag + currentMenu.getName() + labelCloseTag + "</b><-2>\n"
              + "Set the Connection and baud rate that will be used to send and recieve the pfod messages\n"
              + "and then click the \"Write Code\" button.|C~<w>Write Code to file";

      // The connection item sends 'z', which opens the category list in handleConnectionTypeCmd.
      String device = "|z~<w>Using " + board.getHtml()
              + "\n<-3><b><y>Click here to change.";
      response += device;
      if (board.getParser() == null) { // baud rate choice only offered when there is no parser
        String serialPort = "|A~<w>Using " + rate.getDescription()
                + "\n<-3><b><y>Click here to change.";
        response += serialPort;
      }
      response += "|B~<w>Help"
              + "}";
    } else {
      // Characters after the command letter are read but not acted on, so the reply stays "{}";
      // several handlers below follow the same pattern.
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }
    return response;
  }

  private String handleGenerateHelpCmd(String fullCmd, int startIdx) {
    char ch;
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    if (fullCmd.length() == startIdx) {
      // Static help page; its 'Z' header item returns an empty reply when clicked.
      response = "{." + "|Z~" + stdPrefix + "<ex i>"
              + "<b><+2>Generate Code Help</b>"
              + "\n\n<-1>"
              + "The code is written to the file\n"
              + "<b>/pfodAppRawData/pfodDesigner.txt</b>\n on your mobile. "
              + "The generated code overwrites any previously generated code in the file. "
              + "Transfer that code to your computer and upload it to your arduino.\n"
              + "\nFor Output On/Off slider menu items complete Arduino code is generated.\n"
              + "\nFor Buttons, only the code required to parse the command is generated.  "
              + "You need to add your own action code for the button command, as indicated "
              + "by the comments in the generated code."
              + "\n\nThe pfod messages need to be sent and recieved via bluetooth, "
              + "wifi/ethernet or SMS.\n"
              + "Usually pins D0 and D1 are used but different Arduino boards use either <b>Serial</b> or "
              + "<b>Serial1</b> to access these pins.\n"
              + "\nThe boards that use <b>Serial</b> for accessing D0 and D1 also often have "
              + "these pins connect to the USB input so you should remove the bluetooth/wifi hardware "
              + "when programming these boards, e.g Uno, Mega, etc"
              + "\n\n"
              + "<i>Use the back button to return to the Generate Code Menu}";
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }
    return response;
  }

  private String handleSerialPortCmd(String fullCmd, int startIdx) {
    char ch;
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    if (fullCmd.length() == startIdx) {
      // on main menu

      String selectData = "{?As`" + BaudRate.toOrdinal(serialConfig.getBaudRate())
              + "~" + stdPrefix + "Select the baud rate to use for the serial port in the Generated Code for\n"
              + "<i>" + labelOpenTag + currentMenu.getName() + labelCloseTag + "</i>\n";

      BaudRate[] baudChoices = BaudRate.values();
      for (BaudRate choice : baudChoices) {
        if (choice.isSerialBaud()) {
          selectData += "|" + choice.getDescription();
        }
      }

      selectData += "}";

      return selectData;
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }
    // 's' carries the chosen index; BaudRate.fromOrdinal maps it, and insertScreenInfo stores the
    // whole updated record.
    switch ((byte) ch) {
    case 's': {
      int choice = nextInt();
      serialConfig.setBaudRate(BaudRate.fromOrdinal(choice));
      ScreenDbAccess.insertScreenInfo(serialConfig);
    }
    break;
    default:
      response = ScreenFormatter.formatErrorScreen("No selection for SerialPort");
    }
    return response;
  }

  private String handleConnectionTypeCmd(String fullCmd, int startIdx) {
    char ch;
    String response = "{}";

    // Read before the branches so the screen can show the saved board's category and description.
    BoardType connection = serialConfig.getConnection();

    String nextCMDRtn = fullCmd.substring(0, startIdx);

    if (fullCmd.length() == startIdx) {
      // on main menu

      String selectData = "{." + stdPrefix + "<-1>Select the communication hardware type\n"
              + "current selection from</-1>\n"
              + "<i>" + connection.getCategory().getLabel() + "</i>"
              + "\nis"
              + "\n<b><+2>" + connection.getDescription() + "</b>";
      selectData += "\n<-2><i>Use the mobile's back button to return to\n"
              + "the <b>Generate Code Menu</b> screen\n";
      // Each category becomes an item "zg" plus its position in ConnectionType.values(), e.g. the
      // third category sends "zg2".
      ConnectionType[] connectionChoices = ConnectionType.values();
      int i = 0;
      for (ConnectionType choice : connectionChoices) {
        selectData += "|zg" + i + "~" + choice.getLabel();
        i++;
      }

      selectData += "}";

      return selectData;

    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }

    switch ((byte) ch) {
    // For "zg2": the 'g' moves startIdx to 2, the '2' maps to ordinal 2, and connectionChoicesText
    // gets startIdx 1 back. A missing digit gives an error screen, and only one digit is read, so
    // ordinals above 9 cannot be chosen.
    case 'g':
      if (startIdx < fullCmd.length()) {
        ch = fullCmd.charAt(startIdx);
        ConnectionType type = ConnectionType.fromOrdinal(ch - '0'); // map digit char to ordinal
        response = connectionChoicesText(fullCmd, --startIdx, type);
      } else {
        response = ScreenFormatter.formatErrorScreen("No selection for Connection Type");
      }
      break;
    // startIdx is stepped back to 1 so handleSerialDeviceCmd sees "zs" as a command with a
    // selection character.
    case 's':
      response = handleSerialDeviceCmd(fullCmd, --startIdx);
      break;
    default:
      response = ScreenFormatter.formatErrorScreen("No selection for Connection Type");
    }
    return response;
  }

  /**
   * Rebuilds boardTypeChoices with the supported boards of one category, in BoardType order, and
   * preselects the saved board; choiceIdx stays -1 when that board belongs to another category.
   * The screen's 'zs' reply reaches handleSerialDeviceCmd, which indexes this same list.
   */
  private String connectionChoicesText(String fullCmd, int startIdx, ConnectionType type) {

    String nextCMDRtn = fullCmd.substring(0, startIdx);
    boardTypeChoices.clear();
    int i = 0;
    int choiceIdx = -1;
    for (BoardType board : BoardType.values()) {
      if (board.getCategory().equals(type) && board.isSupported()) {
        boardTypeChoices.add(board);
        if (board == serialConfig.getConnection()) {
          choiceIdx = i;
        }
        i++;
      }
    }
    String selectData = "{?zs`" + choiceIdx + "~" + stdPrefix + "Select the connection to use\n"
            + "in the Generated Code for\n"
            + "<i>" + labelOpenTag + currentMenu.getName() + labelCloseTag + "</i>\n";

    for (BoardType choice : boardTypeChoices) {
      selectData += "|" + choice.getHtml();
    }

    selectData += "}";

    return selectData;
  }

  private String handleSerialDeviceCmd(String fullCmd, int startIdx) {
    char ch;
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    // Same list built over every supported board; choiceIdx stays 0 when the saved board is not
    // supported, so the first board is preselected.
    if (fullCmd.length() == startIdx) {
      // on main menu
      boardTypeChoices.clear();
      int i = 0;
      int choiceIdx = 0;
      for (BoardType board : BoardType.values()) {
        if (board.isSupported()) {
          boardTypeChoices.add(board);
          if (board == serialConfig.getConnection()) {
            choiceIdx = i;
          }
          i++;
        }
      }
      String selectData = "{?zs`" + choiceIdx + "~" + stdPrefix
              + "Select the serial port/device to use in the Generated Code for\n"
              + "<i>" + labelOpenTag + currentMenu.getName() + labelCloseTag + "</i>\n";

      for (BoardType choice : boardTypeChoices) {
        selectData += "|" + choice.getHtml();
      }

      selectData += "}";

      return selectData;

    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }

    switch ((byte) ch) {

    // The index refers to the most recent list display; one outside that list makes ArrayList.get
    // throw IndexOutOfBoundsException. The new board is saved with insertScreenInfo.
    case 's':
      int choice = nextInt();
      serialConfig.setConnection(boardTypeChoices.get(choice));
      ScreenDbAccess.insertScreenInfo(serialConfig);
      response = "{}";
      break;
    default:
      response = ScreenFormatter.formatErrorScreen("No selection for SerialPort");
    }
    return response;
  }

  private String handleWriteCodeCmd(String fullCmd, int startIdx) {
    char ch;
    String response = "{}"; // responseMsg
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    if (fullCmd.length() == startIdx) {
      // on main menu, no indices
      if (designerActivity.getRawWriter() != null) {
        designerActivity.getRawWriter().reset();
      }
      designerActivity.markBackground();
      BoardType boardType = serialConfig.getConnection();

      // fileStatus ends with "}\n", so the generated code is appended after the screen in the same
      // reply.
      String fileStatus = "{=" + stdPrefix + "<i>" + labelOpenTag + menusByLevel[0].getName() + labelCloseTag + "</i>\n"
              + "code written to\n"
              + "<b><-1>/pfodAppRawData/pfodDesigner.txt</b>\n\n"
              + "Replaces previously generated code.\n"
              + "<-2>Use the mobile's back button to return to the <b>Generate Code Menu</b> screen}\n";

      // Fallback generator for plain Serial at 9600 baud, used when the saved board matches none
      // of the branches below. Every branch generates from menusByLevel[0], the root menu,
      // whatever level the user is on.
      CodeGenerator current = new SerialCodeGenerator(menusByLevel[0], BoardType.SERIAL, BaudRate.BAUD_9600);
      if (BoardType.ESP8266.equals(boardType) || BoardType.OLIMEX_ESP8266_EVB.equals(boardType)) {
        current = new Esp8266WifiGenerator(menusByLevel[0], serialConfig.getConnection(), serialConfig.getBaudRate());
      } else if (BoardType.RFDUINO_BLE.equals(boardType)) {
        current = new RFduinoBleGenerator(menusByLevel[0], serialConfig.getConnection(), serialConfig.getBaudRate());
      } else if (BoardType.GENUNIO_101_BLE.equals(boardType)) {
        current = new CurieBleGenerator(menusByLevel[0], serialConfig.getConnection(), serialConfig.getBaudRate());
      } else if (BoardType.REDBEARLAB_BLE.equals(boardType)) {
        current = new BleCodeGenerator(menusByLevel[0], serialConfig.getConnection(), serialConfig.getBaudRate());
      } else if (BoardType.LINKIT_ONE_BT.equals(boardType)) {
        current = new LinkItBtGenerator(menusByLevel[0], serialConfig.getConnection(), serialConfig.getBaudRate());
      } else if (BoardType.LINKIT_ONE_WIFI.equals(boardType)) {
        current = new LinkItWifiGenerator(menusByLevel[0], serialConfig.getConnection(), serialConfig.getBaudRate());
      } else if (BoardType.SMS_SIM900_S.equals(boardType)) {
        current = new SerialMega2560CodeGenerator(menusByLevel[0], serialConfig.getConnection(), serialConfig.getBaudRate());
      } else if (BoardType.SMS_SIM900_I.equals(boardType)) {
        current = new SerialMegaCodeGenerator(menusByLevel[0], serialConfig.getConnection(), serialConfig.getBaudRate());
      } else if (BoardType.WildFire.equals(boardType)) {
        current = new WildFireCodeGenerator(menusByLevel[0], serialConfig.getConnection(), serialConfig.getBaudRate());
      } else if (BoardType.Adafruit_CC3000.equals(boardType)) {
        current = new Cc3000SketchGenerator(menusByLevel[0], serialConfig.getConnection(), serialConfig.getBaudRate());
      } else if (BoardType.Ethernet.equals(boardType)) {
        current = new EthernetGenerator(menusByLevel[0], serialConfig.getConnection(), serialConfig.getBaudRate());
      } else if (BoardType.ESP8266_AT_SERIAL.equals(boardType) || BoardType.ESP8266_AT_SERIAL1.equals(boardType)) {
        current = new Esp8266AtGenerator(menusByLevel[0], serialConfig.getConnection(), serialConfig.getBaudRate());
      } else if (BoardType.SERIAL.equals(boardType) || BoardType.SERIAL1.equals(boardType) || BoardType.SERIAL2.equals(boardType)) {
        current = new SerialCodeGenerator(menusByLevel[0], serialConfig.getConnection(), serialConfig.getBaudRate());
      }
      // Initial capacity of 24576 characters is reserved for the generated text; the generator
      // returns the builder it wrote to.
      StringBuilder w = new StringBuilder(24576);
      w = current.generate(w);

      response = fileStatus + w.toString();
      if (debugEnabled) Log.d(logTag, response);
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }
    return response;
  }

  // handle selection of Output state
  private String handleInitialStateCmd(String fullCmd, int startIdx) {
    char ch;
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    if (fullCmd.length() == startIdx) {
      // on main menu, no indices
      BoardPin pin = currentMenuItem.getPin();
      int pinState = 0;
      PinMode state = pin.getMode();
      switch (state) {
      case Digital_Low:
        // already set default
        break;
      case Digital_High:
        pinState = 1;
        break;
      default:
        response = ScreenFormatter.formatErrorScreen("Pin is not set as a Digital Output for this Menu Item.");
        return response;
      }
      // Select screen answered with the level digit plus 'Is' and the chosen index.
      response = "{?" + levelPrefix + "Is`" + pinState + "~" + stdPrefix;
      response += "<+1>Choose the state you want\n<+2>Pin "
              + pin.getDisplayName() + "</+2>\nto be in when power is applied\nand after reset\n\n\n";

      // The voltage hints are added only for a real pin, i.e. a pin number of zero or more.
      String line1 = "|" + pin.getDisplayName() + " starts out <b>LOW</b>"
              + (pin.getPinNumber() >= 0 ? " <-1>(zero Volts)" : "");

      String line2 = "|" + pin.getDisplayName() + " starts out <b>HIGH</b>"
              + (pin.getPinNumber() >= 0 ? " <-1>(+Volts)" : "");

      response = response + line1 + line2 + "}";
      return response;
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }

    switch ((byte) ch) {
    case 's':
      // Reply 0 gives Digital_Low and any other index Digital_High; the change is saved with
      // updatePin, not updateScreen.
      int stateSelect = nextInt();
      BoardPin tmp = currentMenuItem.getPin();
      if (stateSelect == 0) {
        tmp.setMode(PinMode.Digital_Low);
      } else {
        tmp.setMode(PinMode.Digital_High);
      }
      boolean boolVal = ScreenDbAccess.updatePin(currentMenuItem, currentMenu.getDeviceId());
      if (boolVal) {
        response = "{}";
      } else {
        response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
      }
      break;
    default:
      response = ScreenFormatter.formatErrorScreen("No selection Ouput initial state");
    }
    return response;
  }

  /**
   * Top screen: Edit and Delete options appear only when getSubScreenCount is above zero, while
   * Start new Menu and Help always appear.
   */
  private String mainMenuText() {
    String menuTxt = "{." + stdPrefix + "<+2><b>pfod Designer</+2>\n"
            + "<+0><i>Download <b><bl><+1>pfodDesignerV2</b>\n"
            + "for new designs.\n"
            + "<b><bl><+1>pfodDesignerV2</b> supports designing charts and data logging and more menu options.</+0>\n";
    menuTxt += "<-1><-2>Use the mobile's back button to navigate back through the screens.";
    menuTxt += "|a~<w>Start new Menu";
    if (ScreenDbAccess.getSubScreenCount() > 0) {
      menuTxt += "|b~<w>Edit existing Menu";
    }
    if (ScreenDbAccess.getSubScreenCount() > 0) {
      menuTxt += "|N~<w>Delete empty Menu";
    }
    menuTxt += "|c~" + "<w>Help}";

    return menuTxt;
  }

  private String moveTargetText(int choice, MenuItem2 selectedItem) {
    // The 'vc' reply is preset to the item's current position, so confirming without a change puts
    // it back where it was.
    String selectData = "{?" + levelPrefix + "vc`" + choice + "~" + stdPrefix + "Moving \n"
            + "<i>" + selectedItem.getText2() + "</i>\n"
            + "Select where to move the item";

    selectData += currentMenu.buildItemList("<w>");

    selectData += "}";

    return selectData;
  }

  private String handleMoveItemCmd(String fullCmd, int startIdx) {
    char ch;
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    // Needs itemToMove from a preceding 'u' selection. A 'vc' reply with an index inserts the item
    // there and saves the menu; a failed save gives the error screen, otherwise "{}".
    if (fullCmd.length() == startIdx) {
      // on main menu, no indices
      response = ScreenFormatter.formatErrorScreen("Move Item called with no selection.");

    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;

      switch ((byte) ch) {
      case 'c':
        int choice = nextInt();
        currentMenu.insertItem(itemToMove, choice);
        long rc = ScreenDbAccess.updateScreen(currentMenu);
        if (rc <= 0) {
          response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
        }
        break;
      default:
      }
    }
    return response;
  }

  private String handleSelectMoveItemCmd(String fullCmd, int startIdx) {
    char ch;
    String response = "{}";
    // Cleared on every call, so a move reply only works after a selection made on this screen.
    itemToMove = null;
    String nextCMDRtn = fullCmd.substring(0, startIdx);
    String commandMsg = selectMoveText;

    if (fullCmd.length() == startIdx) {
      // on main menu, no indices
      if (currentMenu.firstItem == null) {
        commandMsg = noItemsText;
      }
      // The screen lists the items with commands starting with the level digit and 'u'; with no
      // items it shows only the no-items text.
      response = currentMenu.buildPaddedMessage(levelPrefix + "u", "<w>", commandMsg);

    } else {
      // The whole remainder is the index, e.g. "u2" gives "2", and a non-number lands in the catch
      // below and returns an error screen.
      String idxStr = fullCmd.substring(startIdx);
      ch = fullCmd.charAt(startIdx);
      startIdx++;

      if (currentMenu.firstItem == null) {
        response = ScreenFormatter.formatNotCompletedScreen("There are no Items on this Menu.");
        return response;
      }

      long idx = 0L;
      try {
        idx = Long.parseLong(idxStr);

        int currentIdx = 0;
        MenuItem2 selectedItem = null;
        MenuItem2 current = currentMenu.firstItem;
        // Walks the linked items counting from 0, so index 2 selects the third item. An index past
        // the end leaves selectedItem null and returns "{}".
        while (current != null) {
          if (currentIdx == idx) {
            // found selected item
            selectedItem = current;
            break;
          }
          currentIdx++;
          current = (MenuItem2) current.getNext();
        }
        if (selectedItem != null) {
          itemToMove = selectedItem;

          response = moveTargetText(currentIdx, itemToMove);

        } else {
          response = "{}";
        }

      } catch (Throwable e) {
        if (debugEnabled) Log.e(logTag, "selectMenuItemToMove:", e);
        response = ScreenFormatter.formatErrorScreen("Error parsing menu item index '" + idxStr + "'");
        return response;
      }

    }
    return response;
  }

  private String handleDeleteItemsCmd(String fullCmd, int startIdx) {
    char ch;
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    // Screen for choosing the item to delete; every item is shown with the red Delete lead-in and
    // answers with the level digit, 't' and its index.
    if (fullCmd.length() == startIdx) { // front command for current menu
      String commandMsg;
      deleteStartIndex = 0;
      commandMsg = noMoreDeleteText;
      if (currentMenu.firstItem != null) {
        // have items to delete
        deleteStartIndex = currentMenu.getItemLimit();
        commandMsg  = deleteItemText; //
      }
      response = currentMenu.buildPaddedMessage(levelPrefix + "t", "<bg r><w>Delete\n", commandMsg);

    } else {
      // Parsed the same way as in handleSelectMoveItemCmd: the remainder after 't' is the item
      // index.
      String idxStr = fullCmd.substring(startIdx);
      ch = fullCmd.charAt(startIdx);
      startIdx++;

      if (currentMenu.firstItem == null) {
        response = ScreenFormatter.formatNotCompletedScreen("There are no Items on this Menu.");
        return response;
      }

      long idx = 0L;
      try {
        idx = Long.parseLong(idxStr);

        int currentIdx = 0;
        MenuItem2 selectedItem = null;
        MenuItem2 current = currentMenu.firstItem;
        while (current != null) {
          if (currentIdx == idx) {
            // found selected item
            selectedItem = current;
            break;
          }
          currentIdx++;
          current = (MenuItem2) current.getNext();
        }
        String delMsg = "";
        if (selectedItem != null) {
          PfodMenu subMenu = null;
          // An item whose type isLimited links to a sub-menu row. That sub-menu is loaded, and
          // deletion is refused while its getItemLimit is above zero, with a message telling the
          // user to empty it first.
          if (selectedItem.getItemType().isLimited()) {
            // see if subMenu can be deleted
            subMenu = ScreenDbAccess.loadScreen(selectedItem.getScreenRowId());
            if (subMenu.getItemLimit() > 0) {
              String errMsg = "Cannot delete \n  "
                      + selectedItem.getText2() + "\n"
                      + "It is a subMenu button that is connected to \n"
                      + "  " + subMenu.getName() + "\n"
                      + "Delete all the menu items from " + subMenu.getName()
                      + " first.";
              response = ScreenFormatter.formatNotCompletedScreen(errMsg);
              return response;
            }
            // else can delete it
            long rc = ScreenDbAccess.deleteScreen(selectedItem.getScreenRowId());
            if (rc <= 0) {
              response = ScreenFormatter.formatErrorScreen("Error trying to delete " + subMenu.getName());
              return response;
            }
          }
          // removeItem returns null when the item is not in the list, which returns an error
          // screen without saving.
          MenuItem2 removedItem = currentMenu.removeItem(selectedItem);
          if (removedItem == null) {
            response = ScreenFormatter.formatErrorScreen("Could not find this Item to remove.");
            return response;
          }
          delMsg = stdPrefix + "Deleted "
                  + (selectedItem.getItemType().isLimited() ? "subMenu" : "Item") + "\n"
                  + "<i>" + selectedItem.getText2() + "</i>";

          if (selectedItem.getItemType().isLimited()) {
            delMsg += "\n<y>" + subMenu.getName() + "</y>";
          }
          delMsg += "\n\n";// to put screen back into delete more mode

          // Removes the item's own stored record through deleteSubScreen, then saves the shortened
          // menu; a failed save returns the error screen.
          ScreenDbAccess.deleteSubScreen(removedItem, currentMenu.getDeviceId());
          long rc = ScreenDbAccess.updateScreen(currentMenu);
          if (rc <= 0) {
            response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
            return response;
          }
        }
        // Chooses the follow-up text from what remains, so the screen keeps offering deletions
        // until the menu is empty.
        String nextDeleteMsg = noMoreDeleteText; // assume no more items
        if (currentMenu.firstItem != null) {
          nextDeleteMsg = deleteItemText; //
        }
        response = currentMenu.buildPaddedMessageTo(levelPrefix + "t", "<bg r><w>Delete\n", delMsg + nextDeleteMsg, deleteStartIndex);
        // Turns the full-menu form "{." into "{:", the form the other handlers use to redraw after
        // an edit.
        response = response.replace("{.", "{:");

      } catch (Throwable e) {
        if (debugEnabled) Log.e(logTag, "deleteMenuItems:", e);
        response = ScreenFormatter.formatErrorScreen("Error parsing menu item index '" + idxStr + "'");
        return response;
      }

    }
    return response;
  }

  // edits a menu item, 'p' opens the item's sub-menu
  private String handleEditItemCmd(String fullCmd, int startIdx) {
    char ch;
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    if (fullCmd.length() == startIdx) {
      // on main menu, no indices
      response = editItemOptionsText("{.", nextCMDRtn);
      response += "}";
      return response;
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }
    long rc = 0L;

    switch ((byte) ch) {
    // Each flag case flips the current value, so one click sets the style and the next clears it.
    case 'b': // set bold
      currentMenuItem.setBold(currentMenuItem.isBold() ? false : true);
      break;
    case 'u': // set underline
      currentMenuItem.setUnderline(currentMenuItem.isUnderline() ? false : true);
      break;
    case 'f': // set flash
      currentMenuItem.setExFill(currentMenuItem.isExFill() ? false : true);
      break;
    case 'o': // set intermittent sound
      currentMenuItem.setExStroke(currentMenuItem.isExStroke() ? false : true);
      break;
    case 'g': // set ignore user input
      currentMenuItem.setExInvert(currentMenuItem.isExInvert() ? false : true);
      break;
    case 'i': // set italic
      currentMenuItem.setItalic(currentMenuItem.isItalic() ? false : true);
      break;
    // Reached through the "(level+1)ep" item that editItemOptionsText shows for a sub-menu button.
    // decode has already moved down a level. This loads the linked screen again and returns its
    // editing menu without saving; a row id below zero gives an error screen instead.
    case 'p':
      // edit the sub-menu of this item
      if (currentMenuItem.getScreenRowId() >= 0) {
        currentMenu = ScreenDbAccess.loadScreen(currentMenuItem.getScreenRowId());
        response = editCurrentMenu();
        return response;
      }
      response = ScreenFormatter.formatErrorScreen("Expected to handling a subMenu item, but found "
              + currentMenuItem);
      return response;
    case 's': // set font
      // The integer following the 's' is the new font size.
      currentMenuItem.setFontSize(Integer.valueOf(nextInt()));
      break;
    // Toggles the pin's selected flag, which marks which slider end means high, and saves it, then
    // swaps the two labels. For example Low/High becomes High/Low and the command text is set to
    // "High\Low".
    case 'S':
      // select Style choice for OnOff
      currentMenuItem.getPin().toggleSelected(); // used as flag
      boolean boolVal = ScreenDbAccess.updatePin(currentMenuItem, currentMenu.getDeviceId()); // save pin mode change
      if (!boolVal) {
        response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
        return response;
      }
      // swap on and off text
      String tmp = offStateText;
      offStateText = onStateText;
      onStateText = tmp;
      String stateChoices = offStateText + "\\" + onStateText;
      currentMenuItem.setCommand(stateChoices);
      // hop down to set changed values
      break;
    default:
      break;
    }
    // save any changes to menu item
    rc = ScreenDbAccess.updateScreen(currentMenu);
    // Every case that breaks out of the switch, including unknown letters, saves the whole menu
    // and then redraws the options as an update.
    if (rc <= 0) {
      response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
      return response;
    }
    response = editItemOptionsText("{:", nextCMDRtn);
    response += "}";

    return response;

  }

  // edits a menu item, 'p' sets the item's value
  private String handleEditItemSettingsCmd(String fullCmd, int startIdx) {
    char ch;
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    // With no selection it shows the options for currentMenuItem; this handler serves items whose
    // type is not isLimited.
    if (fullCmd.length() == startIdx) {
      // on main menu, no indices
      response = editItemOptionsText("{.", nextCMDRtn);
      response += "}";
      return response;
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }
    long rc = 0;
    int indent = 0;

    boolean boolVal = false;

    // Same toggles and saves as handleEditItemCmd, except 'p', which stores a value instead of
    // opening a sub-menu.
    switch ((byte) ch) {
    case 'b': // set bold
      currentMenuItem.setBold(currentMenuItem.isBold() ? false : true);
      break;
    case 'u': // set underline
      currentMenuItem.setUnderline(currentMenuItem.isUnderline() ? false : true);
      break;
    case 'f': // set flash
      currentMenuItem.setExFill(currentMenuItem.isExFill() ? false : true);
      break;
    case 'o': // set intermittent sound
      currentMenuItem.setExStroke(currentMenuItem.isExStroke() ? false : true);
      break;
    case 'g': // set ignore user input
      currentMenuItem.setExInvert(currentMenuItem.isExInvert() ? false : true);
      break;
    case 'i': // set italic
      currentMenuItem.setItalic(currentMenuItem.isItalic() ? false : true);
      break;
    case 'p':
      // The integer after the 'p' becomes the item's indent; the preview line of the options
      // screen sends this 'dp' command.
      indent = nextInt();
      currentMenuItem.setIndent(indent);
      break;
    case 's': // set font
      currentMenuItem.setFontSize(Integer.valueOf(nextInt()));
      break;
    case 'S':
      // select Style choice for OnOff
      currentMenuItem.getPin().toggleSelected(); // used as flag
      boolVal = ScreenDbAccess.updatePin(currentMenuItem, currentMenu.getDeviceId()); // save pin mode change
      if (!boolVal) {
        response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
        return response;
      }
      // swap on and off text
      String tmp = offStateText;
      offStateText = onStateText;
      onStateText = tmp;
      String stateChoices = offStateText + "\\" + onStateText;
      currentMenuItem.setCommand(stateChoices);
      // hop down to set changed values
      break;
    default:
      break;
    }
    // save any changes to menu item
    rc = ScreenDbAccess.updateScreen(currentMenu);
    if (rc <= 0) {
      response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);

      return response;
    }
    response = editItemOptionsText("{:", nextCMDRtn);
    response += "}";

    return response;

  }

  /**
   * Builds the options screen for currentMenuItem, starting with method ("{." full or "{:"
   * update). The preview line, style toggles, colour items, command-character item and
   * type-specific help are included, with pin, initial-state and pulse items only for on/off
   * sliders and toggle buttons. prefixStr is the letter of the calling handler, 'e' or 'd', so
   * toggles come back to the same handler. The method also has side effects: it can raise and save
   * a short pulse, fills menusByLevel one level down for sub-menu buttons, and resets the on/off
   * labels.
   */
  private String editItemOptionsText(String method, String prefixStr) {
    String result = method;  // start menu
    // A pulsed item with under 100 ms is raised to 100 ms and saved before the screen is built,
    // e.g. a saved 50 ms pulse becomes 100 ms; a failed save returns only the error screen.
    if (!PulseType.NONE.equals(currentMenuItem.getPulseType())) {
      if (currentMenuItem.getPulseMs() < 100) {
        currentMenuItem.setPulseMs(100L);
        boolean boolVal = ScreenDbAccess.updatePin(currentMenuItem, currentMenu.getDeviceId());
        if (!boolVal) {
          result = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
          return result;
        }
      }
    }

    // The linked sub-menu is stored one level down so decode finds it as currentMenu when the
    // "(level+1)ep" command arrives; the arrays have four entries, so this needs currentLevel
    // below 3.
    if (currentMenuItem.getItemType().equals(MenuItemType.SUB_MENU)) {
      // display link to subMenu
      subMenuCandidate =
              ScreenDbAccess.loadScreen(currentMenuItem.getScreenRowId());
      menusByLevel[currentLevel + 1] = subMenuCandidate;
      String name = subMenuCandidate.getName();
      String command = currentMenuItem.getEncodedCommand();
      String encodedcommand = command;
      // Header line sent as the level digit plus "Z1". decode sends 'Z' to an empty reply, so
      // clicking it does nothing.
      String menuTxt = "|" + levelPrefix + cmdUpperZ + "1~<ex i>";
      menuTxt += "<-2><b><y><i><bg bl>Editing the Sub-Menu Button</b>\n"
              + encodedcommand;
      // edit subMenu items option
      menuTxt += "|" + (currentLevel + 1) + cmdLowerE + cmdLowerP + "~" + currentMenuItem.buildCommand();

      // The item just added carries the next level's digit with "ep", e.g. "1ep" from level 0, so
      // decode moves down a level and handleEditItemCmd's 'p' case opens the sub-menu.
      result += menuTxt;
    } else {
      // For other items the heading names the parent button's encoded text inside a sub-menu, or
      // the menu's name at the top level.
      String menuTxt1 = "|" + levelPrefix + cmdUpperZ + "1~<ex i><bg bl>";
      if (currentMenu.isSubMenu()) {
        // editing a sub menu item
        String encodedcommand = "";
        if (currentLevel > 0) {
          encodedcommand = parentItemsByLevel[currentLevel - 1].getEncodedCommand();
        }
        menuTxt1 += "<-2>Editing Menu Item from\n"
                + "<b>"
                + encodedcommand;
      } else {
        menuTxt1 += "<b>Editing Menu Item from\n"
                + labelOpenTag
                + currentMenu.getName();
      }

      // edit menu item options dCmd
      menuTxt1 += "|" + levelPrefix + cmdLowerD + cmdLowerP + "~" + currentMenuItem.buildCommand();

      // The preview added just above sends the level digit plus "dp", which
      // handleEditItemSettingsCmd stores as the item's indent.
      result += menuTxt1;
    }

    String stdStyle = "|" + levelPrefix + cmdUpperZ + "2~<ex i>";
    if (currentMenuItem.getItemType().equals(MenuItemType.SUB_MENU)) {
      // A sub-menu button whose ignore-input flag is set cannot be clicked to open its sub-menu,
      // so the screen asks the user to clear that flag first.
      if (currentMenuItem.getAttributes().isExInvert()) {
        stdStyle += "<i><-2><y>To edit the contents of the sub-menu, first remove "
                + "the \"User input Ignored\" setting below</i>\n";
      } else {
        stdStyle += "<i><-2><y>Click the button above to edit the contents of the sub-menu</i>\n";
      }
    }
    stdStyle += "<-2><b><i><bg bl>Options for changing the above\nmenu item follow";
    result += stdStyle;
    // Labels are reset for every item, then for an on/off slider split from getScaleStr on
    // backslash: "Off\On" gives Off and On, and a missing part keeps Low or High.
    offStateText = lowLabel;
    onStateText = highLabel;
    if (currentMenuItem.getItemType().equals(MenuItemType.MENU_ITEM_ON_OFF)) {
      // change default to previous setting
      String preSetCommand = currentMenuItem.getScaleStr();
      StringTokenizer tokens = new StringTokenizer(preSetCommand, "\\");
      offStateText = lowLabel;
      if (tokens.hasMoreTokens()) {
        offStateText = tokens.nextToken();
      }
      onStateText = highLabel;
      if (tokens.hasMoreTokens()) {
        onStateText = tokens.nextToken();
      }
    }

    // The F and G labels say which output level each text belongs to; when the pin's selected flag
    // is set the ends are swapped, so the off text is shown for high.
    if (currentMenuItem.getItemType().equals(MenuItemType.MENU_ITEM_ON_OFF)) {
      String text = "|" + levelPrefix + cmdUpperS + "~" + prefixWhite + "Edit Leading Text";
      text += "|" + levelPrefix + cmdUpperF + "~" + prefixWhite + "<-2>Edit</-2> " + offStateText
              + " <-2>text\n"
              + "<-1>for output "
              + (currentMenuItem.getPin().isSelected() ? "high" : "low");
      text += "|" + levelPrefix + cmdUpperG + "~" + prefixWhite + "<-2>Edit</-2> " + onStateText
              + " <-2>text\n"
              + "<-1>for output "
              + (currentMenuItem.getPin().isSelected() ? "low" : "high");
      // Swap uses the caller's letter, so it arrives as "eS" or "dS" and is handled by the same
      // editor that drew this screen.
      text += "|" + levelPrefix + prefixStr + "S" + "~" + prefixWhite + "<-2>Swap Slider Ends</-2> ";
      result += text;
    } else {
      result += "|" + levelPrefix + cmdUpperS + "~" + prefixWhite + "Edit Button Text";
    }
    // Pin, initial-state and pulse items are shown only for on/off sliders and toggle buttons, the
    // item types that drive an output.
    if (currentMenuItem.getItemType().equals(MenuItemType.MENU_ITEM_ON_OFF)
            || currentMenuItem.getItemType().equals(MenuItemType.MENU_ITEM_TOGGLE_BUTTON)) {
      String pinStr = "|" + levelPrefix + cmdUpperD + "~<w>";
      if (currentMenuItem.getPin().getPinNumber() < 0) {
        pinStr += "Not connected to an I/O pin";
      } else {
        pinStr += "Connected to pin " + currentMenuItem.getPin().getLabel();
      }
      pinStr += "\n<-3><b><y>Click here to change";
      result += pinStr;

      // The initial-state item is left out for pulsed outputs.
      if (PulseType.NONE.equals(currentMenuItem.getPulseType())) {
        // show initial state when output is not pulsed
        String statusStr = "|" + levelPrefix + cmdUpperI + "~<w>";
        statusStr += "<-1>On power up and after reset</-1>\n"
                + currentMenuItem.getPin().getDisplayName() + " is ";
        BoardPin myPin = currentMenuItem.getPin();
        PinMode state = myPin.getMode();

        switch (state) {

        case Digital_High:
          statusStr += "<b>HIGH</b>"
                  + (myPin.getPinNumber() >= 0 ? " <-1>(+Volts)" : "");
          break;
        default:
          statusStr += "<b>LOW</b>"
                  + (myPin.getPinNumber() >= 0 ? " <-1>(zero Volts)" : "");
          break;
        }
        statusStr += "\n<-3><b><y>Click here to change";
        result += statusStr;
      }
      String durationStr = "|" + levelPrefix + cmdUpperO + "~"
              + "<w>";
      if (PulseType.NONE.equals(currentMenuItem.getPulseType())) {
        durationStr += "Output is not pulsed.";
      } else {
        durationStr += "Output is " + currentMenuItem.getPulseType().getLabel() + "\n<b>";
        // For a pulsed output the type label is followed by the duration that
        // PfodMenu.formatDuration makes from getPulseMs.
        durationStr += PfodMenu.formatDuration(currentMenuItem.getPulseMs());
      }
      durationStr += "\n<-3><b><y>Click here to change";
      result += durationStr;

    }
    // font settings
    String stdFont = "|" + levelPrefix + prefixStr + "s" + "~" + prefixWhite + "Set Font Size &lt;`"
            + currentMenuItem.getAttributes().getNumberValue() + "`12`-6~>~+1";
    // The font size slider starts at the item's current size value and replies through the
    // caller's letter plus 's'.
    result += stdFont;
    // 'q' and 'r' open the item text colour and item background colour screens; the ignore-input
    // option is offered only for plain buttons.
    result += fontOptionsText('q', 'r', prefixStr,
            currentMenuItem.getAttributes(),
            prefixWhite,
            currentMenuItem.getItemType().equals(MenuItemType.MENU_ITEM_BUTTON));

    String menuTxt1c = "|" + levelPrefix + cmdLowerM + "~" + prefixWhite + "Change command char";
    result += menuTxt1c;

    // Help goes by type: 'E' for on/off sliders, 'Q' for toggle buttons, 'f' for sub-menu buttons
    // and 'y' for every other type.
    if (currentMenuItem.getItemType().equals(MenuItemType.MENU_ITEM_ON_OFF)) {
      String onOffHelp = "|" + levelPrefix + cmdUpperE + "~" + prefixWhite + "Help";
      result += onOffHelp;
    } else if (currentMenuItem.getItemType().equals(MenuItemType.MENU_ITEM_TOGGLE_BUTTON)) {
      String toggleHelp = "|" + levelPrefix + cmdUpperQ + "~" + prefixWhite + "Help";
      result += toggleHelp;
    } else if (currentMenuItem.getItemType().equals(MenuItemType.SUB_MENU)) {
      String subMenuHelp = "|" + levelPrefix + cmdLowerF + "~" + prefixWhite + "Help";
      result += subMenuHelp;
    } else {
      String buttonHelp = "|" + levelPrefix + cmdLowerY + "~" + prefixWhite + "Help";
      result += buttonHelp;
    }

    return result;
  }

  // item text colour
  private String handlePromptBgColourCmd(String fullCmd, int startIdx) {
    // Sets the current item's foreground colour; editItemOptionsText offers this as the 'q' Set
    // Font colour item.
    char ch;
    int choice = 0;
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    String current = currentMenuItem.getForegroundName();
    if (current == null) {
      current = "";
    }

    // Position 0 of the select list is Default, so a saved colour at colourChoices[2] is
    // preselected as 3, and an unknown or null name leaves Default preselected.
    for (int i = 0; i < colourChoices.length; i++) {
      if (current.equals(colourChoices[i].getFormatName())) {
        choice = i + 1; // off by one is 0 is default
        break;
      }
    }
    if (fullCmd.length() == startIdx) {
      // on main menu, no indices
      String colorData = "{?" + levelPrefix + nextCMDRtn + "c`" + choice + "~" + stdPrefix + "Select Colour for Item Text";

      colorData += colourChoicesText(StateConstants.primaryState.getColourNo());
      colorData += "}";

      return colorData;
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }

    // The reply is undone the same way: 3 becomes colourChoices[2], and 0 clears the item's colour
    // back to the default; values outside the list give an error screen without saving.
    switch ((byte) ch) {
    case 'c':
      choice = nextInt();
      if (choice == 0) {
        // reset to default state
        currentMenuItem.getAttributes().clearMessage();
      } else {
        // need to subtract one to get index in colourChoices
        choice--;
        if (choice < 0 || choice >= colourChoices.length) {
          response = ScreenFormatter.formatErrorScreen("Selection index:" + (choice + 1) + " outside selection range.");
          return response;
        }
        currentMenuItem.setForegroundName(colourChoices[choice].getFormatName());
      }
      long rc = ScreenDbAccess.updateScreen(currentMenu);
      if (rc <= 0) {
        response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
        return response;
      }
      break;
    default:
      break;
    }
    return response;
  }

  private String handleItemBgColourCmd(String fullCmd, int startIdx) {
    char ch;
    int choice = 0;
    String response = "{}";
    // Item background colour, the 'r' item of the options screen; the preselected entry is worked
    // out as for the text colour.
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    String current = currentMenuItem.getBackgroundName();
    if (current == null) {
      current = "";
    }

    for (int i = 0; i < colourChoices.length; i++) {
      if (current.equals(colourChoices[i].getFormatName())) {
        choice = i + 1; // off by one is 0 is default
        break;
      }
    }
    if (fullCmd.length() == startIdx) {
      // on main menu, no indices
      String colorData = "{?" + levelPrefix + nextCMDRtn + "c`" + choice + "~" + stdPrefix + "Select Item Background Colour";

      // The Default line shows the colour from currentMenu.resolveCode, or the tertiary state
      // colour when that is null.
      Integer defaultBgColour = currentMenu.resolveCode();
      if (defaultBgColour == null) {
        defaultBgColour = StateConstants.tertiaryState.getColourNo();
      }
      colorData += colourChoicesText(defaultBgColour);
      colorData += "}";

      return colorData;
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }

    switch ((byte) ch) {
    case 'c':
      choice = nextInt();
      // Choosing Default calls resetState on the item instead of storing a colour name, then the
      // menu is saved as for any other choice.
      if (choice == 0) {
        // reset to default state
        currentMenuItem.resetState();
      } else {
        // need to subtract one to get index in colourChoices
        choice--;
        if (choice < 0 || choice >= colourChoices.length) {
          response = ScreenFormatter.formatErrorScreen("Selection index:" + (choice + 1) + " outside selection range.");
          return response;
        }
          currentMenuItem.setBackgroundName(colourChoices[choice].getFormatName());
      }
      long rc = ScreenDbAccess.updateScreen(currentMenu);
      if (rc <= 0) {
        response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
        return response;
      }
      break;
    default:
      break;
    }
    return response;
  }

  private String handlePromptBgColourSelectCmd(String fullCmd, int startIdx) {
    char ch;
    int choice = 0;
    String response = "{}";
    // Background colour of the prompt area, the 'p' item of the prompt options; the prompt help
    // text says this colour is the whole screen's default.
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    String current = currentMenu.getBackgroundName();
    if (current == null) {
      current = "";
    }

    for (int i = 0; i < colourChoices.length; i++) {
      if (current.equals(colourChoices[i].getFormatName())) {
        choice = i + 1; // off by one is 0 is default
        break;
      }
    }
    if (fullCmd.length() == startIdx) {
      // on main menu, no indices
      String colorData = "{?" + levelPrefix + nextCMDRtn + "c`" + choice + "~" + stdPrefix + "Select Background Colour of the Prompt area";

      colorData += colourChoicesText(StateConstants.tertiaryState.getColourNo());
      colorData += "}";

      return colorData;
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }

    switch ((byte) ch) {
    case 'c':
      choice = nextInt();
      if (choice == 0) {
        // reset to default state
        currentMenu.clearText();
      } else {
        // need to subtract one to get index in colourChoices
        choice--;
        if (choice < 0 || choice >= colourChoices.length) {
          response = ScreenFormatter.formatErrorScreen("Selection index:" + (choice + 1) + " outside selection range.");
          return response;
        }
        currentMenu.setBackgroundName(colourChoices[choice].getFormatName());
      }
      long rc = ScreenDbAccess.updateScreen(currentMenu);
      if (rc <= 0) {
        response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
        return response;
      }
      break;
    default:
      break;
    }
    return response;
  }

  private String handlePromptTextColourCmd(String fullCmd, int startIdx) {

    // Prompt text colour, the 'o' item of the prompt options; Default is restored with
    // clearMessage.
    char ch;
    int choice = 0;
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    String current = currentMenu.getForegroundName();
    if (current == null) {
      current = "";
    }

    for (int i = 0; i < colourChoices.length; i++) {
      if (current.equals(colourChoices[i].getFormatName())) {
        choice = i + 1; // off by one is 0 is default
        break;
      }
    }
    if (fullCmd.length() == startIdx) {
      // on main menu, no indices
      String colorData = "{?" + levelPrefix + nextCMDRtn + "c`" + choice + "~" + stdPrefix + "Select Colour for Prompt Text";

      colorData += colourChoicesText(StateConstants.secondaryState.getColourNo());
      colorData += "}";

      return colorData;
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }

    switch ((byte) ch) {
    case 'c':
      choice = nextInt();
      if (choice == 0) {
        // reset to default state
        currentMenu.clearMessage();
      } else {
        // need to subtract one to get index in colourChoices
        choice--;
        if (choice < 0 || choice >= colourChoices.length) {
          response = ScreenFormatter.formatErrorScreen("Selection index:" + (choice + 1) + " outside selection range.");
          return response;
        }
        currentMenu.setForegroundName(colourChoices[choice].getFormatName());
      }
      long rc = ScreenDbAccess.updateScreen(currentMenu);
      if (rc <= 0) {
        response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
        return response;
      }
      break;
    default:
      break;
    }

    return response;
  }

  /**
   * First line is Default drawn in the given colour number as padded hex, then one line per
   * colourChoices entry in array order, matching the off-by-one positions used by the colour
   * handlers.
   */
  private String colourChoicesText(int defaultColour) {
    String msg = "";
    msg += "|<w><b>Default  <" + TextFilter.toPaddedHex(defaultColour) + ">";
    msg += "Default";
    for (int i = 0; i < colourChoices.length; i++) {
      Colour choice = colourChoices[i];
      msg += "|<w><b><i>" + choice.getColourString() + "  <" + choice.getFormatName() + ">" + choice.getColourString();
    }
    return msg;
  }

  /**
   * Builds the shared style items. The two colour letters are sent with the level digit only,
   * while the bold, italic, underline, flash, sound and input toggles also carry prefixStr so they
   * return to the handler that drew the screen. Each label shows the action a click will take.
   */
  private String fontOptionsText(char fontColourCmd, char fontBgColourCmd, String prefixStr, TextStyle current, String fontTextColour, boolean showUserIp) {
    String fontMsg;
    fontMsg = "|" + levelPrefix + fontColourCmd + "~" + fontTextColour + "Set Font colour";
    fontMsg += "|" + levelPrefix + fontBgColourCmd + "~" + fontTextColour + "Set Background colour";
    fontMsg += "|" + levelPrefix + prefixStr + cmdLowerB + "~" + fontTextColour + (current.isBold() ? "Clear" : "Set") + " <b>Bold";
    fontMsg += "|" + levelPrefix + prefixStr + "i" + "~" + fontTextColour + (current.isItalic() ? "Clear" : "Set") + " <i>Italic";
    fontMsg += "|" + levelPrefix + prefixStr + cmdLowerU + "~" + fontTextColour + (current.isUnderline() ? "Clear" : "Set") + " <u>Underline";
    fontMsg += "|" + levelPrefix + prefixStr + cmdLowerF + "~" + fontTextColour + (current.isExFill() ? "Remove" : "Set to") + " Flash";
    fontMsg += "|" + levelPrefix + prefixStr + cmdLowerO + "~" + fontTextColour + (current.isExStroke() ? "Remove" : "Set to play") + " sound";
    if (showUserIp) {
      fontMsg += "|" + levelPrefix + prefixStr + cmdLowerG + "~" + fontTextColour + (current.isExInvert() ? "User input Ignored" : "Responds to User Input");
      fontMsg += "\n<-3><b><y>Click here to change";
    }

    return fontMsg;
  }

  private String handleMenuSettingsCmd(String fullCmd, int startIdx) {
    char ch;
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    // Prompt options screen; later commands arrive with 'n' first and are handled below.
    if (fullCmd.length() == startIdx) {
      // on main menu, no indices
      response = promptOptionsText("{.", nextCMDRtn);
      response += "}";
      return response;
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }

    // Same toggles as the item editors, applied to the menu itself; unknown letters still lead to
    // a save and an update redraw.
    switch ((byte) ch) {
    case 'b': // set bold
      currentMenu.setBold(currentMenu.isBold() ? false : true);
      break;
    case 'u': // set underline
      currentMenu.setUnderline(currentMenu.isUnderline() ? false : true);
      break;
    case 'f': // set flash
      currentMenu.setExFill(currentMenu.isExFill() ? false : true);
      break;
    case 'o': // set sound
      currentMenu.setExStroke(currentMenu.isExStroke() ? false : true);
      break;
    case 'g': // set user input.
      currentMenu.setExInvert(currentMenu.isExInvert() ? false : true);
      break;
    case 'i': // set italic
      currentMenu.setItalic(currentMenu.isItalic() ? false : true);
      break;
    case 's': // fontSize
      currentMenu.setFontSize(Integer.valueOf(nextInt()));
      break;
    default:
      break;
    }

    long rc = ScreenDbAccess.updateScreen(currentMenu);
    if (rc <= 0) {
      response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
      return response;
    }
    response = promptOptionsText("{:", nextCMDRtn);
    response += "}";

    return response;

  }

  /**
   * Starts with the menu's full prompt so the screen shows the prompt as it will look. Both the
   * 'H' header item and the 'h' item open handleEditPromptCmd, since decode sends both letters
   * there. The header names the parent button's encoded text when the menu is a sub-menu.
   */
  private String promptOptionsText(String method, String menuPrefix) {
    String result = method + currentMenu.getFullPrompt();

    String encodedcommand = "";
    if (currentLevel > 0) {
      encodedcommand = parentItemsByLevel[currentLevel - 1].getEncodedCommand();
    }

    // edit menu prompt cmd
    String menuTxt = "|" + levelPrefix + cmdUpperH + "~<exi>";

    menuTxt += defaultPrefix;

    menuTxt += "<bg bl>" + prefixWhite;
    menuTxt += currentMenu.isSubMenu() ? "<-2>Editing Prompt for subMenu</-2>\n<b>" + encodedcommand + "</b>" : "<b><-1>Editing Prompt</b>";
    menuTxt += "\n<-2>A preview of the menu prompt\n" + "is at the bottom of this screen\n"
            + "<-2>The background colour of the prompt area sets the default"
            + " background colour for the whole screen.";
    menuTxt += "|" + levelPrefix + cmdLowerH + "~" + defaultPrefix + "Edit prompt text";

    String stdFont = "|" + levelPrefix + menuPrefix + "s" + "~" + defaultPrefix + "Set Font Size &lt;`"
            + currentMenu.getNumberValue() + "`12`-6~>~+1";
    menuTxt += stdFont;
    boolean showInput = false;
    menuTxt += fontOptionsText('o', 'p', menuPrefix,
            currentMenu, defaultPrefix,
            showInput);

    menuTxt += "|" + levelPrefix + cmdLowerX + "~" + defaultPrefix + "Help";
    result += menuTxt;

    return result;
  }

  /**
   * Update reply that redraws only the 'M' item, with the new ordinal as the slider value followed
   * by the joined interval labels.
   */
  private String refreshIntervalText(int choice) {
    String refreshTxt = "{:|" + levelPrefix + "M~<w><-2>Menu Refresh Interval\n";
    refreshTxt += "`" + choice + "~~" + refreshIntervalText;
    refreshTxt += "}";

    return refreshTxt;
  }

  /**
   * Editing hub for currentMenu. It first removes the 'k' and 'ks' rewrites at this level so Add
   * Menu Item offers the type list again instead of reopening the last new item. Labels change
   * between menu and sub-menu wording.
   */
  private String editCurrentMenu() {
    // edit current current Menu
    if (debugEnabled) Log.e(logTag, "editCurrentMenu cmdOverride.remove(k) and (ks)");
    ((HashMap) cmdOverridesByLevel.get(currentLevel)).remove("k"); // remove any previous mapping in cmdOverrides for this level
    ((HashMap) cmdOverridesByLevel.get(currentLevel)).remove("ks"); // remove any previous mapping in cmdOverrides for this level
    boolean topLevel = (currentMenu.isSubMenu() == false);
    String result = "{.";
    result += stdPrefix + "Editing\n" +
            "<b>" + labelOpenTag + currentMenu.getName() + labelCloseTag + "</b><-2>\n"
            + "<i><y>Preview " + (topLevel ? "" : "Sub-") + "Menu</i> previews the menu.\n"
            + "<i><y>Edit " + (topLevel ? "" : "Sub-") + "Menu</i> edits the menu items.\n"
            + "<i><y>Edit " + (topLevel ? "" : "Sub-Menu ") + "prompt</i> edits the "
            + (topLevel ? "" : "sub-") + "menu's " + "prompt.\n"
            + "<i><y>Add menu item</i> adds another menu item.";

    String encodedcommand = "";
    if (currentLevel > 0) {
      encodedcommand = parentItemsByLevel[currentLevel - 1].getEncodedCommand();
    }

    String menuTxt = "|" + levelPrefix + cmdLowerG + "~" + prefixWhite
            + (topLevel ? "Preview Menu" : "<-2>Preview subMenu</-2>\n<b>" + encodedcommand + "</b>") + "\n"
            + "<-4><i>Use the mobile's back button to return.";
    result += menuTxt;
    // upper J
    menuTxt = "|" + levelPrefix + cmdUpperJ + "~" + prefixWhite + (topLevel ? "Edit Menu" : "<-2>Edit subMenu</-2>\n<b>" + encodedcommand);
    result += menuTxt;
    // lower n
    menuTxt = "|" + levelPrefix + cmdLowerN + "~" + prefixWhite + (topLevel ? "Edit prompt" : "<-2>Edit prompt for subMenu</-2>\n<b>" + encodedcommand + " ");
    result += menuTxt;
    // lower k
    menuTxt = "|" + levelPrefix + cmdLowerK + "~" + prefixWhite + (topLevel ? "Add Menu Item" : "<-2>Add Menu Item to subMenu</-2>\n<b>" + encodedcommand + " ");
    result += menuTxt;
    // upper M
    menuTxt = "|" + levelPrefix + cmdUpperM + "~" + prefixWhite + "<-2>Menu Refresh Interval\n`"
            + IdleTimeout.fromDuration(currentMenu.getTimeoutValue()).ordinal()
            + "~~" + refreshIntervalText;
    result += menuTxt;
    // lower l
    menuTxt = "|" + levelPrefix + cmdLowerL + "~" + prefixWhite + "Generate Code";
    result += menuTxt;
    // Move is offered only when at least two items exist, since with one item there is nowhere to
    // move it.
    if (currentMenu.firstItem != null) {
      if (currentMenu.firstItem.getNext() != null) {
        // move items option appears if more than 1 item
        menuTxt = "|" + levelPrefix + cmdLowerU + "~" + prefixWhite + "Move Items Up/Down";
        result += menuTxt;
      }
    }
    // lower j
    menuTxt = "|" + levelPrefix + cmdLowerJ + "~" + prefixWhite + "Change " + (topLevel ? "" : "Sub-") + "Menu Name";
    result += menuTxt;
    // lower w Menu help, upper L subMenu help
    if (topLevel) {
      menuTxt = "|" + levelPrefix + cmdLowerW + "~" + prefixWhite + "Help";
      result += menuTxt;
    } else {
      menuTxt = "|" + levelPrefix + cmdUpperL + "~" + prefixWhite + "Help";
      result += menuTxt;
    }
    if (currentMenu.firstItem != null) {
      // delete items option appears if there are any items
      menuTxt = "|" + levelPrefix + cmdLowerT + "~" + prefixWhite + "Delete Items";
      result += menuTxt;
    }
    result += "}";
    return result;
  }

  private String handleSubMenuEnterCmd(String fullCmd, int startIdx) {
    // Handles clicks in the preview, whose items send the level digit, 'P' and the item's command
    // character.
    if (fullCmd.length() == startIdx) {
      return ScreenFormatter.formatErrorScreen("Menu Item cmd missing.");
    }
    String itemId = fullCmd.substring(startIdx);
    char cmdByte = fullCmd.charAt(startIdx++);
    // find item
    MenuItem2 item = currentMenu.firstItem;
    while (item != null) {
      // An item is matched when its text equals the clicked character; no match returns an empty
      // reply.
      if (item.getText().equals("" + cmdByte)) {
        break;
      }
      item = (MenuItem2) item.getNext();
    }
    if (item == null) {
      return "{}";
    } else {
      long rowid = item.getScreenRowId();
      switch (item.getItemType()) {
      case SUB_MENU:
        // goto sub-menu
        if (rowid < 0) {
          return ScreenFormatter.formatErrorScreen("subMenu Item missing link to subMenu.");
        }
        // Loading the linked sub-menu moves one level down here and stores it in menusByLevel, so
        // the preview it returns uses the new prefix and later commands come back with that level.
        currentMenu = ScreenDbAccess.loadScreen(rowid);
        currentLevel++;
        levelPrefix = ""+currentLevel;
        menusByLevel[currentLevel] = currentMenu;
        return currentMenu.buildPrefixedMessage(levelPrefix + "P");
        case MENU_ITEM_ON_OFF:
          // For an on/off slider the integer after the character is stored as the item's indent
          // and echoed back as the slider value, so the preview moves with the click; this change
          // is not saved.
          item.setIndent(nextInt());

          String onOffTxt = "{:|" + levelPrefix + fullCmd + "~";
          onOffTxt += item.getSliderText();
          onOffTxt += "`";
          onOffTxt += item.getIndent();

          onOffTxt += "}";
          return onOffTxt;
          default:
            return "{}";
      }

    }

  }

  private String handleSelectItemToEditCmd(String fullCmd, int startIdx) {
    // Handles a click in the list shown by 'J', whose items send the level digit, 'K' and an item
    // index.
    if (fullCmd.length() == startIdx) {
      return ScreenFormatter.formatErrorScreen("Menu Item index missing.");
    }
    String idxStr = fullCmd.substring(startIdx);
    char ch = fullCmd.charAt(startIdx);
    startIdx++;
    long idx = 0L;

    try {
      idx = Long.parseLong(idxStr);

      int currentIdx = 0;
      MenuItem2 selectedItem = null;
      MenuItem2 current = currentMenu.firstItem;
      while (current != null) {
        if (currentIdx == idx) {
          // found selected item
          selectedItem = current;
          break;
        }
        currentIdx++;
        current = (MenuItem2) current.getNext();
      }
      // An index past the end selects the last item, e.g. "K7" on a three-item menu edits the
      // third item; an empty menu gives the no-items screen.
      if (selectedItem == null) {
        selectedItem = currentMenu.lastItem;
      }
      if (selectedItem != null) {
        currentMenuItem = selectedItem;
        parentItemsByLevel[currentLevel] = currentMenuItem; // save the items between levels
        // Items whose type isLimited go to the sub-menu editor through "e", others to the settings
        // editor through "d", each showing the full options screen.
        if (currentMenuItem.getItemType().isLimited()) {
          return handleEditItemCmd("e", 1);
        } else {
          return handleEditItemSettingsCmd("d", 1);
        }
      } else {
        return ScreenFormatter.formatNotCompletedScreen("There are no Items on this Menu.");
      }

    } catch (Throwable e) {
      if (debugEnabled) Log.e(logTag, "selectMenuItemToEditFromDisplay:", e);
      return ScreenFormatter.formatErrorScreen("Error parsing menu item index '" + idxStr + "'");
    }

  }

  private String handleNewMenuCmd(String fullCmd, int startIdx) {
    String response = "{}"; // mainMenu responseMsg
    if (fullCmd.length() == startIdx) {
      // The device gets the free name index that findFreeNameIndex returns when started from the
      // screen count plus one, giving a device named Menu_ plus that number.
      int menuCount = ScreenDbAccess.findFreeNameIndex("Menu", ScreenDbAccess.getScreenCount() + 1);
      // create a new Device for this menu tree
      long deviceId = ScreenDbAccess.insertDevice("Menu_" + menuCount);
      if (deviceId < 0) {
        response = ScreenFormatter.formatErrorScreen("Device Menu_" + menuCount + " could not be created.\n"
                + ScreensDatabase.lastError);
        return response;
      }
      // else assign this menu tree to Device
      int subMenuCount = ScreenDbAccess.findFreeName("Menu", ScreenDbAccess.getSubScreenCount() + 1);
      String menuName = "Menu_" + subMenuCount;

      // The root screen gets its own free name from the sub-screen count, is saved with the new
      // device id and then reloaded by its row id as the level 0 menu.
      PfodMenu newMenu = new PfodMenu(menuName, ".");
      newMenu.setDeviceId(deviceId);
      long screenId = ScreenDbAccess.saveScreen(newMenu);
      if (screenId < 0) {
        response = ScreenFormatter.formatErrorScreen("Menu_" + subMenuCount + " could not be created.\n" + ScreensDatabase.lastError);
        return response;
      }
      // else
      currentMenu = ScreenDbAccess.loadScreen(screenId);
      currentLevel = 0;
      levelPrefix = ""+currentLevel;
      menusByLevel[currentLevel] = currentMenu;

      serialConfig = ScreenDbAccess.loadScreenInfo(currentMenu.getDeviceId());
      Character firstFreeCmd = ScreenDbAccess.getFirstNonBlankLetter(currentMenu.getDeviceId());
      // A null letter means the database lookup failed, while a blank letter means every
      // single-character command is already used; either case stops before the menu is shown.
      if (firstFreeCmd == null) {
        response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
        return response;
      }
      if (firstFreeCmd == ' ') {
        response = ScreenFormatter.formatNotCompletedScreen("Could not add another item with a unique command character.\n"
                + "All available single character commands have been used.");
        return response;
      }
      // else more menu items could be added
      currentMenuItem = null;

      long rc = ScreenDbAccess.updateScreen(currentMenu);
      if (rc <= 0) {
        response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
        return response;
      }
      // The rewrite stored next maps a later "a" at level 0 to "b" plus this row id, so going back
      // and forward reopens this menu through handleSelectMenuToEditCmd instead of creating
      // another.
      if (debugEnabled) Log.e(logTag, "newMenu adding cmdOverride.put(a,b" + currentMenu.getRowId() + ")");
      ((HashMap) cmdOverridesByLevel.get(currentLevel)).put("a", "b"+ currentMenu.getRowId()); // add an override
      response = editCurrentMenu();
    }

    return response;
  }

  private String handleEditPromptCmd(String fullCmd, int startIdx) {
    String response = "{}";
    char ch;
    String nextCMDRtn = fullCmd.substring(0, startIdx);
    if (fullCmd.length() == startIdx) {
      // at main menu, no indices
      response = "{'" + levelPrefix + nextCMDRtn + "T`256~" + stdPrefix + "<+2>\nEdit the Menu Prompt\n(Max 256 characters)\n\n"
              + "|" + currentMenu.getPrompt() + "}";

    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;

      if ('T' == ch) {
        String textStr = nextString();
        // The menu key from getMenuKey is put back in front of the typed text, so the user edits
        // only the visible prompt.
        currentMenu.setPrompt(currentMenu.getMenuKey() + textStr);
        long rc = ScreenDbAccess.updateScreen(currentMenu);
        if (rc <= 0) {
          response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
        }
      }
    }

    return response;

  }

  private String handleMenuNameCmd(String fullCmd, int startIdx) {
    String response;
    char ch;
    String nextCMDRtn = fullCmd.substring(0, startIdx);
    String currentName = currentMenu.getName();
    // The "subMenu_" prefix is hidden while editing and added back on save, so the user cannot
    // remove it from a sub-menu name.
    if (currentName.startsWith("subMenu_")) {
      currentName = currentName.substring("subMenu_".length());
    }
    byte[] utf8Name = TextFilter.toUtf8Bytes(currentName);
    // The input limit is the larger of 30 and the name's UTF-8 byte count, e.g. a 42-byte name
    // allows 42 bytes.
    int maxNameBytes = Math.max(minNameBytes, utf8Name.length);
    if (fullCmd.length() == startIdx) {
      // at main menu, no indices
      response = "{'" + levelPrefix + nextCMDRtn + "T`" + maxNameBytes + "~" + stdPrefix;
      if (currentMenu.isSubMenu()) {
        response += "\n<+2>Edit the Name of this subMenu\n";
      } else {
        response += "\n<+2>Edit the Menu Name\n";
      }
      response += "This name is for your use only and is never seen by the users."
              + "Max " + maxNameBytes + " bytes"
              + "\n\n\n\n\n\n\n\n\n"
              + "|" + currentName
              + "}";

    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;

      // Only a 'T' reply replaces pendingName; any other letter reuses the name kept from an
      // earlier call.
      if ('T' == ch) {
        // 'T'
        pendingName = nextString();
      }
      if (pendingName.startsWith("subMenu_")) {
        pendingName = pendingName.substring("subMenu_".length());
      }
      // Trimming happens after the prefix is removed, so "subMenu_  " ends up empty and is
      // refused.
      pendingName = pendingName.trim();
      if (pendingName.length() == 0) {
        response = ScreenFormatter.formatNotCompletedScreen("New Name was empty (after removing any subMenu_ prefix)");
      } else {
        if (currentMenu.isSubMenu()) {
          pendingName = "subMenu_" + pendingName;
        }
        // An unchanged name is not written again.
        if (!currentMenu.getName().equals(pendingName)) {
          response = renameMenuUnique(currentMenu, pendingName, currentMenu.getDeviceId());
        } else {
          response = "{}";
        }
      }
    }
    return response;
  }

  /**
   * Used before a new sub-menu is first saved: if its name already exists in the device, "_" plus
   * the number from findFreeNameInDevice, searched from 2, is appended; nothing is saved here.
   */
  private void ensureUniqueMenuName(PfodMenu menu) {
    boolean unique = true;
    String menuName = menu.getName();
    unique = !ScreenDbAccess.nameExists(menuName, menu.getDeviceId());
    if (!unique) {
      // add suffix
      String suffix = "_" + ScreenDbAccess.findFreeNameInDevice(menu.getDeviceId(), menuName, 2);
      menu.setName(menuName + suffix);
    }
  }

  /**
   * Renames and saves in one step. A name taken in the same device gets "_" plus a free number and
   * a screen telling the user about the suffix, while a free name is saved as given and returns
   * "{}"; a failed save returns the error screen either way.
   */
  private String renameMenuUnique(PfodMenu menu, String newName, long menuDeviceId) {
    // does the new name already exist, if so add a '_' + somenumber
    boolean unique = true;
    String response = "{}";

    unique = !ScreenDbAccess.nameExists(newName, menuDeviceId);
    if (!unique) {
      // add suffix
      String suffix = "_" + ScreenDbAccess.findFreeNameInDevice(menuDeviceId, newName, 2);
      String newUniqueName = newName + suffix;
      menu.setName(newUniqueName);
      long rc = ScreenDbAccess.updateScreen(menu);
      if (rc <= 0) {
        response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
      } else {
        response = "{=" + stdPrefix
                + "<-1>Use back button\n"
                + "to return to <i><y>Editing Menu</i>}\n"
                + "---------------------\n"
                + "The menu name already in use.\n"
                + "Suffix added to make it unique.\n"
                + newUniqueName
                + "\n"
                + "---------------------\n";
      }
    } else {
      menu.setName(newName);
      long rc = ScreenDbAccess.updateScreen(menu);
      if (rc <= 0) {
        response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
      }
    }
    return response;
  }

  private String handleNewMenuItemCmd(String fullCmd, int startIdx) {
    char ch;
    String response;
    String prefixStr = fullCmd.substring(0, startIdx);
    if (fullCmd.length() == startIdx) {
      // at main menu display menu item types to select
      newItemTypes = MenuItemType.values();
      newItemCmdChar = " ";
      newItemPin = BoardPin.UNAVAILABLE; // may need this to determine if item can have an associated output state
      Character firstFreeCmd = ScreenDbAccess.getFirstNonBlankLetter(currentMenu.getDeviceId());
      // The first free pin decides whether stateful types can be offered at all; UNAVAILABLE means
      // none is left.
      newItemPin = ScreenDbAccess.getFirstPin(currentMenu.getDeviceId());
      if (firstFreeCmd == null) {
        response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
        return response;
      }
      if (firstFreeCmd == ' ') {
        response = ScreenFormatter.formatNotCompletedScreen("Could not add another menu item with a unique command character.\n"
                + "All available single character commands have been used.");
        return response;
      }
      char newCmdChar = firstFreeCmd.charValue();
      newItemCmdChar = "" + newCmdChar;

      response = "{?" + levelPrefix + prefixStr + "s`-1~" + stdPrefix + "Select the function of menu item to add.\n";
      MenuItemType[] allTypes = MenuItemType.values();
      int i = 0;
      for (MenuItemType choice : allTypes) {
        // Offered types are packed to the front of newItemTypes in the order shown, so reply index
        // i maps to newItemTypes[i] even when types were skipped; stateful types are skipped when
        // no pin is free.
        if (choice.isWithinLimit(currentLevel)) {
          if (choice.isStateful()) {
            // button has to have a pin to connect to
            if (newItemPin.equals(BoardPin.UNAVAILABLE)) {
              continue; // don't give this choice
            }
            // found stateful button and pin to connect to
          }
          response += "|" + choice.getHelpText();
          newItemTypes[i++] = choice;
        }
      }

      response += "}";
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
      switch ((byte) ch) {
      case 's':
        int selection = nextInt();
        // got menuItemType choice
        MenuItemType newSelection = newItemTypes[selection];
        currentMenuItem = ScreenFormatter.createSubScreenFromParams(currentMenu,
                newItemCmdChar,
                newSelection.getTitle(),
                newSelection.getMaxValue(),
                newSelection.getStepSize(),
                newSelection.getInitialValue(),
                newSelection.getChoices(),
                newSelection.getUnits(),
                newSelection.getSuffix(),
                newSelection.getRowType());
        parentItemsByLevel[currentLevel] = currentMenuItem;

        // For a sub-menu button a new screen named "subMenu_" plus the command character is given
        // a unique name and saved first, so the item can store its row id.
        if (newSelection.isLimited()) {
          PfodMenu subMenu = new PfodMenu(
                  "subMenu_" + newItemCmdChar, ".");
          subMenu.setDeviceId(currentMenu.getDeviceId());
          subMenu.setMenuId(newItemCmdChar);
          ensureUniqueMenuName(subMenu); // add suffix to make unique
          // the sub-menu is saved first so the item can refer to its rowid
          long subMenuRowId = ScreenDbAccess.saveScreen(subMenu);
          if (subMenuRowId < 0) {
            response = ScreenFormatter.formatErrorScreen("subMenu_" + newItemCmdChar + " could not be created.\n" + ScreensDatabase.lastError);
            return response;
          }
          // else
          currentMenuItem.setScreenRowId(subMenuRowId);
        }
        currentMenuItem.setItemType(newSelection);
        // Stateful items get the free pin, and that pin's mode is set from the chosen type.
        if (newSelection.isStateful()) {
          currentMenuItem.setPin(newItemPin);
          newItemPin.setMode(newSelection.getPinMode());
        }

        boolean boolVal = ScreenDbAccess.updatePin(currentMenuItem, currentMenu.getDeviceId());
        if (!boolVal) {
          response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
          return response;
        }
        long rc = ScreenDbAccess.updateScreen(currentMenu);
        if (rc <= 0) {
          response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
          return response;
        }
        if (newSelection.isLimited()) {
          // A 'ks' at this level is rewritten to 'e' for sub-menu buttons or 'd' otherwise, so
          // repeating it reopens this item's editor instead of adding another item.
          if (debugEnabled) Log.e(logTag, "newMenuItem adding cmdOverride.put(ks,e)");
          ((HashMap) cmdOverridesByLevel.get(currentLevel)).put("ks", "e"); // add an override for next level
          // edit the new sub-menu button
          response = handleEditItemCmd("e", 1);
        } else {
          // edit this new item
          if (debugEnabled) Log.e(logTag, "newMenuItem adding cmdOverride.put(ks,d)");
          ((HashMap) cmdOverridesByLevel.get(currentLevel)).put("ks", "d"); // add an override
          response = handleEditItemSettingsCmd("d", 1);
        }
        // Any reply containing the word Error is replaced by an empty string.
        if (response.contains("Error")) {
          response = "";
        }
        break;
      default:
        response = ScreenFormatter.formatErrorScreen("No selection for new Menu Item");
      }
    }
    return response;
  }

  private String handleCmdCharCmd(String fullCmd, int startIdx) {
    char ch;
    String response;
    String prefixStr = fullCmd.substring(0, startIdx);

    // Letters still free in the device, with blanks for used ones; null means the lookup failed.
    char[] currentLetters = ScreenDbAccess.getScreenLetters(currentMenu.getDeviceId());
    if (currentLetters == null) {
      // error return error screen
      response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
      return response;
    }
    response = "{}";
    if (fullCmd.length() == startIdx) {
      /*
       numChoices includes the full set of available choices +1 for the
       item's current command char
       */
      int numChoices = 0;
      int currentItemChoice = -1;
      char currentCmd = currentMenuItem.getText().charAt(0);
      // Blanks are skipped and the item's own character is inserted before the first larger free
      // letter. For example, free b, d and f with current c give b, c, d, f, and c is preselected
      // at index 1.
      for (int i = 0; i < currentLetters.length; i++) {
        if (currentLetters[i] == ' ') {
          continue;
        }
        if (currentItemChoice == -1) {
          if ((byte) currentLetters[i] > (byte) currentCmd) {
            // all of these choices come after current item so save location and add item as letter in its place
            cmdCharChoices[numChoices++] = currentCmd;
            cmdCharChoices[numChoices++] = currentLetters[i];
            currentItemChoice = numChoices - 2;
            continue;
          }
        }
        cmdCharChoices[numChoices++] = currentLetters[i];
      }
      // When no free letter is larger, e.g. current z, the item's character is appended last and
      // preselected.
      if (currentItemChoice == -1) {
        // current item is greater than or equal to the rest so append item to end of choices
        cmdCharChoices[numChoices++] = currentCmd;
        currentItemChoice = numChoices - 1;
      }
      response = "{?" + levelPrefix + prefixStr + "c`" + currentItemChoice + "~" + stdPrefix
              + "Select the command to be sent when the user clicks this menu item.\n";
      for (int i = 0; i < numChoices; i++) {
        response += "|<w>" + cmdCharChoices[i];
      }
      response += "}";
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
      if ('c' == ch) {
        // cmd char selected
        int selection = nextInt();
        // The reply index refers to cmdCharChoices from the last display. The new character is
        // saved through updatePin, updateSubScreen and then updateScreen, and the first failure
        // stops with an error screen.
        currentMenuItem.setLabel("" + cmdCharChoices[selection]);
        boolean boolVal = ScreenDbAccess.updatePin(currentMenuItem, currentMenu.getDeviceId());
        if (!boolVal) {
          response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
          return response;
        }

        boolVal = ScreenDbAccess.updateSubScreen(currentMenuItem, currentMenu.getDeviceId());
        if (!boolVal) {
          response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
          return response;
        }
        long rc = ScreenDbAccess.updateScreen(currentMenu);
        if (rc <= 0) {
          response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
          return response;
        }
      }
    }
    return response;
  }

  private String handlePinCmd(String fullCmd, int startIdx) {
    char ch;
    String response;
    String prefixStr = fullCmd.substring(0, startIdx);

    // Pins of the device; null means the lookup failed.
    BoardPin[] pins = ScreenDbAccess.getPins(currentMenu.getDeviceId());
    if (pins == null) {
      // error return error screen
      response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
      return response;
    }
    response = "{}";
    if (fullCmd.length() == startIdx) {
      pinChoices = new BoardPin[pins.length];

      /*
       numChoices includes the full set of available choices +1 for the
       item's current pin
       */
      int numChoices = 0;
      int currentItemChoice = -1;
      BoardPin itemPin = currentMenuItem.getPin();
      // An item with no pin preselects index 0 and is never inserted into the list.
      if (itemPin.getPinNumber() < 0) {
        currentItemChoice = 0; // currently item has no pin
      }

      for (int i = 0; i < pins.length; i++) {
        if (BoardPin.UNAVAILABLE.equals(pins[i])) {
          continue;
        }

        if (itemPin != null) {
          if (currentItemChoice == -1) {
            // Otherwise the item's pin is inserted before the first pin with a higher number: pins
            // 2, 5 and 7 with the item on 4 give 2, 4, 5, 7, and 4 is preselected at index 1; a
            // higher current pin is appended last.
            if (pins[i].getPinNumber() > itemPin.getPinNumber()) {
              // all of these choices come after current item so save location and add item as pin in its place
              pinChoices[numChoices++] = itemPin;
              pinChoices[numChoices++] = pins[i];
              currentItemChoice = numChoices - 2;
              continue;
            }
          }
        }
        pinChoices[numChoices++] = pins[i];
      }
      if (itemPin != null) {
        if (currentItemChoice == -1) {
          // current item is greater than or equal to the rest so append item to end of choices
          pinChoices[numChoices++] = itemPin;
          currentItemChoice = numChoices - 1;
        }
      }
      if (currentItemChoice == -1) {
        currentItemChoice = 0;
      }
      // Slots after the listed pins are filled with UNAVAILABLE.
      for (int i = numChoices; i < pinChoices.length; i++) {
        pinChoices[i] = BoardPin.UNAVAILABLE;
      }
      response = "{?" + levelPrefix + prefixStr + "c`" + currentItemChoice + "~" + stdPrefix
              + "Select the pin to be connected to this menu item.\n";

      for (int i = 0; i < numChoices; i++) {
        response += "|<w>" + pinChoices[i].getStatusText();
      }
      response += "}";
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
      if ('c' == ch) {
        // pin selected
        int selection = nextInt();
        // The new pin takes over the old pin's mode and selected flag, so the initial state and
        // slider orientation stay the same after the move; only updatePin saves the change.
        BoardPin selectedPin = pinChoices[selection];
        BoardPin currentPin = currentMenuItem.getPin();
        selectedPin.setMode(currentPin.getMode());
        selectedPin.setSelected(currentPin.isSelected());

        currentMenuItem.setPin(selectedPin);
        boolean boolVal = ScreenDbAccess.updatePin(currentMenuItem, currentMenu.getDeviceId());
        if (!boolVal) {
          response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
          return response;
        }
      }
    }
    return response;
  }

  private String handleDisplayTextCmd(String fullCmd, int startIdx) {
    char ch;
    String response = "{}";
    String prefixStr = fullCmd.substring(0, startIdx);
    if (fullCmd.length() == startIdx) {
      // at main menu, no indices
      response = "{'" + levelPrefix + prefixStr + "T`125~" + stdPrefix + indentPrefix + "Edit the Menu Item Display Text\n(Max 125 characters)" + blankLines
              + "|" + currentMenuItem.getText2() + "}";

    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;

      if ('T' == ch) {
        String textStr = nextString();
        currentMenuItem.setDisplayText(textStr);
        long rc = ScreenDbAccess.updateScreen(currentMenu);
        if (rc <= 0) {
          response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
        }
      }
    }
    return response;
  }

  private String handleOutputTextOffCmd(String fullCmd, int startIdx) {
    char ch;
    String response = "{}";
    String prefixStr = fullCmd.substring(0, startIdx);
    if (fullCmd.length() == startIdx) {
      // at main menu, no indices
      response = "{'" + levelPrefix + prefixStr + "T`40~" + stdPrefix + indentPrefix + "Edit the text to be displayed\nwhen the "


              +
              (currentMenuItem.getPin().getPinNumber() >= 0 ? "output" : "variable")


              + " is <b>"
              +
              (currentMenuItem.getPin().isSelected() ? "HIGH" : "LOW")


              + "</b>"
              +
              (currentMenuItem.getPin().getPinNumber() >= 0 ? (
              currentMenuItem.getPin().isSelected() ? " <-1>(+Volts)</-1>" : " <-1>(zero Volts)</-1>") : "")


              + "\n"
              + "\n"
              + "(Max " + 40 + " characters)" + blankLines
              + "|" + offStateText + "}";
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;

      if ('T' == ch) {
        String textStr = nextString();
        // A blank reply falls back to Low. The saved command is always the off and on labels
        // joined by a backslash, so the on label kept from the options screen is saved with it.
        offStateText = textStr;
        if (offStateText.trim().length() == 0) {
          offStateText = lowLabel;
        }
        String stateChoices = offStateText + "\\" + onStateText;
        currentMenuItem.setCommand(stateChoices);
        long rc = ScreenDbAccess.updateScreen(currentMenu);
        if (rc <= 0) {
          response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
        }
      }
    }
    return response;
  }

  private String handleOutputTextOnCmd(String fullCmd, int startIdx) {
    char ch;
    String response = "{}";
    String prefixStr = fullCmd.substring(0, startIdx);
    if (fullCmd.length() == startIdx) {
      // at main menu, no indices
      response = "{'" + levelPrefix + prefixStr + "T`40~" + stdPrefix + indentPrefix + "Edit the text to be displayed\nwhen the "
              +
              (currentMenuItem.getPin().getPinNumber() >= 0 ? "output" : "variable")


              + " is <b>"
              +
              (currentMenuItem.getPin().isSelected() ? "LOW" : "HIGH")


              + "</b>"
              +
              (currentMenuItem.getPin().getPinNumber() >= 0 ? (
              currentMenuItem.getPin().isSelected() ? " <-1>(zero Volts)</-1>" : " <-1>(+Volts)</-1>") : "")


              + "\n"
              + "(Max " + 40 + " characters)" + blankLines
              + "|" + onStateText + "}";
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;

      if ('T' == ch) {
        String textStr = nextString();
        // A blank reply falls back to High, and the pair is saved as "off\on".
        onStateText = textStr;
        if (onStateText.trim().length() == 0) {
          onStateText = highLabel;
        }
        String stateChoices = offStateText + "\\" + onStateText;
        currentMenuItem.setCommand(stateChoices);
        long rc = ScreenDbAccess.updateScreen(currentMenu);
        if (rc <= 0) {
          response = ScreenFormatter.formatErrorScreen(ScreensDatabase.lastError);
        }
      }
    }
    return response;
  }

  private String handleDisplayCurrentMenuCmd(String fullCmd, int startIdx) {
    char ch;
    String response = "{}";
    if (debugEnabled) Log.d(logTag, "displayCurrentMenu - " + currentMenu);
    // Item picker for editing. Items are listed with the level digit and 'K', which
    // handleSelectItemToEditCmd receives, and the heading depends on whether the menu has items
    // and is a sub-menu.
    if (fullCmd.length() == startIdx) {
      // at main menu, no indices
      response = "{.";
      response += stdPrefix;
      if (currentMenu.getItemLimit() > 0) {
        if (currentMenu.isSubMenu()) {
          String encodedcommand = "";
          if (currentLevel > 0) {
            encodedcommand = parentItemsByLevel[currentLevel - 1].getEncodedCommand();
          }
          response += "<0>Select Item to edit from subMenu\n<b><+2>" + encodedcommand + "</b>";
          response +=
                  "<-2>\n";
        } else {
          response += "<+2><b><y>Edit a Menu Item from</b>\n"
                  + "<b>" + labelOpenTag + currentMenu.getName() + labelCloseTag
                  + "</b>";
          response +=
                  "<-2>\n"
                  + "Select a menu item to edit it.\n";
        }

        response +=
                "<i><y>Preview Menu</i> and <i><y>Editing Menu Item</i> screens show an accurate preview.\n"
                + "Use <i><y>Add Menu Item</i> from the main Editing screen, to add a new menu item.";
      } else {
        response += stdPrefix
                + "<+2><b><y>"
                + "No menu items to edit in</b>\n"
                + "<b>" + labelOpenTag + currentMenu.getName() + labelCloseTag + "</b><-4>\n"
                + "Go back and use <i><y>Add Menu Item</i> to add a new menu item.";
      }
      String menuStr = currentMenu.buildSubMenuMessage(levelPrefix + "K");
      response += menuStr;
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }
    return response;
  }

  // previews the current menu
  private String handleDisplayEditMenuCmd(String fullCmd, int startIdx) {
    // Preview of currentMenu; its items send the level digit and 'P', handled by
    // handleSubMenuEnterCmd.
    char ch;
    String response = "{}";
    if (debugEnabled) Log.d(logTag, "displayCurrentMenu - " + currentMenu);
    if (fullCmd.length() == startIdx) {
      // at main menu, no indices
      response = currentMenu.buildPrefixedMessage(levelPrefix + "P");
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }
    return response;
  }

  private String handleDeleteEmptyMenusCmd(String fullCmd, int startIdx) {
    String prefixStr = fullCmd.substring(0, startIdx);
    String response = "{}";
    if (fullCmd.length() == startIdx) {
      // Lists the empty menus with the red Delete lead-in; each entry's command is 'N' followed by
      // a row id.
      String empytMenus = ScreenDbAccess.buildMenuString(prefixStr, 1,
              "<bg r><w>"
              + "<i><-2>Delete Menu</i><b>\n");

      if (empytMenus.trim().length() == 0) {
        response = "{." + stdPrefix
                + "There are no Empty Menus to Delete\n"
                + "To delete an Menu, first open it for editing,\n"
                + "scroll down to <i><y>Delete Items</i>,\n"
                + "and delete all the menu items.\n"
                + "<-1><i>If the <i><y>Delete Items</i> option is not shown, the menu is already empty.</i></-1>\n\n"
                + " It will then appear in this list.\n\n"
                + "<-2>Use the mobile's back button to go back to the main screen.";
      } else {
        response = "{." + noEmptyMenusHelp;

        response += empytMenus;
      }
      response += "}";
    } else {
      // The remainder is the screen row id to delete. The name is read first so it can still be
      // shown after deletion, and the list is rebuilt afterwards.
      String idxStr = fullCmd.substring(startIdx);
      char cmdByte = fullCmd.charAt(startIdx);
      startIdx++;
      long idx = 0L;

      try {
        currentMenuItem = null;
        idx = Long.parseLong(idxStr);
        pendingName = ScreenDbAccess.getScreenName(idx);
        long rc = ScreenDbAccess.deleteScreen(idx);
        if (rc <= 0) {
          response = ScreenFormatter.formatErrorScreen("Error trying to delete " + pendingName);
          return response;
        }
        // else deleted this empty menu
        response = "{:";

        response += stdPrefix
                + "Deleted Menu"
                + "\n<i>" + pendingName + "</i>";

        response += "\n\n";// to put screen back into delete more mode

        String empytMenus = ScreenDbAccess.buildMenuString(prefixStr, 1,
                "<bg r><w>"
                + "<i><-2>Delete Menu</i><b>\n");

        if (empytMenus.trim().length() == 0) {
          // no more menus to delete
          response += noMoreEmptyMenusText;
        } else {
          response += noEmptyMenusHelp;
        }
        // An item carrying the deleted row id's command with no text is added after the help text.
        response += "|" + prefixStr + idx + "~";

        response += "}";

      } catch (Throwable e) {
        if (debugEnabled) Log.e(logTag, "deleteEmptyMenus:", e);
        response = ScreenFormatter.formatErrorScreen("Error parsing menu row id '" + idx + "'");
        return response;
      }

    }
    return response;
  }

  private String handleSelectMenuToEditCmd(String fullCmd, int startIdx) {
    String prefixStr = fullCmd.substring(0, startIdx);
    String response = "{}";
    if (fullCmd.length() == startIdx) {
      // Lists the stored menus, each sending 'b' and its row id.
      response = "{." + stdPrefix + "Select Menu to Edit";

      String menuStr =
              ScreenDbAccess.getScreenData(prefixStr, 1, "<w>");

      response += menuStr;
      response += "}";
    } else {
      // get the selected menu rowid
      String rowStr = fullCmd.substring(startIdx);
      char cmdByte = fullCmd.charAt(startIdx);
      startIdx++;

      long rowid = 0L;
      try {
        // The chosen menu becomes the level 0 menu, its device's serial configuration is loaded,
        // and the editing hub is returned; any item from earlier editing is dropped.
        currentMenuItem = null;
        rowid = Long.parseLong(rowStr);
        currentMenu = ScreenDbAccess.loadScreen(rowid);
        currentLevel = 0;
        levelPrefix = ""+currentLevel;
        menusByLevel[currentLevel] = currentMenu;
        serialConfig = ScreenDbAccess.loadScreenInfo(currentMenu.getDeviceId());
        response = editCurrentMenu();
        return response;
      } catch (NumberFormatException nfe) {
        response = ScreenFormatter.formatErrorScreen("Error parsing menu row id '" + rowid + "'");
        return response;
      } catch (Throwable e) {
        response = ScreenFormatter.formatErrorScreen("Error retrieving menu row id '" + rowid + "'");
        if (debugEnabled) Log.e(logTag, "Error retrieving menu row id '" + rowid + "'", e);
      }
    }
    return response;

  }

  private String handleMainHelpCmd(String fullCmd, int startIdx) {
    char ch;
    // Static help for the top screen; any characters after 'c' are ignored.
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    if (fullCmd.length() == startIdx) {
      // on main menu
      response = "{." + stdPrefix
              + "<b><+2>pfod Designer\n"
              + "Main Help</b>\n"
              + "\n<-1>"
              + "pfod Menus consist of zero or more items in a scrollable list above the prompt area, which can be blank.\n"
              + "\n<i><y>Start new Menu</i> will create a new empty menu.\n"
              + "Any menus previously created can be accessed via \n"
              + "<i><y>Edit existing Menu</i>\n"
              + "which will display a list of existing menus' names to choose from.\n"
              + " Both of these open the\n"
              + "<i><y>Editing Menu</i> screen"
              + "\nwhich contains the <i><y>Generate Code</i> button.\n"
              + "\n<i><y>Delete empty Menu</i>\n"
              + "will display a list of existing menus, that are empty, for deletion.\n"
              + "\nUse the mobile's back button to go back to the previous screen.}";
    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }

    return response;
  }

  private String handleSubMenuHelpCmd(String fullCmd, int startIdx) {
    char ch;
    // Help for the sub-menu editing hub, offered by editCurrentMenu as the 'L' item when the menu
    // is not top-level.
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    if (fullCmd.length() == startIdx) {
      // on main menu
      response = "{.|Z~" + stdPrefix
              + "<ex i><b><+2>Editing Sub-Menu Help</b>\n"
              + "<-1><i><y>Preview Sub-Menu</i> shows the menu as the pfodApp will show it.\n"
              + "\n<-1><i><y>Edit Sub-Menu</i> opens a list of menu items for editing, select the one you want to edit.\n"
              + "\n<i><y>Edit Sub-Menu Prompt</i> opens editing prompt screen.\n"
              + "\n<i><y>Add Menu Item</i> adds a new item to the menu.\n"
              + "\n<i><y>Menu Refresh Interval</i> time between pfodApp re-requests of "
              + "this menu to get the latest values.\n"
              + "\nThe <i><y>Generate Code</i> button generates code for the entire set of menus and buttons. "
              + "It lets you choose the serial port and baud rate and generate the Arduino code. "
              + "The code is saved to a file for downloading to your computer.\n"
              + "\n<i><y>Change Sub-Menu Name</i> lets you change the name of this sub-menu. "
              + "This name is used in pfodDesigner and in the generated code comments but is not seen by the pfodApp user.  "
              + "The text on the button that opens this sub-menu is set by editing that button, not by changing this name.}";

    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }

    return response;
  }

  private String handleMenuHelpCmd(String fullCmd, int startIdx) {
    char ch;
    // Help for the top-level editing hub, offered by editCurrentMenu as the 'w' item.
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    if (fullCmd.length() == startIdx) {
      // on main menu
      response = "{.|Z~" + stdPrefix
              + "<ex i><b><+2>Editing Menu Help</b>\n"
              + "<-1><i><y>Preview Menu</i> shows the menu as the pfodApp will show it.\n"
              + "\n<-1><i><y>Edit Menu</i> opens a list of menu items for editing, select the one you want to edit.\n"
              + "\n<i><y>Edit Prompt</i> opens editing prompt screen.\n"
              + "\n<i><y>Add Menu Item</i> adds a new item to the menu.\n"
              + "\n<i><y>Menu Refresh Interval</i> time between pfodApp re-requests of "
              + "this menu to get the latest values.\n"
              + "\nThe <i><y>Generate Code</i> button lets you choose the serial port and baud rate and "
              + "generate the Arduino code. "
              + "The code is saved to a file for downloading to your computer.\n"
              + "\n<i><y>Change Menu Name</i> lets you change the name that appears in "
              + "the list of <i><y>Edit Existing Menus</i>.  This menu name is not seen "
              + "by the pfodApp user.}";

    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }

    return response;
  }

  private String handlePromptHelpCmd(String fullCmd, int startIdx) {
    char ch;
    // Help for the prompt options, offered as the 'x' item by promptOptionsText.
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    if (fullCmd.length() == startIdx) {
      // on main menu
      response = "{.|Z~" + stdPrefix
              + "<ex i><b><+2>Edit Prompt Help</b>\n"
              + "\n<-1>Lets you change the menu's prompt and shows a preview at the bottom of the screen.\n"
              + "\nThe initial prompt text is\n"
              + "<b><prompt not set></b>\n"
              + "\n<i><y>Edit Prompt Text</i> lets you set you own text. You can clear the prompt text if you don't want to show a prompt for the menu.\n"
              + "\nThe prompt's background colour is used as the default color for the whole menu.\n"
              + "You can change the backgound color for each menu item to override this default background colour.}";

    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }

    return response;
  }

  private String handleSubMenuButtonHelpCmd(String fullCmd, int startIdx) {
    char ch;
    // Help for a sub-menu button's options, offered as the 'f' item by editItemOptionsText.
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    if (fullCmd.length() == startIdx) {
      // on main menu
      response = "{.|Z~" + stdPrefix
              + "<ex i><b><+2>Editing Sub-Menu Help</b>\n"
              + "<-1>A preview of the menu button that opens the sub-menu is shown at the top of the screen, under the title.\n"
              + "To edit the sub-menu itself, click on the preview button\n"
              + "Buttons with blank text are not displayed, so if you remove all the item's text, <b><i><empty text></b> will be set as the text.\n"
              + "Use <i><y>Delete Items</i> on the <i><y>Editing Menu</i> screen to remove this button.\n"
              + "\n<i><y>Change command char</i> lets you choose the command char "
              + "that will be sent back when this Button is clicked by the user. "
              + "Usually you will not need to change this. The command"
              + " chars should be unique for any one pfodDevice"
              + " so only the chars not currently assigned to other items are shown.}";

    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }

    return response;
  }

  private String handleButtonHelpCmd(String fullCmd, int startIdx) {
    char ch;
    // Help for plain button options, the 'y' item used for every item type without its own help.
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    if (fullCmd.length() == startIdx) {
      // on main menu
      response = "{.|Z~" + stdPrefix
              + "<ex i><b><+2>Editing Button Help</b>\n"
              + "<-1>A preview of the menu button is shown at the top of the screen. "
              + "Buttons with blank text are not displayed, so if you remove all the item's text, <b><i><empty text></b> will be set as the text.\n"
              + "Use <i><y>Delete Items</i> on the <i><y>Editing Menu</i> screen to remove this button.\n"
              + "\n<i><y>Change command char</i> lets you choose the command char "
              + "that will be sent back when this Button is clicked by the user. "
              + "Usually you will not need to change this. The command"
              + " chars should be unique for any one pfodDevice"
              + " so only the  chars not currently assigned to other items are shown.}";

    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }

    return response;
  }

  private String handleOnOffHelpCmd(String fullCmd, int startIdx) {
    char ch;
    // Help for on/off slider options, the 'E' item.
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    if (fullCmd.length() == startIdx) {
      // on main menu
      response = "{.|Z~" + stdPrefix
              + "<ex i><b><+2>Editing Output On/Off Help</b>\n"
              + "<-1>A preview of the On/Off Toggle Button is shown at the top of the screen. "
              + "Click the preview to toggle its state.\n"
              + "\nAn On/Off Toggle Button display is made up of the Leading Text and the current state. \n"
              + "E.g. For states Low/High and Leading Text 'Output is' the Button displays 'Output is High' in the High state.\n"
              + "You can edit the Leading Text and the names of the Low and High states to suit your situation.\n"
              + "The Arduino output pin to be controlled by this button can be set by clicking the <i><y>Not connected to an I/O pin</i> button.\n"
              + "The output can be pulsed. Click the button <i><y>Output is not pulsed</i> to set the pulse direction and duration.\n"
              + "Menu Items with blank text are not displayed, so if you remove all the leading text, <b><i><empty text></b> will be set as the leading text.\n"
              + "Use <i><y>Delete Items</i> on the <i><y>Editing Menu</i> screen to remove this button.\n"
              + "\n"
              + "}";

    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }

    return response;
  }

  private String handleToggleHelpCmd(String fullCmd, int startIdx) {
    char ch;
    // Help for toggle button options, the 'Q' item.
    String response = "{}";
    String nextCMDRtn = fullCmd.substring(0, startIdx);

    if (fullCmd.length() == startIdx) {
      // on main menu
      response = "{.|Z~" + stdPrefix
              + "<ex i><b><+2>Editing Toggle Button Help</b>\n"
              + "<-1>A preview of the Toggle Button is shown at the top of the screen. Each click of the button will change the state of the output between High and Low.\n"
              + "\n"
              + "The Arduino output pin to be controlled by this button can be set by clicking the <i><y>Not connected to an I/O pin</i> button.\n"
              + "The output can be pulsed. Click the button <i><y>Output is not pulsed</i> to set the pulse direction and duration.\n"
              + "Buttons with blank text are not displayed by the pfodApp so if you remove all of this button's text, <b><i><empty text></b> will be set as the button's text.\n"
              + "Use <i><y>Delete Items</i> on the <i><y>Editing Menu</i> screen to remove this button.\n"
              + "\n"
              + "}";

    } else {
      ch = fullCmd.charAt(startIdx);
      startIdx++;
    }

    return response;
  }
}
