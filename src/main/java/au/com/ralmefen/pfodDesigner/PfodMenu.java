/*
 * Models one pfodApp menu screen as a singly linked chain of MenuItem2 objects, builds the pfod
 * message strings for it, reloads it from a database cursor, and generates Arduino sketch text for
 * a whole tree of menus. Each sketch generator pairs an entry point that calls enqueueMenu with
 * the main menu and an append loop that pops menus from the static pendingMenus queue and calls
 * enqueueSubMenus, so sub menus are loaded through ScreenDbAccess and visited breadth first. The
 * queues, the byte parser and its listener are static, so all instances and all calls share them.
 * loadFromCursor feeds the stored message through that parser, whose listener fills the screen
 * being loaded, and then rebuilds the message from the parsed fields.
 */
package au.com.ralmefen.pfodDesigner;

import android.annotation.SuppressLint;
import android.database.Cursor;

import au.com.ralmefen.pfodAppBase.TextFilter;
import au.com.ralmefen.pfodAppBase.comms.PfodParser;
import au.com.ralmefen.pfodAppBase.menu.RowType;
import au.com.ralmefen.pfodDesigner.board.BoardPin;
import au.com.ralmefen.pfodDesigner.board.MenuItemType;
import au.com.ralmefen.pfodDesigner.board.PinMode;
import au.com.ralmefen.pfodDesigner.board.PulseType;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A Menu to be sent to pfodApp
 */
public class PfodMenu extends DesignerState {

    /**
     * Head of the item chain, null when the menu is empty; items are linked through getNext and
     * setNext, and every walk over the menu starts here.
     */
    public MenuItem2 firstItem = null;
    /**
     * Tail of the chain, kept in step by insertItem and removeItem so appending past the end needs
     * no walk; null when the chain is empty.
     */
    public MenuItem2 lastItem = null;
    /**
     * Database _id of this screen, filled by loadFromCursor.
     */
    private long rowId;
    /**
     * Value of the delmarker column, read only through getDeleteMarker.
     */
    private long deleteMarker;
    /**
     * setName stores it trimmed and non-null, but loadFromCursor copies the stored column value in
     * directly.
     */
    private String name;

    /**
     * loadFromCursor resets this to "" before parsing, so unless the parse sets a type,
     * isMenuScreen is false and the build methods return "{}".
     */
    String menuType;   // "." or "^" is a Menu screen
    /**
     * Compared against "." by isSubMenu; any other id is appended to the generated sketch function
     * names.
     */
    private String menuId;


    /**
     * Last message built by buildMessage or one of the other build methods; each call overwrites
     * it.
     */
    private String generatedCode;

    /**
     * Shown as the prompt until setPrompt is called, and reused inside emptyMenuText.
     */
    private final String EMPTY_PROMPT = "<prompt not set>";
    /**
     * Replaces the prompt in buildPrefixedMessage when the prompt is blank and there are no items.
     */
    private final String emptyMenuText = "<Menu is empty>\n" + EMPTY_PROMPT + "\n<no menu items>";
    /**
     * Together with each item's command text, the key for the screen and pin lookups in
     * loadItemValues and loadItemExtras.
     */
    private long deviceId;
    private String prompt = EMPTY_PROMPT;
    /**
     * Lower-cased, single-line form of name, recomputed by normalizeName whenever setName runs.
     */
    private String sortName;

    /**
     * When positive, buildMessage and appendContentsFunction emit it after a backquote, so 30
     * gives "`30".
     */
    private int timeoutValue;  // 0 when no timeout set

    @SuppressLint("DefaultLocale")
    public PfodMenu(String promptString, String type) {
        // The type must be set before buildMessage, which reads it through isMenuScreen; with the
        // type "" passed by the no-argument constructor the first message is "{}".
        setMenuType(type);
        menuId = ".";  // main menu cmd, menuid is just "."
        timeoutValue = 0; // no timeout defined
        // Caches an initial message with no items yet; name is still unset here, and buildMessage
        // does not read it.
        buildMessage();
        setName(promptString);
    }

    public void setTimeoutValue(int timeoutValue) {
        // Negative values and Integer.MAX_VALUE both mean no timeout: -5 is stored as 0, while 30
        // is stored as is. generatedCode is not rebuilt here.
        if ((timeoutValue < 0) || (timeoutValue == Integer.MAX_VALUE)) {
            timeoutValue = 0;  // no timeout
        }
        this.timeoutValue = timeoutValue;
    }

    public int getTimeoutValue() {
        return timeoutValue;
    }

    public PfodMenu() {
        // Passes an empty type, so isMenuScreen stays false until setMenuType is called with "."
        // or "^".
        this("", "");
    }

    public boolean isSubMenu() {
        // Only the id "." marks the main menu; any other id, the empty string included, counts as
        // a sub menu.
        if (getMenuId().equals(".")) {
            return false;
        } else {
            return true;
        }
    }


    /*
    Scanning menulist
    for each SubMenu found add a call to that SubMenu to this list
    then enter that sub menu and scan for any SubMenus that are in it
     */

    public String getSendMethodName() {
        // A sub menu with id "A" gives "sendSubMenu_A"; the update and contents names below follow
        // the same pattern, so all three generated functions of one menu share the id suffix.
        String rtnSendMethod = "sendMainMenu";
        if (isSubMenu()) {
            rtnSendMethod = "sendSubMenu_" + getMenuId();
        }
        return rtnSendMethod;
    }

    public String getUpdateMethodName() {
        String rtnUpdMethod = "sendMainMenuUpdate";
        if (isSubMenu()) {
            rtnUpdMethod = "sendSubMenuUpdate_" + getMenuId();
        }
        return rtnUpdMethod;
    }

    public String getContentsMethodName() {
        String rtn = "send_menuContents";
        if (isSubMenu()) {
            rtn = "send_subMenuContents_" + getMenuId();
        }
        return rtn;
    }

    public static StringBuilder appendParseLoop(String streamName, StringBuilder tmpBld, String indent, PfodMenu mainMenu) {
        // Emits the command dispatch of the sketch loop. The '.' branch is left open so that each
        // handler from appendHandlerCode can start with "} else if"; the close and unknown-command
        // branches then end the chain, and the pulse checks follow outside it. appendHandlerCode
        // and appendCheckPulsesFor each enqueue mainMenu again, because each drains the queue
        // before it returns.
        tmpBld.append(indent).append("  byte cmd = parser.parse(); // pass it to the parser\n");
        tmpBld.append(indent).append("  // parser returns non-zero when a pfod command is fully parsed\n");
        tmpBld.append(indent).append("  if (cmd != 0) { // have parsed a complete msg { to }\n");
        tmpBld.append(indent).append("    byte* pfodFirstArg = parser.getFirstArg(); // may point to \\0 if no arguments in this msg.\n");
        tmpBld.append(indent).append("    long pfodLongRtn; // used for parsing long return arguments, if any\n");
        tmpBld.append(indent).append("    if ('.' == cmd) {\n");
        tmpBld.append(indent).append("      // pfodApp has connected and sent {.} , it is asking for the main menu\n");
        tmpBld.append(indent).append("      // send back the menu designed\n");
        tmpBld.append(indent).append("      sendMainMenu();\n\n");
        tmpBld.append(indent).append("    // now handle commands returned from button/sliders\n");
        tmpBld = appendHandlerCode(streamName, tmpBld, indent, mainMenu);
        tmpBld.append(indent).append("    } else if ('!' == cmd) {\n");
        tmpBld.append(indent).append("      // CloseConnection command\n");
        tmpBld.append(indent).append("      closeConnection(parser.getPfodAppStream());\n");
        tmpBld.append(indent).append("    } else {\n");
        tmpBld.append(indent).append("      // unknown command\n");
        // A command that no handler matches still gets an empty "{}" reply.
        tmpBld.append(indent).append("      ").append(streamName).append(".print(F(\"{}\")); // always send back a pfod msg otherwise pfodApp will disconnect.\n");
        tmpBld.append(indent).append("    }\n");
        tmpBld.append(indent).append("  }\n");
        tmpBld = appendCheckPulsesFor(mainMenu, tmpBld, indent);
        return tmpBld;
    }


