/*
 * Carries a message kind inside an Android Bundle as its ordinal int under a fixed key: putInto
 * writes it and does nothing for a null bundle, and fromBundle reads it back. A null bundle, a
 * missing key (read as -1) or any out-of-range ordinal all map to the last constant,
 * MESSAGE_UNKNOWN. Only the ordinal travels, so writer and reader must share this constant order.
 */
package au.com.ralmefen.pfodAppBase.comms;

import android.os.Bundle;

public enum MessageType {
    MESSAGE_STATE_CHANGE,
    MESSAGE_READ,
    MESSAGE_WRITE,
    MESSAGE_DEVICE_NAME,
    MESSAGE_EMPTY_COMMAND,
    MESSAGE_NEW_MENU,
    MESSAGE_RAW_DATA,
    MESSAGE_MULTISELECT_LIST,
    MESSAGE_SINGLESELECT_LIST,
    MESSAGE_UPDATE_MENU,
    MESSAGE_TEXT_INPUT,
    MESSAGE_NUMERIC_INPUT,
    MESSAGE_STREAMING_RAW_DATA,
    MESSAGE_NAVIGATION_MENU,
    MESSAGE_CHALLENGE_DATA,
    MESSAGE_CLOSE_APP,
    MESSAGE_V2_NEW_MENU,
    MESSAGE_V2_MENU_UPDATE,
    MESSAGE_V2_IMAGE_LOAD,
    MESSAGE_UNKNOWN;
    
    private static MessageType[] ALL;

    public static MessageType fromBundle(Bundle bundle) {
        return bundle == null ? ALL[ALL.length - 1] : fromOrdinal(bundle.getInt("au.com.ralmefen.pfodAppBase.msgType", -1));
    }

    public static void putInto(Bundle bundle, MessageType messageType) {
        if (bundle != null) {
            bundle.putInt("au.com.ralmefen.pfodAppBase.msgType", messageType.ordinal());
        }
    }

    public static MessageType fromOrdinal(int i) {
        // For example 3 gives MESSAGE_DEVICE_NAME, while -1 or 20 give MESSAGE_UNKNOWN.
        return (i < 0 || i >= ALL.length) ? ALL[ALL.length - 1] : ALL[i];
    }

    static {
        ALL = values();
    }
}
