package au.com.ralmefen.pfodAppBase.comms;

import au.com.ralmefen.pfodAppBase.DrawingSupport.ImageTypeData;
import au.com.ralmefen.pfodAppBase.menu.Menu2;
import au.com.ralmefen.pfodAppBase.menu.MenuRow;

import java.util.ArrayList;

/**
 * Receives each item the parser recognises in a response, from raw bytes up to whole menus, rows,
 * series and image data.
 */
public interface ResponseSink {
  void onByte(byte b);

  void onCode(int code);

  void onDone();

  void onSize(int count);

  void onCount(int count);

  void onMenu(Menu2 value, int flags);

  void onMessage(String value, int flags);

  void onText(String value, int flags);

  void onMenuUpdate(Menu2 value, int change);

  void onRow(MenuRow row, String rawData, int change, int flags);

  void onBoundRow(String rawData, MenuRow row, int index, int count);

  /**
   * Numeric rows carry the integer range plus the scale factor and default used to display them.
   */
  void onNumericRow(String rawData, String name, int idx, int minimum, int maximum, double scaleFactor, boolean showDefault, double defaultValue, String unit, int count);

  void onFullRow(String name, String unit, int count, String rawData, int flags);

  void onLabelledSeries(String rawData, ArrayList labels, String unit, ArrayList data, int count);

  void onPlotSeries(String rawData, ArrayList xUnit, int xGap, ArrayList ySeries, ArrayList yMin, ArrayList yMax, ArrayList cSet, int count);

  void onTextRow(String rawData, MenuRow row, int index, int count);

  void onChoiceRow(String rawData, ArrayList values, String unit, ArrayList choices, int count);

  void onImageData(ImageTypeData imageData, int op);

}