    /**
     * FIFO of menus still to visit; items are taken from index 0, so menus come out in the order
     * they were queued. It is a raw list, hence the casts on removal.
     */
    static private ArrayList pendingMenus = new ArrayList<>();
    /**
     * Runs parallel to pendingMenus and holds the label of the button that opened each queued
     * menu, "" for the main menu. Only appendMenuHandlers pops it, and enqueueMenu clears it.
     */
    static private ArrayList pendingLabels = new ArrayList<>();
    /**
     * Shared parser that loadFromCursor uses to turn a stored message back into fields.
     */
    private static PfodParser byteParser = new PfodParser(new NullDesignerListener());
    private static EditScreenDataListener screenDataListener = new EditScreenDataListener();

    static {
        // Routes the parsed message parts to the listener, which writes them into the screen given
        // to EditScreenDataListener.setCurrentScreen.
        byteParser.setMessageHandler(screenDataListener);
    }

    static public StringBuilder appendCheckPulsesFor(PfodMenu mainMenu, StringBuilder tmpBld, String indent) {
        // enqueueMenu does not clear pendingMenus, so any menu still queued from an earlier walk
        // is processed as well.
        enqueueMenu(mainMenu);
        return appendCheckPulses(tmpBld, indent);
    }

    static public StringBuilder appendCheckPulses(StringBuilder tmpBld, String indent) {
        // For each on/off or toggle item whose pulse type is not NONE, emits a call such as "
        // cmd_A_checkPulse(); " for text "A". These calls must match the functions emitted by
        // appendCheckPulseDefinitions, which walks the same tree.
        while (!pendingMenus.isEmpty()) {
            PfodMenu workMenu = (PfodMenu) pendingMenus.remove(0);
            for (MenuItem2 menuItem = workMenu.firstItem; menuItem != null; menuItem = (MenuItem2) menuItem.getNext()) {
                String baseName;
                String text2 = menuItem.getText2().replace('\n', ' ');
                if (MenuItemType.MENU_ITEM_ON_OFF.equals(menuItem.getItemType())
                        || MenuItemType.MENU_ITEM_TOGGLE_BUTTON.equals(menuItem.getItemType())) {
                    // Items without a pulse emit nothing here.
                    if (PulseType.NONE.equals(menuItem.getPulseType())) {

                    } else {
                        baseName = getBaseName(menuItem);
                        tmpBld.append(indent).append("  ").append(baseName).append("_checkPulse(); \n");
                    }
                }
            }
            // Queues this menu's sub menus after its own items are done, which makes the walk
            // breadth first.
            enqueueSubMenus(workMenu);
        }
        return tmpBld;
    }

    private static void enqueueMenu(PfodMenu workMenu) {
        // Pairs the main menu with an empty label and discards labels left over from an earlier
        // walk.
        pendingMenus.add(workMenu);
        pendingLabels.clear();
        pendingLabels.add("");
    }

    private static void enqueueSubMenus(PfodMenu workMenu) {
        // enqueue all submenus there are
        for (MenuItem2 menuItem = workMenu.firstItem; menuItem != null; menuItem = (MenuItem2) menuItem.getNext()) {
            // Items whose type reports isLimited are treated as sub-menu links here; the linked
            // screen is loaded by row id and queued with the item's text, newlines turned to
            // spaces, as its label. A menu linked from two items is queued twice.
            if (menuItem.getItemType().isLimited()) {
                long cmdRow = menuItem.getScreenRowId();
                PfodMenu subMenu = ScreenDbAccess.loadScreen(cmdRow);
                pendingMenus.add(subMenu);
                String text = menuItem.getText2().replace('\n', ' ');
                pendingLabels.add(text);
            }
        }
    }


    static public StringBuilder appendHandlerCode(String streamName, StringBuilder tmpBld, String indent, PfodMenu mainMenu) {
        // Resets the label queue and starts the handler walk at mainMenu.
        enqueueMenu(mainMenu);
        return appendMenuHandlers(streamName, tmpBld, indent);
    }

    static public StringBuilder appendMenuHandlers(String streamName, StringBuilder tmpBld, String indent) {
        while (!pendingMenus.isEmpty()) {
            PfodMenu workMenu = (PfodMenu) pendingMenus.remove(0);
            // Popped together with its menu so that each handler comment names the button that
            // opened that menu.
            String sourceText = (String) pendingLabels.remove(0);
            tmpBld = appendMenuItemHandlers(streamName, tmpBld, indent, workMenu, sourceText);
            enqueueSubMenus(workMenu);
        }
        return tmpBld;
    }

