/*
 * Holds one saved device: names, a BoardType connection, a baud rate and a row id, filled from a
 * database cursor by loadFromCursor.
 */
package au.com.ralmefen.pfodDesigner.board;

import android.database.Cursor;

public class DeviceRecord {
  private String sortName = "<NotSet>";
  private String name = "<NotSet>";
  private BoardType connection = BoardType.SERIAL;
  private BaudRate baudRate = BaudRate.BAUD_9600;
  private long id = 0;


  
  
  public BoardType getConnection() {
    return connection;
  }
  
  /**
   * A connection whose getParser returns a BaudRate forces that rate. Leaving such a connection
   * for one that returns null resets the rate to BAUD_9600; otherwise the current rate is kept.
   */
  public void setConnection(BoardType connIn) {
    BoardType oldConn = connection;
    connection = connIn;
    BaudRate baud = connIn.getParser();
    if (baud != null) {
      setBaudRate(baud);
    } else {
      if (oldConn.getParser() != null) {
        // changed away from a connection that had its own baud rate
        setBaudRate(BaudRate.fromCode("9600"));
      }
    }
  }

  public BaudRate getBaudRate() {
    return baudRate;
  }

  public void setBaudRate(BaudRate baudRate) {
    this.baudRate = baudRate;
  }

  public String getSortName() {
    return sortName;
  }
  public void setSortName(String sortName) {
    this.sortName = sortName;
  }
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public long getId() {
    return id;
  }
  public void setId(long id) {
    this.id = id;
  }

  public static void loadFromCursor(Cursor cursor, DeviceRecord rtn) {
    rtn.setSortName(cursor.getString(cursor.getColumnIndex("devicesortname")));
    rtn.setName(cursor.getString(cursor.getColumnIndex("devicename")));
    // The connection key is read from the deviceserial column and resolved by BoardType.fromKey.
    String bleAddr = cursor.getString(cursor.getColumnIndex("deviceserial"));
    String baudKey = cursor.getString(cursor.getColumnIndex("devicebaudrate"));
    BoardType conn = BoardType.fromKey(bleAddr);
    // setConnection runs before setBaudRate, so the stored baud code overrides any rate the
    // connection imposed; an unrecognised code becomes BAUD_4800.
    rtn.setConnection(conn);
    BaudRate baud = BaudRate.fromCode(baudKey);
    rtn.setBaudRate(baud);
    rtn.setId(cursor.getLong(cursor.getColumnIndex("devce_id")));
  }

}
