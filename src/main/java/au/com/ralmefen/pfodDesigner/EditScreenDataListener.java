/*
 * Turns one parsed pfod menu response into the items of a PfodMenu that is being edited. A caller
 * first stores the target screen with setCurrentScreen. sendNewMenu then sets that screen's prompt
 * and timeout, marks its menuType as "." and appends one item per MenuRow through ScreenFormatter.
 * Other screen kinds (menu updates, navigation, numeric, text, selection and streaming inputs) are
 * logged and raise a RuntimeException. Hash failures, close requests, challenges, raw bytes,
 * images and timeouts are only logged or ignored. The target is held in a static field, so every
 * instance writes to the same screen.
 */
package au.com.ralmefen.pfodDesigner;

import android.util.Log;

import au.com.ralmefen.pfodAppBase.DrawingSupport.ImageTypeData;
import au.com.ralmefen.pfodAppBase.menu.Menu2;
import au.com.ralmefen.pfodAppBase.menu.MenuRow;
import au.com.ralmefen.pfodAppBase.comms.ResponseSink;

import java.util.ArrayList;

/**
 *
 * Used to receive menu/screens when using Edit Screen Data
 */
class EditScreenDataListener implements ResponseSink {
    /**
     * Screen that sendNewMenu fills. It is static, so every listener instance shares it, and it is
     * null until setCurrentScreen runs; sendNewMenu dereferences it without a check.
     */
    private static PfodMenu currentScreen;

    public static void setCurrentScreen(PfodMenu screen) {
        currentScreen = screen;
    }


    @Override
    public void sendMenuUpdate(Menu2 responseMenu, int skipCnt) {
        Log.e("EditScreenData", "updateNewMenuItems(" + responseMenu.getDisplayName() + ")");
        // A menu update is not a response this listener handles, so it is raised as an unchecked
        // exception to whoever delivered it instead of being silently dropped.
        throw new RuntimeException("called updateNewMenuItems");
    }


    @Override
    public void sendMenu(Menu2 responseMenu, int skipCnt) {
        Log.e("EditScreenData", "newNewMenu(" + responseMenu.getDisplayName() + ")");
        throw new RuntimeException("called newNewMenu");
    }

    /**
     * Fills the current screen from the supplied information
     *
     * @param prompt
     * @param firstRow of linked list menu items
     * @param timeout
     */
    @Override
    public void sendNewMenu(String prompt, MenuRow firstRow, int timeout, int refreshInMillis) {

        // An empty menuType marks a screen that has not been filled yet. Once filled, menuType is
        // ".", so a second response for the same screen is logged and ignored instead of being
        // appended as a second item list.
        if (currentScreen.menuType.length() != 0) {
            // problem screenType already set
            Log.e("EditScreenData", "newMenu, but screenType already set");
            return;
        }
        // new Create a new pfod screen
        // set the prompt,                prompt tag text
        // screen timeout,                timeout
        // screen.menuId,                  n/a
        currentScreen.setPrompt(prompt);
        currentScreen.setTimeoutValue(timeout);
        // Setting menuType here is what sends any later call down the early return above.
        currentScreen.menuType = ".";
        // Clearing firstItem makes createSubScreenFromParams start a new list. The first row
        // becomes both firstItem and lastItem, and each later row is appended after lastItem.
        currentScreen.firstItem = null;
        MenuRow currentRow = firstRow;
        // Walks the linked rows in order, so item order on the screen matches row order in the
        // response. A null firstRow leaves the screen with no items.
        while (currentRow != null) {
            ScreenFormatter.createSubScreenFromHeader(currentScreen, currentRow);
            currentRow = currentRow.getNext();
        }
    }

    @Override
    public void sendNavigationMenu(MenuRow firstRow, String rPrompt, int timeout, int refreshInMillis) {
        Log.e("EditScreenData", "setNavigationInput(" + rPrompt + ")");
        throw new RuntimeException("called setNavigationInput");

    }


    @Override
    public void onHashFailed(int tries) {
        // A failed hash is only logged, and the screen is left unchanged.
        Log.d("EditScreenData", "msgHashFailed");
        // nothing to do here
    }

    @Override
    public void sendCurrentCommand(int reason) {
        Log.e("EditScreenData", "emptyCommand");
        // An empty command is handled as an empty menu: it passes a null prompt and no rows, so
        // the loop in sendNewMenu adds no items. It still only has an effect while menuType is
        // empty.
        sendNewMenu((String) null, (MenuRow) null, 0, 0);
    }


    @Override
    public void sendUpdateMenu(String menuId, MenuRow firstRow, int skipCnt, int refreshInMillis) {
        Log.e("EditScreenData", "updateMenuItems(" + menuId + ")");
        throw new RuntimeException("called updateMenuItems");
    }

    @Override
    public void sendNumericInput(String menuId, String eRowPrompt, int timeout, int refreshInMillis, int lowLimit, double lowBnd, boolean wantIncr, double highBnd, String scale, int offset) {
        Log.e("EditScreenData", "setNumericBoundedInput(" + eRowPrompt + ")");
        throw new RuntimeException("called setNumericBoundedInput");
    }

    @Override
    public void sendTextInput(String menuId, String eRowPrompt, int timeout, String initValue, int refreshInMillis) {
        Log.e("EditScreenData", "setTextInput(" + eRowPrompt + ")");
        throw new RuntimeException("called setTextInput");
    }


    @Override
    public void sendSingleSelect(String menuId, ArrayList<String> tags, String eRowPrompt, ArrayList<Integer> options, int refreshInMillis) {
        Log.e("EditScreenData", "setSingleSelectionInput(" + eRowPrompt + ")");
        throw new RuntimeException("called setSingleSelectionInput");
    }

    @Override
    public void sendMultiSelect(String menuId, ArrayList<String> tags, String eRowPrompt, ArrayList<Integer> options, int refreshInMillis) {
        Log.e("EditScreenData", "setMultiSelectionInput(" + eRowPrompt + ")");
        throw new RuntimeException("called setMultiSelectionInput");
    }

    @Override
    public void sendRawData(String dwgCmd, ArrayList<Integer> aTags, int width, ArrayList<String> designators, ArrayList<String> pNums, ArrayList<String> dInts, ArrayList<String> upprLwr, int refreshInMillis) {
        Log.d("EditScreenData", "setStreamingDataScreen(" + dwgCmd + ")");
        throw new RuntimeException("called setStreamingDataScreen");
    }

    @Override
    public void sendCloseApp(String message, int numSucceeded) {
        // Only logged; this listener does not act on the close request.
        Log.d("EditScreenData", "closeAppWithMessage(" + message + ")");
    }

    @Override
    public void sendChallenge(String string, int timeoutInMills) {
        Log.d("EditScreenData", "setChallenge(" + string + ")");
    }

    @Override
    public void sendByte(byte b) {
        Log.d("EditScreenData", "rawData(" + (char) b + ")");
    }

    @Override
    public void sendImage(ImageTypeData imageTypeData, int refreshInMillis) {
        // do nothing
    }

    @Override
    public void reportResponse(int sleepMills) {
    }

    @Override
    public void onMessageTimeout() {

    }

}