    static private StringBuilder appendMenuItemHandlers(String streamName, StringBuilder tmpBld, String indent, PfodMenu workMenu, String labelText) {
        // Each item emits a "} else if('X'==cmd)" branch, X being the item's command text. Slider
        // and toggle items set the item's variable and, when a pin is attached, drive it and start
        // or stop pulses; other items either send their linked sub menu or leave a placeholder for
        // user code.
        for (MenuItem2 menuItem = workMenu.firstItem; menuItem != null; menuItem = (MenuItem2) menuItem.getNext()) {
            String text2 = menuItem.getText2().replace('\n', ' ');
            if (MenuItemType.MENU_ITEM_ON_OFF.equals(menuItem.getItemType())
                    || MenuItemType.MENU_ITEM_TOGGLE_BUTTON.equals(menuItem.getItemType())) {
                // this is a button or linear slider
                if (MenuItemType.MENU_ITEM_ON_OFF.equals(menuItem.getItemType())) {
                    // handle slider
                    tmpBld.append(indent).append("    } else if('").append(menuItem.getText()).append("'==cmd) { // user moved slider -- '").append(text2).append("'\n");
                    // Main-menu items read "in the main Menu of <name>", while sub-menu items read
                    // "in <name>" followed by the label of the button that opened the menu.
                    tmpBld.append(indent).append("      // in ").append(workMenu.isSubMenu() ? "" : "the main Menu of ").append(workMenu.getDisplayName()).append(" ");
                    if (workMenu.isSubMenu()) {
                        tmpBld.append(" -- opened by button -- '" + labelText + "'");
                    }
                    tmpBld.append("\n");
                    // The pin's isSelected flag marks the slider as swapped, so the parsed value
                    // goes through swap01 before it is stored.
                    tmpBld.append(indent).append("      // set output based on slider 0 == LOW, 1 == HIGH ")
                            .append(menuItem.getPin().isSelected() ? "(swappped)" : "").append("\n");
                    tmpBld.append(indent).append("      parser.parseLong(pfodFirstArg,&pfodLongRtn); // parse first arg as a long\n");
                    // With isSelected set and text "A" this gives "cmd_A_var =
                    // swap01((int)pfodLongRtn); // set variable".
                    tmpBld.append(indent).append("      ").append(getVariableName(menuItem)).append(" = ")
                            .append(menuItem.getPin().isSelected() ? "swap01(" : "")
                            .append("(int)pfodLongRtn")
                            .append(menuItem.getPin().isSelected() ? ")" : "")
                            .append("; // set variable\n");
                } else {
                    // toggle button
                    tmpBld.append(indent).append("    } else if('").append(menuItem.getText()).append("'==cmd) { // user pressed toggle button -- '").append(text2).append("'\n");
                    tmpBld.append(indent).append("      // in ").append(workMenu.isSubMenu() ? "" : "the main Menu of ").append(workMenu.getDisplayName()).append(" ");
                    if (workMenu.isSubMenu()) {
                        tmpBld.append(" -- opened by button -- '" + labelText + "'");
                    }
                    tmpBld.append("\n");

                    tmpBld.append(indent).append("      // toggle output  0 == LOW, 1 == HIGH\n");
                    // For text "A" this gives "cmd_A_var = swap01(cmd_A_var);", flipping the
                    // stored value on each press.
                    tmpBld.append(indent).append("      ").append(getVariableName(menuItem)).append(" = swap01(")
                            .append(getVariableName(menuItem)).append(");\n");
                }
                if (menuItem.getPin() != null) {
                    BoardPin pin = menuItem.getPin();
                    // Only pins numbered zero or more get a digitalWrite; a negative number means
                    // the item has no output pin.
                    if (hasOutputPin(menuItem)) {
                        tmpBld.append(indent).append("      digitalWrite(").append(getPinName(menuItem)).append(",").append(getVariableName(menuItem)).append("); // set output\n");
                    }
                    PinMode mode = pin.getMode();
                    switch (mode) {
                        case Digital_Low:
                        case Digital_High:
                            // A LOW pulse starts its timer when the variable becomes 0 and cancels
                            // it otherwise; the matching checkPulse function later sets the
                            // variable back to 1. HIGH pulses mirror this with 1 and 0.
                            if (PulseType.LOW.equals(menuItem.getPulseType())) {
                                tmpBld.append(indent).append("      if(").append(getVariableName(menuItem)).append(" == 0) {\n");
                                tmpBld.append(indent).append("        ").append(getBaseName(menuItem)).append("_pulseStartTime = millis(); // low pulse\n");
                                tmpBld.append(indent).append("        ").append(getBaseName(menuItem)).append("_pulseRunning = true;\n");
                                tmpBld.append(indent).append("      } else {\n");
                                tmpBld.append(indent).append("        ").append(getBaseName(menuItem)).append("_pulseRunning = false;\n");
                                tmpBld.append(indent).append("      }\n");
                            } else if (PulseType.HIGH.equals(menuItem.getPulseType())) {
                                tmpBld.append(indent).append("      if(").append(getVariableName(menuItem)).append(" == 1) {\n");
                                tmpBld.append(indent).append("        ").append(getBaseName(menuItem)).append("_pulseStartTime = millis(); // high pulse\n");
                                tmpBld.append(indent).append("        ").append(getBaseName(menuItem)).append("_pulseRunning = true;\n");
                                tmpBld.append(indent).append("      } else {\n");
                                tmpBld.append(indent).append("        ").append(getBaseName(menuItem)).append("_pulseRunning = false;\n");
                                tmpBld.append(indent).append("      }\n");
                            }
                            break;
                        // PWM pins get no pulse code.
                        case Digital_PWM:
                            break;
                        // Any other mode emits a further else-if branch for the same command,
                        // holding a placeholder for user code.
                        default:
                            tmpBld.append(indent).append("    } else if('").append(menuItem.getText()).append("'==cmd) { // user pressed -- '").append(text2).append("'\n");
                            tmpBld.append(indent).append("      // in ").append(workMenu.isSubMenu() ? "" : "the main Menu of ").append(workMenu.getDisplayName()).append(" ");

                            if (workMenu.isSubMenu()) {
                                tmpBld.append(" -- opened by button -- '" + labelText + "'");
                            }
                            tmpBld.append("\n");

                            tmpBld.append(indent).append("      // << add your action code here for this button\n");
                            break;
                    }
                    // Emitted for each slider or toggle with a pin, so that command answers with
                    // the update message of the menu holding the item.
                    tmpBld.append(indent).append("      ").append(workMenu.getUpdateMethodName()).append("(); // always send back a pfod msg otherwise pfodApp will disconnect.\n");
                }
            } else {  // link to a menu
                // A row id of zero or more marks a linked sub menu; it is loaded for its display
                // name and send function, so id "B" gives "sendSubMenu_B();".
                if (menuItem.getScreenRowId() >= 0) {
                    PfodMenu subMenu = ScreenDbAccess.loadScreen(menuItem.getScreenRowId());
                    tmpBld.append(indent).append("    } else if('").append(menuItem.getText()).append("'==cmd) { // user pressed -- '").append(text2).append("'\n");
                    tmpBld.append(indent).append("      // in ").append(workMenu.isSubMenu() ? "" : "the main Menu of ").append(workMenu.getDisplayName()).append(" ");
                    if (workMenu.isSubMenu()) {
                        tmpBld.append(" -- opened by button -- '" + labelText + "'");
                    }
                    tmpBld.append("\n");
                    tmpBld.append(indent).append("      // this opens ").append(subMenu.getDisplayName()).append("\n");
                    tmpBld.append(indent).append("      ").append(subMenu.getSendMethodName()).append("(); // send back the menu.\n");
                } else {
                    // Unlinked buttons get a placeholder and reply with the update message of
                    // their own menu.
                    tmpBld.append(indent).append("    } else if('").append(menuItem.getText()).append("'==cmd) { // user pressed -- '").append(text2).append("'\n");
                    tmpBld.append(indent).append("      // in ").append(workMenu.isSubMenu() ? "" : "the main Menu of ").append(workMenu.getDisplayName()).append(" ");
                    if (workMenu.isSubMenu()) {
                        tmpBld.append(" -- opened by button -- '" + labelText + "'");
                    }
                    tmpBld.append("\n");
                    tmpBld.append(indent).append("      // << add your action code here for this button\n");
                    tmpBld.append(indent).append("      ").append(workMenu.getUpdateMethodName()).append("(); // always send back a pfod msg otherwise pfodApp will disconnect.\n");
                }
            }
            // Separates one item's handler from the next.
            tmpBld.append("\n");
        }
        return tmpBld;
    }

