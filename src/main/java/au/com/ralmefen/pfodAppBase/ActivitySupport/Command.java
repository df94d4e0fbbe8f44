/*
 * Immutable command text with its CmdType, an optional image load command and a parsed menu set
 * flag. The shorter constructors fill in false and an empty image load command. A null text always
 * yields an EMPTY command, whatever type is passed. Helpers split the text at its first colon into
 * prefix and body, and fromBundle rebuilds a command from the text and type stored in a Bundle.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.os.Bundle;

import au.com.ralmefen.pfodAppBase.TextFilter;

public class Command {
    /**
     * Shared empty command, which fromBundle returns for a null bundle.
     */
    public static final Command EMPTY = new Command("", CmdType.EMPTY);

    final private String cmdText;
    final private CmdType type;
    final private String imageLoadCmd;
    final private boolean parsedMenuSet;

    public Command(String cmdText, CmdType type) {
        this(cmdText, type, false);
    }

    public Command(String cmdText, CmdType type, boolean parsedMenuSet) {
        this(cmdText, type, parsedMenuSet, "");
    }

    public Command(String cmdText, CmdType type, String imageLoadCmd) {
        this(cmdText, type, false, imageLoadCmd);
    }

    public Command(String cmdText, CmdType type, boolean parsedMenuSet, String imageLoadCmd) {
        // A null text discards all the other arguments, so isEmpty is then true.
        if (cmdText == null) {
            this.cmdText = "";
            this.type = CmdType.EMPTY;
            this.parsedMenuSet = false;
            this.imageLoadCmd = "";
        } else {
            this.cmdText = cmdText;
            this.type = type;
            this.parsedMenuSet = parsedMenuSet;
            this.imageLoadCmd = imageLoadCmd;
        }
    }

    public String getImageLoadCmd() {
        return imageLoadCmd;
    }

    public boolean isParsedMenuSet() {
        return parsedMenuSet;
    }

    public boolean isLoadImageType() {
        return  CmdType.isLoadImageCmd(type);

    }

    public String getCmdText() {
        return cmdText;
    }

    /**
     * remove any prefix from cmd text
     */
    public String getCmdBody() {
        String result = cmdText;
        int i = result.indexOf(':');
        if (i >= 0) {
            result = result.substring(i + 1);
        }
        return result;
    }

    /**
     * pared name is cmdText with any prefix and any value parameters removed
     */
    public String getParsedName() {
        return parseName(cmdText);
    }

    /**
     * Example: "a:name`12~x" drops "a:" to give "name`12~x", then cuts at the backtick to give
     * "name". A backtick or tilde at index 0 is kept, since only a match past the start cuts.
     */
    public static String parseName(String cmdText) {
        String result = cmdText;
        int i = result.indexOf(':');
        if (i >= 0) {
            result = result.substring(i + 1);
        }
        i = result.indexOf('`');
        if (i > 0) {
            result = result.substring(0, i);
        }
        i = result.indexOf('~');
        if (i > 0) {
            result = result.substring(0, i);
        }
        return result;
    }

    /**
     * Returns the text before the first colon, or an empty string when there is no colon.
     */
    public String getPrefix() {
        String result = "";
        int i = cmdText.indexOf(':');
        if (i >= 0) {
            result = cmdText.substring(0, i);
        }
        return result;
    }

    public CmdType getType() {
        return type;
    }

    public boolean isEmpty() {
        return getType() == CmdType.EMPTY;
    }

    @Override
    public String toString() {
        String result = "cmd:" + cmdText
                + " type:" + type
                + " parsedMenuSet:" + parsedMenuSet
                + " imageLoadCmd:" + imageLoadCmd;
        return result;
    }

    public static Command fromBundle(Bundle msgCmdBundle) {
        if (msgCmdBundle == null) {
            return Command.EMPTY;
        }
        // A missing type becomes EMPTY through CmdType.fromBundle, which maps the default -1 to
        // the last value.
        String cmdToSend = TextFilter.getMsgCmd(msgCmdBundle);
        CmdType msgCmdType = CmdType.fromBundle(msgCmdBundle);
        Command result = new Command(cmdToSend, msgCmdType);
        return result;
    }
}
