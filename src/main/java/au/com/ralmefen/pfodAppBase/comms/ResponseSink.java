/*
 * Declares where decoded results go. There is a raw byte output, events for a response size, a
 * message timeout and a failed hash, and one send method per kind of screen or input prompt. Every
 * send method except sendByte ends with a startIndex.
 */
package au.com.ralmefen.pfodAppBase.comms;

import au.com.ralmefen.pfodAppBase.DrawingSupport.ImageTypeData;
import au.com.ralmefen.pfodAppBase.menu.Menu2;
import au.com.ralmefen.pfodAppBase.menu.MenuRow;

import java.util.ArrayList;

public interface ResponseSink {
  void sendByte(byte value);

  void reportResponse(int messageSize);

  void onMessageTimeout();

  void onHashFailed(int deviceHash);

  void sendCurrentCommand(int startIndex);

  void sendChallenge(String challengeKey, int startIndex);

  void sendCloseApp(String msgForDialog, int startIndex);

  void sendMenu(Menu2 menu, int startIndex);

  void sendMenuUpdate(Menu2 menu, int startIndex);

  void sendNewMenu(String newScreen, MenuRow menuItem, int valueTextSize, int startIndex);

  void sendUpdateMenu(String newScreen, MenuRow menuItem, int valueTextSize, int startIndex);

  void sendNavigationMenu(MenuRow menuItem, String newScreen, int valueTextSize, int startIndex);

  void sendNumericInput(String numericInputCmd, String type, int minValue, int oldValue, int maxValue, double multiplier, boolean adjustable, double offset, String unit, int startIndex);

  void sendTextInput(String textInputCmd, String prompt, int maxValue, String oldValue, int startIndex);

  /**
   * Multi-select and single-select take the same arguments: the item texts, a prompt, and the
   * indexes already selected.
   */
  void sendMultiSelect(String cmd, ArrayList<String> items, String prompt, ArrayList<Integer> selected, int startIndex);

  void sendSingleSelect(String cmd, ArrayList<String> items, String prompt, ArrayList<Integer> selected, int startIndex);

  void sendRawData(String progress, ArrayList<Integer> plotIndexes, int maxDataPoints, ArrayList<String> plotMax, ArrayList<String> plotMin, ArrayList<String> plotUnits, ArrayList<String> plotTitles, int startIndex);

  void sendImage(ImageTypeData image, int startIndex);
}