    /**
     * Emits msg as one or more print(F("...")) statements of 63 source bytes each, or 64 where that
     * keeps a two-byte escape in one statement. For 130 bytes without escapes, statements start at
     * bytes 0, 63 and 126. The first two close inside the loop at bytes 62 and 125, and the last
     * closes after the loop with 4 bytes. An empty msg emits no print at all, only the optional
     * newline.
     */
    private static StringBuilder appendPrintString(String streamName, StringBuilder tmpBld, String msg, boolean appendNewLine) {
        final int MAX_LENGTH = 63;  // max chars per print(F("...")) line
        int len = 0;
        // Newlines and quotes become two-character C escapes before splitting, so the escape
        // tracking below sees each as a backslash followed by one more byte.
        String tmp_msg = msg.replace("\n", "\\n");
        tmp_msg = tmp_msg.replace("\"", "\\\"");
        // Bytes outside printable ASCII, including every UTF-8 byte above 127 (negative as a Java
        // byte), are written as octal escapes, so 0xC3 becomes "\303"; each such escape still
        // counts as one byte of col.
        byte[] messageArray = TextFilter.toUtf8Bytes(tmp_msg);
        len = messageArray.length;
        if (len > 0) {
            int col = 0; // bytes written to the current print
            boolean inEscape = false; // true when the last byte began a two-byte escape
            for (int i = 0; i < len; i++) {
                if (col == 0) {  // new line
                    tmpBld.append("  ").append(streamName).append(".print(F(\"");
                }
                byte aByte = messageArray[i];
                if ((aByte < 32) || (aByte > 126)) {
                    tmpBld.append("\\");
                    tmpBld.append(Integer.toOctalString(aByte & 0xFF)); // and with FF to clear the sign bits
                } else {
                    tmpBld.append((char) aByte);
                }
                col++;
                // A backslash starts an escape only when the byte before it did not; in a doubled
                // backslash the first sets inEscape and the second clears it, so a print never
                // closes between a backslash and the byte it escapes.
                inEscape = (aByte == '\\') && !inEscape;
                if ((col >= MAX_LENGTH) && !inEscape) {
                    // close print after every MAX_LENGTH chars, keeping an escape pair in one print
                    tmpBld.append("\"));\n");
                    col = 0;
                }
            }
            // close print here if the last char did not already close it above
            if (col != 0) {
                tmpBld.append("\"));");
            }
        }
        if (appendNewLine) {
            tmpBld.append("\n");
        }
        return tmpBld;
    }

    // prompt methods
    public String getFullPrompt() {
        // The style tag from ScreenFormatter comes first, then the stored prompt text.
        return getMenuKey() + getPrompt();
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String thePrompt) {
        // Null becomes "" so that the parse and the substring below never see null.
        if (thePrompt == null) {
            thePrompt = "";
        }
        prompt = thePrompt;
        // Parses the whole string into this state; when the parse leaves getLastIndex at zero or
        // more, only the text from that index on is kept, so an index of 5 in "abcdefgh" keeps
        // "fgh".
        DesignerParser.parse(this, thePrompt);
        if (getLastIndex() >= 0) {
            prompt = thePrompt.substring(getLastIndex());  // start at last index
        }
    }

    public String getMenuKey() {
        String key;
        // Built from this screen's current state on each call rather than cached.
        key = ScreenFormatter.buildTextStyleTag(this);
        return key;
    }


    //  Database mapping methods
    public long getRowId() {
        return rowId;
    }

    public long getDeleteMarker() {
        return deleteMarker;
    }

    public void setRowId(long theRowId) {
        rowId = theRowId;
    }

    // usage methods

    public String getDisplayName() {
        // Newlines become spaces so the name fits on one line inside generated comments.
        return name.replace('\n', ' ');
    }

    public String getName() {
        return name;
    }

    public void setName(String theName) {
        // Null becomes "" and the result is trimmed; sortName is recomputed from it so the two
        // stay in step.
        name = (theName == null) ? "" : theName;
        name = name.trim();
        setSortName(name);
    }

    public String getSortName() {
        return sortName;
    }

    public static String normalizeName(String name) {
        // Trims, joins lines and lower-cases with the device's default locale, so " My\nMenu "
        // gives "my menu", and the result can differ between locales.
        return name.trim().replace('\n', ' ').toLowerCase(Locale.getDefault());
    }

    private void setSortName(String name) {
        String tmpName = normalizeName(name);
        sortName = tmpName;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long theDeviceId) {
        deviceId = theDeviceId;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String theMenuId) {
        menuId = theMenuId;
    }

    public String buildMessage() {
        // Returns "{}" for any type other than "." or "^".
        if (!isMenuScreen()) {
            // Internal error unhandled screen type
            generatedCode = "{}";
            return generatedCode;
        }
        // Type ".", full prompt P, timeout 30 and one item "A" give "{.P`30|A~", then the item's
        // buildCommand output, then "}".
        String rtn = "{" + getMenuType();
        rtn += getFullPrompt();

        if (timeoutValue > 0) {
            rtn = rtn + '`' +  timeoutValue;
        }

        // now add items, each as "|" + command + "~" + its text and fields, as buildCommand
        // writes them
        MenuItem2 nextItem = firstItem;
        while (nextItem != null) {
            rtn += '|' + nextItem.getText() + '~' + nextItem.buildCommand();
            nextItem = (MenuItem2) nextItem.getNext();
        }

        rtn += "}";
        generatedCode = rtn;
        return rtn;
    }

    public String buildPrefixedMessage(String prefix) {
        // Unlike buildMessage, each item command gets the prefix, so prefix "p" and item "A" give
        // "|pA~...", no timeout is written, and a blank prompt with no items is replaced by
        // emptyMenuText.
        if (!isMenuScreen()) {
            // Internal error unhandled screen type
            generatedCode = "{}";
            return generatedCode;
        }
        String rtn = "{" + getMenuType();
        rtn += getFullPrompt();
        // if the prompt is empty and there are no items
        // show the empty menu text in place of the prompt
        if ((getPrompt().trim().length() == 0) && (firstItem == null)) {
            rtn = "{" + getMenuType() + getMenuKey() + emptyMenuText;
        }
        // now add items
        MenuItem2 nextItem = firstItem;
        String rtnCode = rtn;
        int cnt = 0;
        while (nextItem != null) {
            rtnCode += '|';
            rtnCode += prefix;
            rtnCode += nextItem.getText();
            rtnCode += '~';
            rtnCode += nextItem.buildCommand();
            nextItem = (MenuItem2) nextItem.getNext();
            cnt += 1;
        }

        rtnCode = rtnCode + "}";
        generatedCode = rtnCode;
        return rtnCode;
    }

    public String buildSubMenuMessage(String prefix) {
        // The result has no opening brace or prompt but ends with "}", so it is only the tail of a
        // message. Items are numbered by position after the prefix, so "s" gives "|s0~", "|s1~",
        // and an empty menu yields "}".
        if (!isMenuScreen()) {
            // Internal error unhandled screen type
            generatedCode = "{}";
            return generatedCode;
        }
        MenuItem2 nextItem = firstItem;
        String rtn = "";
        int cnt = 0;
        while (nextItem != null) {
            rtn += '|';
            rtn += prefix;
            rtn += cnt;
            rtn += '~';
            // Linked items have their tagged text wrapped in <0> tags and followed by an extra
            // line of edit hint.
            if (nextItem.getScreenRowId() >= 0) {
                // this is a link to a subMenu
                rtn += "<0>";
                rtn += nextItem.getBgTaggedText();
                rtn += "</0>";
                rtn += "\n<bw><i><-3>Click here to edit this sub-menu</bw>";

            } else {
                rtn += nextItem.getBgTaggedText();
            }
            nextItem = (MenuItem2) nextItem.getNext();
            cnt += 1;
        }
        rtn = rtn + "}";
        generatedCode = rtn;
        return rtn;
    }

    /**
     * The number of items from the first is used as the row limit for padding; an empty menu gives 0.
     */
    public int getItemLimit() {
        int rtn = 0;
        if (firstItem != null) {
            rtn = firstItem.count();
        }
        return rtn;
    }

    public String buildPaddedMessage(String prefix, String itemPrefix, String promptOverride) {
        // The limit is the menu's own item count, so when count() agrees with the chain no padding
        // rows are added.
        int limit = getItemLimit();
        return buildPaddedMessageTo(prefix, itemPrefix, promptOverride, limit);
    }

