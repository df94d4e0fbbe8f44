/*
 * Implements each callback it defines as a hard failure: it writes an error to the Android log
 * under the class's tag, then throws a RuntimeException. A subclass can override the callbacks it
 * handles. Any message that reaches a callback it did not override then stops with an exception
 * instead of being dropped. Most callbacks add one argument to the log line to show what arrived.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.util.Log;

import java.util.ArrayList;

import au.com.ralmefen.pfodAppBase.DrawingSupport.ImageTypeData;
import au.com.ralmefen.pfodAppBase.comms.ResponseSink;

public class UnsupportedMessageHandler implements ResponseSink {

    /**
     * Filled lazily by getLogTag and null until its first call.
     */
    private static String tag = null;

    /**
     * The method is overridable, so a subclass can supply its own tag instead of the shared one.
     */
    protected String getLogTag() {
        // static, so the first class name looked up is shared by all instances
        if (tag == null) {
            tag = this.getClass().getSimpleName();
        }
        return tag;
    }

    @Override
    public void sendImage(ImageTypeData bufferIn, int rsp_type) {
        // bufferIn is joined into the message through its toString; a null value prints as the
        // text null.
        Log.e(this.getLogTag(), "v2_ImageLoad(" + bufferIn + ")");
        // The exception is thrown after logging, so the log line remains even when a caller
        // catches the exception.
        throw new RuntimeException("called v2_ImageLoad");
    }

    @Override
    public void sendMenu(Menu2 menu2, int rsp_type) {
        Log.e(this.getLogTag(), "v2_NewMenu(" + menu2 + ")");
        throw new RuntimeException("called v2_NewMenu");
    }

    @Override
    public void sendMenuUpdate(Menu2 menu2, int rsp_type) {
        Log.e(this.getLogTag(), "v2_updateMenuItems(" + menu2 + ")");
        throw new RuntimeException("called v2_updateMenuItems");
    }

    @Override
    public void reportResponse(int rsp_type) {
        Log.e(this.getLogTag(), "sendBufferMissingMsgClose()");
        throw new RuntimeException("called sendBufferMissingMsgClose");
    }

    @Override
    public void onHashFailed(int reps_type) {
        Log.e(this.getLogTag(), "msgHashFailed()");
        throw new RuntimeException("called msgHashFailed");
    }

    @Override
    public void onMessageTimeout() {
        Log.e(this.getLogTag(), "commandTimedOut()");
        throw new RuntimeException("called commandTimedOut");
    }

    @Override
    public void sendCurrentCommand(int type) {
        Log.e(this.getLogTag(), "emptyCommand()");
        throw new RuntimeException("called emptyCommand");
    }

    @Override
    public void sendNewMenu(String unused, MenuRow menuRow, int fullUpdate, int response_type) {
        Log.e(this.getLogTag(), "newMenu(" + unused + ")");
        throw new RuntimeException("called newMenu");
    }

    @Override
    public void sendUpdateMenu(String mctrl_content_tail, MenuRow menuRow, int fullupdate, int response_type) {
        Log.e(this.getLogTag(), "updateMenuItems(" + mctrl_content_tail + ")");
        throw new RuntimeException("called updateMenuItems");
    }

    @Override
    public void sendNumericInput(String dwg_cmd_tail, String bname, int slider_min, int slider_max, int slider_scale, double slider_val, boolean is_dec_places, double slider_size, String decpl, int rspType) {
        Log.e(this.getLogTag(), "setNumericBoundedInput(" + bname + ")");
        throw new RuntimeException("called setNumericBoundedInput");
    }

    @Override
    public void sendTextInput(String dwg_cmd_tail, String bname, int numChar, String units, int rspType) {
        Log.e(this.getLogTag(), "setTextInput(" + bname + ")");
        throw new RuntimeException("called setTextInput");
    }

    @Override
    public void sendSingleSelect(String dwg_cmd_tail, ArrayList dwg_rows, String name, ArrayList val_list, int response_type) {
        Log.e(this.getLogTag(), "setSingleSelectionInput(" + name + ")");
        throw new RuntimeException("called setSingleSelectionInput");
    }

    @Override
    public void sendMultiSelect(String part_dwg_cmd_tail, ArrayList dwg_rows, String name, ArrayList val_list, int rspType) {
        Log.e(this.getLogTag(), "setMultiSelectionInput(" + name + ")");
        throw new RuntimeException("called setMultiSelectionInput");
    }

    @Override
    public void sendNavigationMenu(MenuRow menuRow, String name, int d, int response_type) {
        Log.e(this.getLogTag(), "setNavigationInput(" + name + ")");
        throw new RuntimeException("called setNavigationInput");
    }

    @Override
    public void sendRawData(String dwg_cmd_tail, ArrayList items, int lbl_w_pix, ArrayList labels, ArrayList units, ArrayList pwidth_list, ArrayList pstyle_list, int rspType) {
        Log.e(this.getLogTag(), "setStreamingDataScreen(" + dwg_cmd_tail + ")");
        throw new RuntimeException("called setStreamingDataScreen");
    }

    @Override
    public void sendCloseApp(String disconnect_menu_system_title, int rspType) {
        Log.e(this.getLogTag(), "closeAppWithMessage(" + disconnect_menu_system_title + ")");
        throw new RuntimeException("called closeAppWithMessage");
    }

    @Override
    public void sendChallenge(String mctrl_content_tail, int response_type) {
        Log.e(this.getLogTag(), "setChallenge(" + mctrl_content_tail + ")");
        throw new RuntimeException("called setChallenge");
    }

    @Override
    public void sendByte(byte inByte) {
        // The byte itself is not logged.
        Log.e(this.getLogTag(), "rawData()");
        throw new RuntimeException("called rawData");
    }
}
