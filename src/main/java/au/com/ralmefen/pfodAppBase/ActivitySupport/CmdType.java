package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.os.Bundle;

// ORDER OF ENUM IS CRITICAL
public enum CmdType {
    /**
     * replaces compares ordinals, and the ordinal is what is stored in a Bundle, so inserting or
     * reordering constants changes both.
     */
    CLOSE_CONNECTION(),                         // core cmds, never replaced
    AUTHENICATION_CMD(),

    BACK_PRESSED(),
    NORMAL(),
    LAST_SLIDER_CMD(),
    DWG_CLICK(),
    DWG_PRESS_START(),
    DWG_PRESS_END(),
    LOAD_IMAGE_INITIAL(true),                   // load image cmds are never replaced
    LOAD_IMAGE_REST(true),

    DWG_PRESS_MOVE(false),                      // a queued DWG_PRESS_MOVE is replaced by a newer one
    PARTIAL_SLIDER(false),
    REFRESH(false),
    KEEPALIVE(false),

    EMPTY(false);

    /**
     * values() returns a new array on each call, so it is cached once.
     */
    private static CmdType[] VALUES = CmdType.values();

    // true means core type cmd to send to host -- important to check for these
    final private boolean isCoreCmd;

    // a queued cmd of this type can be replaced by a cmd of the same or an earlier type
    private final boolean canReplace;

    // LOAD_IMAGE_INITIAL then LOAD_IMAGE_REST are the only image load cmds
    // they are never replaced
    private final boolean loadsImage; 

    // ONLY LOAD_IMAGE_INITIAL and LOAD_IMAGE_REST can be loadsImage(true)
    CmdType(boolean loadsImage) {
        this.loadsImage = loadsImage;
        // Non image types built with this constructor are the only replaceable ones.
        this.canReplace = !this.loadsImage;
        this.isCoreCmd = false;
    }

    /**
     * Core cmds are never replaceable and never load images.
     */
    CmdType() {
        this.canReplace = false;
        this.loadsImage = false;
        this.isCoreCmd = true;
    }


    public static CmdType fromOrdinal(int i) {
        // Out of range ordinals map to the last constant, EMPTY. This includes the -1 returned for
        // a missing Bundle entry.
        if (i < 0 || i >= VALUES.length) {
            return VALUES[VALUES.length - 1];
        }
        return VALUES[i];
    }

    public static CmdType fromBundle(Bundle b) {
        if (b == null) {
            return VALUES[VALUES.length - 1];
        }
        int i = b.getInt("au.com.ralmefen.pfodAppBase.msgCmdType", -1);
        return fromOrdinal(i);
    }

    public static void putInBundle(Bundle b, CmdType cmdType) {
        if (b != null) {
            b.putInt("au.com.ralmefen.pfodAppBase.msgCmdType", cmdType.ordinal());
        }
    }

    public boolean isCoreCmd() {
        return isCoreCmd;
    }

    boolean loadsImage() {
        return loadsImage;
    }

    boolean replaces(CmdType replaceCmdType) {
        // A queued cmd is replaced only by a type at or before it. Queued KEEPALIVE(13) is
        // replaced by REFRESH(12) or NORMAL(3), but queued REFRESH is not replaced by KEEPALIVE.
        boolean result = canReplace && (replaceCmdType.ordinal() <= this.ordinal()
                || (replaceCmdType == PARTIAL_SLIDER && this == PARTIAL_SLIDER));
        return result;
    }

    // static methods for convenience
    public static boolean isDwgCmd(CmdType cmdType) {
        boolean result = (cmdType == DWG_CLICK
                || cmdType == DWG_PRESS_START
                || cmdType == DWG_PRESS_MOVE
                || cmdType == DWG_PRESS_END);
        return result;
    }

    public static boolean isLoadImageCmd(CmdType cmdType) {
        return cmdType == LOAD_IMAGE_INITIAL || cmdType == LOAD_IMAGE_REST;
    }

    public static CmdType dwgFromIndex(int index) {
        // Any index other than 0, 1 or 2, negatives included, gives DWG_PRESS_END.
        CmdType result = DWG_PRESS_END;  // default
        if (index == 0) {
            result = DWG_CLICK;
        } else if (index == 1) {
            result = DWG_PRESS_START;
        } else if (index == 2) {
            result = DWG_PRESS_MOVE;
        }
        return result;
    }
}