    public String buildPaddedMessageTo(String prefix, String itemPrefix, String promptOverride, int limit) {
        if (!isMenuScreen()) {
            // Internal error unhandled screen type
            generatedCode = "{}";
            return generatedCode;
        }
        // promptOverride takes the place of the full prompt; no style tag or timeout is added.
        String rtn = "{" + getMenuType();
        rtn += promptOverride;
        // now add items
        MenuItem2 nextItem = firstItem;
        String rtnCode = rtn;
        int cnt = 0;
        while (nextItem != null) {
            rtnCode += '|';
            rtnCode += prefix;
            rtnCode += cnt;
            rtnCode += '~';
            rtnCode += itemPrefix;
            RowType rowType = nextItem.getRowType();
            // Only a default case exists, so every row type takes the same path.
            switch (rowType) {
                default:
                    rtnCode += nextItem.getText2();
                    if (nextItem.getScreenRowId() >= 0) {
                        PfodMenu subMenu = ScreenDbAccess.loadScreen(nextItem.getScreenRowId());
                        // A linked item gets a second line holding the <y><i> tags and the sub
                        // menu's stored name.
                        rtnCode += "\n<y><i>";
                        rtnCode += subMenu.getName();
                    }
                    break;
            }
            nextItem = (MenuItem2) nextItem.getNext();
            cnt += 1;
        }

        // only add blank lines to pad menu up to limit
        while (cnt < limit) {
            // Limit 5 with prefix "p" and three items adds "|p3~" and "|p4~"; a limit at or below
            // the item count adds nothing.
            rtnCode = rtnCode + '|' + prefix + cnt + '~';
            cnt += 1;
        }

        rtnCode = rtnCode + "}";
        generatedCode = rtnCode;
        return rtnCode;
    }


    public String buildItemList(String prefix) {
        String rtnCode = "";
        // Menus with no items or only one item give "", otherwise each item adds "|" plus the
        // prefix plus its text2, with no braces.
        if ((firstItem == null) || (firstItem.getNext() == null)) {
            return rtnCode;
        }
        MenuItem2 nextItem = firstItem;

        while (nextItem != null) {
            rtnCode += '|';
            rtnCode += prefix;
            rtnCode += nextItem.getText2();
            nextItem = (MenuItem2) nextItem.getNext();
        }
        return rtnCode;
    }


    //  Menu Screen methods

    public String getMenuType() {
        return menuType;
    }

    public boolean isMenuScreen() {
        // Only "." and "^" count as menu screens; the build methods return "{}" for anything else.
        return getMenuType().equals(".") || getMenuType().equals("^");
    }

    public void setMenuType(String theMenuType) {
        menuType = theMenuType;
    }

    public static void loadFromCursor(Cursor cursor, PfodMenu itemToFill, ScreensDatabase db) {

        // Copies the stored columns first; the cmd column becomes menuId.
        itemToFill.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        itemToFill.deleteMarker = cursor.getLong(cursor.getColumnIndex("delmarker"));
        itemToFill.name = cursor.getString(cursor.getColumnIndex("name"));
        itemToFill.sortName = cursor.getString(cursor.getColumnIndex("sortname"));
        itemToFill.deviceId = cursor.getLong(cursor.getColumnIndex("deviceid"));
        itemToFill.menuId = cursor.getString(cursor.getColumnIndex("cmd"));
        // Only leading and trailing whitespace is removed before parsing.
        String message = (cursor.getString(cursor.getColumnIndex("msg"))).trim();
        itemToFill.generatedCode = message;
        itemToFill.menuType = "";
        // The listener is pointed at this screen and the parser reset before any byte is fed, so
        // the parsed fields go into this screen and no parser state carries over from an earlier
        // load.
        EditScreenDataListener.setCurrentScreen(itemToFill);
        byteParser.resetParser();
        byteParser.setWaitForStart2();
        byte[] appBytes = TextFilter.toUtf8Bytes(itemToFill.generatedCode);
        int len = appBytes.length;
        for (int i = 0; i < len; i++) {
            byteParser.parseByte(appBytes[i]);
        }

        // rebuild generatedCode from the parsed fields
        itemToFill.generatedCode = itemToFill.buildMessage();

        // Both loads are skipped when db is null; pins are loaded before the screen values.
        loadItemExtras(itemToFill,db);
        loadItemValues(itemToFill, db);
    }

    private static void loadItemValues(PfodMenu pfodMenu, ScreensDatabase db) {
        // For each item the screens table is searched by device id and the item's command text;
        // the cursor is closed in finally even when loadScreen throws.
        if (db == null) {
            return; // nothing to do
        }
        MenuItem2 item = pfodMenu.firstItem;
        long deviceId = pfodMenu.getDeviceId();
        Cursor valueCursor;
        while (item != null) {
            String cmdStr = item.getText();
            valueCursor = null;
            try {
                valueCursor = db.searchScreensByCmd(deviceId, cmdStr);
                item.loadScreen(valueCursor, deviceId);
            } finally {
                if (valueCursor != null) {
                    valueCursor.close();
                }
            }
            item = (MenuItem2) item.getNext();
        }

    }

    private static void loadItemExtras(PfodMenu pfodMenu, ScreensDatabase db) {
        // Same walk as loadItemValues, but over the pins table, filling each item's pin through
        // loadPin.
        if (db == null) {
            return; // nothing to do
        }
        MenuItem2 item = pfodMenu.firstItem;
        long deviceId = pfodMenu.getDeviceId();
        Cursor valueCursor;
        while (item != null) {
            String cmdStr = item.getText();
            valueCursor = null;
            try {
                valueCursor = db.searchPinsByCmd(deviceId, cmdStr);
                item.loadPin(valueCursor, deviceId);
            } finally {
                if (valueCursor != null) {
                    valueCursor.close();
                }
            }
            item = (MenuItem2) item.getNext();
        }
    }

// build string containing menu items

    @Override
    public String toString() {
        // Name and full prompt come on the first line, then one indented line per item.
        String msg = "";
        msg += name;
        msg += " " + getFullPrompt();
        MenuItem2 nextItem = firstItem;
        while (nextItem != null) {
            msg += "\n          " + nextItem.toString();
            nextItem = (MenuItem2) nextItem.getNext();
        }
        return msg;
    }

    public void insertItem(MenuItem2 itemToInsert, int insertPosition) {
        // The item is first unlinked from this menu; if it was not in the chain nothing happens,
        // so only items already here can be moved. insertPosition counts places in the chain after
        // that removal.
        MenuItem2 lclItemToInsert = removeItem(itemToInsert);
        if (lclItemToInsert == null) {
            return; // nothing to do
        }
        // must belong to this menu now
        lclItemToInsert.setColorSource(this);
        MenuItem2 current = firstItem;
        // note itemToInsert might equal lclItemToInsert
        lclItemToInsert.setNext(null);  // it was just removed so make sure it is clear
        if (current != null) {  // not empty so need to copy
            int cnt = 0;
            MenuItem2 prev = null;
            boolean inserted = false;
            while (current != null) {
                // In the chain A,B,C, moving C to 0 leaves A,B after removal, then makes C the
                // head, giving C,A,B.
                if (cnt == insertPosition) {
                    lclItemToInsert.setNext(current);
                    if (prev != null) {
                        prev.setNext(lclItemToInsert);
                    } else {
                        firstItem = lclItemToInsert;
                    }
                    inserted = true;
                    break;
                }
                cnt += 1;
                prev = current;
                current = (MenuItem2) current.getNext();
            }
            // A position at or past the end appends at the tail, so moving A to 5 in A,B,C gives
            // B,C,A.
            if (!inserted) {  // inserting past end of list
                lastItem.setNext(lclItemToInsert);
                lastItem = lclItemToInsert;
            }

        } else {
            // Reached when the chain is empty after removal, as when the only item is moved.
            firstItem = lclItemToInsert;
            lastItem = firstItem;
        }
    }


    // returns null is item not found, else the removed item
    public MenuItem2 removeItem(MenuItem2 target) {
        // Matches with equals rather than identity and returns the stored item, not target.
        // Removing the tail moves lastItem to the item before it, or to null when the only item is
        // removed.
        MenuItem2 rtn = null;
        int cnt = 0;
        MenuItem2 prev = null;
        MenuItem2 current = firstItem;
        while (current != null) {
            if (target.equals(current)) {
                rtn = current;
                if (prev == null) {
                    firstItem = (MenuItem2) current.getNext(); // set first item
                } else {
                    prev.setNext((MenuItem2) current.getNext());
                }
                if (current.getNext() == null) { // removed last item
                    lastItem = prev;
                }
                break;
            } else {
                prev = current;
                current = (MenuItem2) current.getNext();
                cnt += 1;
            }
        }
        if (rtn != null) {
            rtn.setNext(null); // clear next as is not in a chain
            rtn.setColorSource(null); // clear so it does not hold a ref to PfodScreen removed from
        }
        return rtn;
    }


/////////////////////////////////////////////////////////////////////////////////////
///////////     code generation   add to arduino file
///////////        hardware mapped code for MenuItems
///////////         pin access code

    public static StringBuilder buildPinSetup(PfodMenu mainMenu) {
        // Builds the setup code for the whole tree in a fresh builder.
        StringBuilder setupCode = new StringBuilder();
        enqueueMenu(mainMenu);
        return appendPinSetup(setupCode);
    }

    public static StringBuilder appendPinSetup(StringBuilder setupCode) {
        // Sub-menu links and items without a pin are skipped. Digital_Low and Digital_PWM start
        // their variable at 0, Digital_High at 1, and output pins are then configured and written
        // with that value.
        while (!pendingMenus.isEmpty()) {
            PfodMenu workMenu = (PfodMenu) pendingMenus.remove(0);
            for (MenuItem2 menuItem = workMenu.firstItem; menuItem != null; menuItem = (MenuItem2) menuItem.getNext()) {
                if (MenuItemType.SUB_MENU.equals(menuItem.getItemType())) {
                    continue;
                }
                if (menuItem.getPin() == null) {
                    continue;
                }
                String text2 = menuItem.getText2().replace('\n', ' ');
                BoardPin pin = menuItem.getPin();
                PinMode mode = pin.getMode();
                switch (mode) {
                    case Digital_Low:
                    case Digital_PWM:
                        setupCode.append("  " + getVariableName(menuItem) + " = 0;\n");
                        if (hasOutputPin(menuItem)) {
                            setupCode.append("  //pinMode(" + getPinName(menuItem) + ", INPUT_PULLUP); \n");
                            setupCode.append("  pinMode(" + getPinName(menuItem) + ", OUTPUT); // output for '" + text2 + "' is initially LOW,\n  //uncomment INPUT_PULLUP line above and set variable to 1, if you want it initially HIGH\n");
                            setupCode.append("  digitalWrite(" + getPinName(menuItem) + "," + getVariableName(menuItem) + "); // set output\n ");
                        }
                        break;
                    case Digital_High:
                        setupCode.append("  " + getVariableName(menuItem) + " = 1;\n");
                        if (hasOutputPin(menuItem)) {
                            setupCode.append("  pinMode(" + getPinName(menuItem) + ", INPUT_PULLUP); // make sure pin goes high on being made an output\n");
                            setupCode.append("  pinMode(" + getPinName(menuItem) + ", OUTPUT); // output for '" + text2 + "' is initially HIGH,\n  //comment out INPUT_PULLUP line above and set variable to 0, if you want it initially LOW\n");
                            setupCode.append("  digitalWrite(" + getPinName(menuItem) + "," + getVariableName(menuItem) + "); // set output\n ");
                        }
                        break;
                    default:
                        break;
                }
            }
            enqueueSubMenus(workMenu);
        }
        return setupCode;
    }

    private static String getPinName(MenuItem2 menuItem) {
        // Text "A" gives "cmd_A_pin"; the item's command text is the shared key that ties the
        // declarations, setup and handlers together.
        String pinVarName = "cmd_" + menuItem.getText() + "_pin";
        return pinVarName;
    }

    private static boolean hasOutputPin(MenuItem2 menuItem) {
        // Expects a non-null pin; each caller shown checks getPin() against null first.
        if (menuItem.getPin().getPinNumber() >= 0) {
            return true;
        }
        return false;
    }

    private static String getVariableName(MenuItem2 menuItem) {
        // Text "A" gives "cmd_A_var", the int declared by appendVariableDeclarations.
        String pinVarName = "cmd_" + menuItem.getText() + "_var";
        return pinVarName;
    }

    private static String getBaseName(MenuItem2 menuItem) {
        // Base for the pulse names: "cmd_A" plus _checkPulse, _pulseStartTime, _pulseRunning or
        // _PULSE_LENGTH.
        String pinVarName = "cmd_" + menuItem.getText();
        return pinVarName;

    }


    public static StringBuilder buildCommandDoc(PfodMenu mainMenu) {
        // Builds one block comment per menu in the tree.
        StringBuilder tmpBld = new StringBuilder();
        enqueueMenu(mainMenu);
        return appendCommandDoc(tmpBld);
    }

    public static StringBuilder appendCommandDoc(StringBuilder tmpBld) {
        while (!pendingMenus.isEmpty()) {
            PfodMenu pfodMenu = (PfodMenu) pendingMenus.remove(0);
            tmpBld.append("/* ===== pfod Command for " + pfodMenu.getDisplayName() + " ====\n");
            // manually create msg that pfodApp would send
            tmpBld.append("pfodApp msg {" + pfodMenu.getMenuId() + "} --> ");
            // buildMessage also overwrites each visited menu's generatedCode.
            tmpBld.append(pfodMenu.buildMessage());
            tmpBld.append("\n */\n");
            enqueueSubMenus(pfodMenu);
        }
        return tmpBld;
    }

    public static StringBuilder appendSketchBody(String streamName, StringBuilder tmpBld, PfodMenu mainMenu) {
        // The pulse-check definitions drain the queue first, so mainMenu is enqueued a second time
        // for the screen functions, and the definitions come before the menu functions in the
        // output.
        tmpBld = appendCheckPulseDefinitionsFor(mainMenu, tmpBld);
        enqueueMenu(mainMenu);
        return appendSketchBodies(streamName, tmpBld);
    }

    public static StringBuilder appendSketchBodies(String streamName, StringBuilder tmpBld) {
        while (!pendingMenus.isEmpty()) {
            PfodMenu pfodMenu = (PfodMenu) pendingMenus.remove(0);
            tmpBld = appendScreenFunctions(streamName, tmpBld, pfodMenu);
            enqueueSubMenus(pfodMenu);
        }
        return tmpBld;
    }


    public static StringBuilder appendScreenFunctions(String streamName, StringBuilder tmpBld, PfodMenu pfodMenu) {
        // The send and update functions differ only in their opening, "{" plus the menu type
        // against "{:", and both call the same contents function.
        tmpBld = appendMenuFunction(streamName, tmpBld, pfodMenu);
        tmpBld = appendUpdateFunction(streamName, tmpBld, pfodMenu);
        tmpBld = appendContentsFunction(streamName, tmpBld, pfodMenu);
        return tmpBld;
    }

    public static StringBuilder appendMenuFunction(String streamName, StringBuilder tmpBld, PfodMenu pfodMenu) {
        // With type "." and stream S this emits  S.print(F("{."));  then the contents call and a
        // closing print of "}".
        tmpBld.append("\nvoid " + pfodMenu.getSendMethodName() + "() {\n");
        if (pfodMenu.isMenuScreen()) {
            // fixed prompt
            tmpBld = appendPrintString(streamName, tmpBld, "{" + pfodMenu.getMenuType(), false);
            tmpBld.append("  // start a Menu screen pfod message\n");
            tmpBld.append("  " + pfodMenu.getContentsMethodName() + "(); // send the menu contents for " + pfodMenu.getDisplayName() + "\n");
            tmpBld = appendPrintString(streamName, tmpBld, "}", false);
            tmpBld.append("  // close pfod message\n");
        } else {
            // unhandled screen type
            tmpBld = appendPrintString(streamName, tmpBld, "{} // unhandled screen type " + pfodMenu.getMenuType(), true);
        }
        tmpBld.append("}\n");
        return tmpBld;
    }

    public static StringBuilder appendUpdateFunction(String streamName, StringBuilder tmpBld, PfodMenu pfodMenu) {
        tmpBld.append("\nvoid " + pfodMenu.getUpdateMethodName() + "() {\n");
        if (pfodMenu.isMenuScreen()) {
            // fixed prompt
            tmpBld = appendPrintString(streamName, tmpBld, "{" + ":", false);
            tmpBld.append("  // start an Update Menu pfod message\n");
            tmpBld.append("  " + pfodMenu.getContentsMethodName() + "(); // send the menu contents for " + pfodMenu.getDisplayName() + "\n");
            tmpBld = appendPrintString(streamName, tmpBld, "}", false);
            tmpBld.append("  // close pfod message\n");
        } else {
            // unhandled screen type
            tmpBld = appendPrintString(streamName, tmpBld, "{} // unhandled screen type " + pfodMenu.getMenuType(), true);
        }
        tmpBld.append("}\n");
        return tmpBld;
    }

    public static StringBuilder appendContentsFunction(String streamName, StringBuilder tmpBld, PfodMenu pfodMenu) {
        // Prints the prompt, then the timeout when positive, then each item through
        // appendMenuItemContent.
        tmpBld.append("\n// modify this method if you need to update the menu to reflect state changes\n");
        tmpBld.append("void " + pfodMenu.getContentsMethodName() + "() {\n");
        tmpBld.append("  // send menu prompt\n");
        tmpBld = appendPrintString(streamName, tmpBld, pfodMenu.getFullPrompt(), true);
        if (pfodMenu.timeoutValue > 0) {
            tmpBld = appendPrintString(streamName, tmpBld, "`" + pfodMenu.timeoutValue, true);
        }
        tmpBld.append("  // send menu items\n");
        MenuItem2 menuItem = pfodMenu.firstItem;
        while (menuItem != null) {
            tmpBld = appendMenuItemContent(menuItem, streamName, tmpBld);
            menuItem = (MenuItem2) menuItem.getNext();
        }
        tmpBld.append("  // ============ end of menu item ===========\n");
        tmpBld.append("}\n\n");
        return tmpBld;
    }

    public static StringBuilder appendMenuItemContent(MenuItem2 menuItem, String streamName, StringBuilder tmpBld) {
        // Slider-text rows send "|A~text`", then the current value, then "~~" and the scale
        // string; all other row types send "|A~" plus the item's tagged text.
        RowType rowType = menuItem.getRowType();
        switch (rowType) {
            case SLIDER_TEXT_ROW:
                //ST~min`stringLength~0~0~defaultString
                tmpBld = appendPrintString(streamName, tmpBld, "|" + menuItem.getText() + "~" + menuItem.getBgTaggedText() + "`", true);
                BoardPin pin = menuItem.getPin();
                // An unassigned pin and a Digital_Low or Digital_High pin both print the variable,
                // through swap01 when isSelected is set; PWM and other modes print a fixed "0".
                if (BoardPin.isUnassigned(pin)) {
                    // no pin , just output current variable
                    tmpBld.append("  ").append(streamName).append(".print(")
                            .append(pin.isSelected() ? "swap01(" : "")
                            .append(getVariableName(menuItem)).append(pin.isSelected() ? ")" : "")
                            .append("); // output the current state 0 Low or 1 High ")
                            .append(pin.isSelected() ? "(swapped)" : "")
                            .append("\n");
                } else {
                    // have a pin
                    PinMode mode = pin.getMode();
                    switch (mode) {
                        case Digital_Low:
                        case Digital_High:
                            tmpBld.append("  ").append(streamName).append(".print(")
                                    .append(pin.isSelected() ? "swap01(" : "")
                                    .append(getVariableName(menuItem)).append(pin.isSelected() ? ")" : "")
                                    .append("); // output the current state 0 Low or 1 High ")
                                    .append(pin.isSelected() ? "(swapped)" : "")
                                    .append("\n");

                            break;
                        case Digital_PWM:
                            tmpBld = appendPrintString(streamName, tmpBld, "0", true);
                            break;
                        default:
                            tmpBld = appendPrintString(streamName, tmpBld, "0", true);
                            break;
                    }
                }
                String promptText = menuItem.getScaleStr();
                // appendPrintString escapes quotes and newlines but not backslashes, so they are
                // doubled here to reach the device as single backslashes.
                promptText = promptText.replace("\\", "\\\\");
                tmpBld = appendPrintString(streamName, tmpBld, "~~" + promptText, false);
                tmpBld.append(" // Note the \\\\ inside the \"'s to send \\ ... \n");

                break;
            default:
                tmpBld = appendPrintString(streamName, tmpBld, "|" + menuItem.getText() + "~" + menuItem.getBgTaggedText(), true);
                break;
        }
        return tmpBld;
    }

    public boolean hasOutputPins() {
        // Checks this menu only, not its sub menus, and returns at the first item with a pin
        // numbered zero or more; every item is expected to have a non-null pin.
        MenuItem2 menuItem = firstItem;
        while (menuItem != null) {
            if (menuItem.getPin().getPinNumber() >= 0) {
                return true;
            }
            menuItem = (MenuItem2) menuItem.getNext();
        }
        return false;
    }

    public static StringBuilder buildVariableDeclarations(PfodMenu mainMenu) {
        // Builds the declarations for the whole tree in a fresh builder.
        StringBuilder tmpBld = new StringBuilder();
        enqueueMenu(mainMenu);
        return appendVariableDeclarations(tmpBld);
    }

    static public StringBuilder appendVariableDeclarations(StringBuilder tmpBld) {
        while (!pendingMenus.isEmpty()) {
            PfodMenu workMenu = (PfodMenu) pendingMenus.remove(0);
            for (MenuItem2 menuItem = workMenu.firstItem; menuItem != null; menuItem = (MenuItem2) menuItem.getNext()) {
                String text2 = menuItem.getText2().replace('\n', ' ');
                // Each item except sub-menu links gets an int variable.
                if (!MenuItemType.SUB_MENU.equals(menuItem.getItemType())) {
                    String varName = getVariableName(menuItem);
                    tmpBld.append("int " + varName + "; // name the variable for '" + text2 + "'\n");
                }
                if (MenuItemType.MENU_ITEM_ON_OFF.equals(menuItem.getItemType())
                        || MenuItemType.MENU_ITEM_TOGGLE_BUTTON.equals(menuItem.getItemType())) {
                    // Pulse items also get three globals, so 1500 ms gives "unsigned long
                    // cmd_A_PULSE_LENGTH = 1500; // 1.5 secs".
                    if (PulseType.NONE.equals(menuItem.getPulseType())) {

                    } else {
                        String baseName = getBaseName(menuItem);
                        tmpBld.append("unsigned long " + baseName + "_pulseStartTime=0; // the time when " + baseName + " pulse started\n");
                        tmpBld.append("bool " + baseName + "_pulseRunning = false; // true when " + baseName + " pulse running\n");
                        tmpBld.append("unsigned long " + baseName + "_PULSE_LENGTH = " + menuItem.getPulseMs() + "; // " + formatDuration(menuItem.getPulseMs()) + "\n");
                    }
                }
                if (menuItem.getPin() == null) {
                    continue;
                }
                BoardPin pin = menuItem.getPin();
                PinMode mode = pin.getMode();
                switch (mode) {
                    case Digital_Low:
                    case Digital_High:
                    case Digital_PWM:
                        // Only pins numbered zero or more are named; an item with a negative
                        // number keeps its variable but has no pin constant.
                        if (pin.getPinNumber() >= 0) {
                            tmpBld.append("const int " + getPinName(menuItem) + " = " + pin.getPinNumber() + "; // name the output pin for '" + text2 + "'\n");
                        }
                        break;
                    default:
                        break;
                }

            }
            enqueueSubMenus(workMenu);
        }
        return tmpBld;
    }

    public static String formatDuration(long pulseLengthMs) {
        // Negative lengths become 0, which formats as "0.0 secs".
        if (pulseLengthMs < 0) {
            pulseLengthMs = 0;
        }
        long days = pulseLengthMs / (24L * 3600L * 1000L);
        pulseLengthMs = pulseLengthMs - (days * (24L * 3600L * 1000L));  // what is left over
        // Days are capped at 49 after their remainder has been taken, so longer lengths show 49
        // days with the real hours, minutes and seconds.
        if (days > 49) {
            days = 49;
        }
        int days_tens = (int) (days / 10);
        int days_digit = (int) (days - (days_tens * 10));
        long hours = pulseLengthMs / (3600L * 1000L);
        pulseLengthMs = pulseLengthMs - (hours * (3600L * 1000L));
        int hours_digit = (int) hours;
        long minutes = pulseLengthMs / (60L * 1000L);
        pulseLengthMs = pulseLengthMs - (minutes * (60L * 1000L));
        int minutes_tens = (int) (minutes / 10);
        int minutes_digit = (int) (minutes - (minutes_tens * 10));
        long seconds = pulseLengthMs / (1000L);
        int seconds_tens = (int) (seconds / 10);
        int seconds_digit = (int) (seconds - (seconds_tens * 10));
        pulseLengthMs = pulseLengthMs - (seconds * (1000L));
        // Tenths are truncated, not rounded: 1999 ms shows "1.9 secs".
        int tenths_digit = (int) (pulseLengthMs / 100);
        String rtnStr =  "";
        // Under a minute, 1500 ms gives "1.5 secs"; under a day, hours come first with minutes and
        // seconds zero-padded, so 3723400 ms gives "1:02:03.4".
        if ((days_digit == 0) && (days_tens) == 0) {
            if ((hours_digit == 0) && (minutes_tens == 0) && (minutes_digit == 0)) {
                rtnStr +=  (seconds_tens * 10 + seconds_digit) + "." + tenths_digit + " secs";
            } else {
                rtnStr +=  (hours_digit);
                rtnStr +=  ":";
                if (minutes_tens == 0) {
                    rtnStr +=  ("0");
                }
                rtnStr +=  (minutes_tens * 10 + minutes_digit);
                rtnStr +=  (":");
                if (seconds_tens == 0) {
                    rtnStr +=  ("0");
                }
                rtnStr +=  (seconds_tens * 10 + seconds_digit) + "." + tenths_digit;
            }
        } else {
            // With days, a space pads single-digit days and hours, so 90061000 ms gives " 1d
            // 1:01:01.0".
            if (days_tens == 0) {
                rtnStr +=  (" ");
            }
            rtnStr +=  ((days_tens * 10 + days_digit) + "d ");
            if (hours_digit < 10) {
                rtnStr +=  (" ");
            }
            rtnStr +=  (hours_digit);
            rtnStr +=  (":");
            if (minutes_tens == 0) {
                rtnStr +=  ("0");
            }
            rtnStr +=  (minutes_tens * 10 + minutes_digit);
            rtnStr +=  (":");
            if (seconds_tens == 0) {
                rtnStr +=  ("0");
            }
            rtnStr +=  (seconds_tens * 10 + seconds_digit) + "." + tenths_digit;
        }
        return rtnStr;
    }


    static public StringBuilder appendCheckPulseDefinitionsFor(PfodMenu mainMenu, StringBuilder tmpBld) {
        // Starts the walk for the pulse-check functions at mainMenu.
        enqueueMenu(mainMenu);
        return appendCheckPulseDefinitions(tmpBld);
    }

    static public StringBuilder appendCheckPulseDefinitions(StringBuilder tmpBld) {
        // For each pulse item, emits a function that, once the pulse has run longer than its
        // length, stops it, restores the variable (1 after a LOW pulse, 0 after a HIGH pulse) and
        // writes the output pin when there is one.
        while (!pendingMenus.isEmpty()) {
            PfodMenu workMenu = (PfodMenu) pendingMenus.remove(0);
            // add all checkPulse methods for this menu
            for (MenuItem2 menuItem = workMenu.firstItem; menuItem != null; menuItem = (MenuItem2) menuItem.getNext()) {
                String text2 = menuItem.getText2().replace('\n', ' ');
                if (MenuItemType.MENU_ITEM_ON_OFF.equals(menuItem.getItemType())
                        || MenuItemType.MENU_ITEM_TOGGLE_BUTTON.equals(menuItem.getItemType())) {
                    if (PulseType.NONE.equals(menuItem.getPulseType())) {

                    } else {
                        tmpBld.append("void " + getBaseName(menuItem) + "_checkPulse() {\n");
                        tmpBld.append("  if (" + getBaseName(menuItem) + "_pulseRunning && ((millis() - " + getBaseName(menuItem) + "_pulseStartTime) > " + getBaseName(menuItem) + "_PULSE_LENGTH)) {\n");
                        tmpBld.append("    " + getBaseName(menuItem) + "_pulseRunning = false; // timer finished\n");
                        if (PulseType.LOW.equals(menuItem.getPulseType())) {
                            tmpBld.append("    " + getVariableName(menuItem) + " = 1;  // return output to HIGH\n");
                        } else if (PulseType.HIGH.equals(menuItem.getPulseType())) {
                            tmpBld.append("    " + getVariableName(menuItem) + " = 0;  // return output to LOW\n");
                        }
                        if ((menuItem.getPin() != null)) {
                            BoardPin pin = menuItem.getPin();
                            if (hasOutputPin(menuItem)) {
                                tmpBld.append("    digitalWrite(" + getPinName(menuItem) + "," + getVariableName(menuItem) + "); // update output pin\n");
                            }
                        }
                        tmpBld.append("  }\n");
                        tmpBld.append("}\n");
                        tmpBld.append("\n");
                    }
                }
            }
            enqueueSubMenus(workMenu);
        }
        return tmpBld;
    }


}
