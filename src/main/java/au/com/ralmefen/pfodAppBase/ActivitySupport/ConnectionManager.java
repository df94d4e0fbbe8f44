/*
 * Keeps saved connections in an SQLite table named connectionsTable and gives them to callers as
 * cursors, row lists, ids and yes/no answers. openDatabase must run before any other database
 * method, because it creates the helper, the writable database and the shared one-row error
 * cursor. Most readers return that error cursor instead of null when a query fails or finds
 * nothing. In standalone mode, opening also wipes the tables when more than one connection is
 * stored and makes sure the single built-in connection exists. Most methods catch Throwable and
 * only log it, so failures come back as -1, 0, false, null or the error cursor.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.util.Locale;

import au.com.ralmefen.pfodAppBase.PfodBaseActivity2;
import au.com.ralmefen.pfodAppBase.connection.ConnectionRowList;

public class ConnectionManager {

  /**
   * Log tag for every error message written by this class.
   */
  static final String TAG = "Connections";

  /**
   * Set by openDatabase and used by every query and update here. It stays null until the first
   * successful open.
   */
  private SQLiteDatabase database;
  final private boolean debugLogging = false;

  /**
   * Lookup by address with one positional parameter, bound from queryArgs. It is shared by
   * getConnectionId, getOtherConnectionName and getConnectionByAddress.
   */
  private String selectByAddressSql = "SELECT " +
          "_id,connection,address,host,port,type,password,hashtype,hashparams,timeout,challenge,lastchallenge,thisconnection,lastconnection,checked,language,format,confirmmenuselection,sound,debuglogging,rawdatalogging"
          + " FROM connectionsTable WHERE address=?";

  /**
   * A single-element argument array reused by every rawQuery here. Each lookup writes slot 0 just
   * before its query, so the array only ever holds the latest argument.
   */
  private String[] queryArgs = new String[1];
  /**
   * Lookup by connection name, used by connectionExists and hasDuplicateName. Those two only read
   * the row count and _id.
   */
  private String selectByNameSql = "SELECT " +
          "_id,connection,address,host,port,type,password,hashtype,hashparams,timeout,challenge,checked"
          + " FROM connectionsTable WHERE connection=?";
  private final Context context;
  /**
   * A null value means the database is closed. openDatabase builds a new helper only while this is
   * null, and closeDatabase sets it back to null.
   */
  private ConnectionsDbHelper dbHelper;

  /**
   * Only stores the context. Nothing is opened until openDatabase is called.
   */
  public ConnectionManager(Context context) {
    this.context = context;
  }

  /**
   * Type codes are single letters compared with equals, so a null code makes every type test
   * return false.
   */
  public static boolean isDesignerType(String connectionType) {
    return "D".equals(connectionType);
  }

  /**
   * "L" counts as Bluetooth as well as local, so for "L" both isBluetoothType and isLocalType are
   * true.
   */
  public static boolean isBluetoothType(String connectionType) {
    return ("B".equals(connectionType)
            || "L".equals(connectionType));
  }

  public static boolean isSerialType(String connectionType) {
    return ("S".equals(connectionType));
  }

  public static boolean isLocalType(String connectionType) {
    return ("L".equals(connectionType));
  }

  public static boolean isWifiType(String connectionType) {
      return ("W".equals(connectionType));
  }

  public static boolean isMobileType(String connectionType) {
    return ("M".equals(connectionType));
  }

  /**
   * Network covers both "W" (the isWifiType code) and "M" (the isMobileType code).
   */
  public static boolean isNetworkType(String connectionType) {
    return  ("W".equals(connectionType)
            || "M".equals(connectionType));
  }

  /**
   * Returns only the path part of the system default notification URI, or an empty string when
   * that URI is null.
   */
  public static String getDefaultSoundPath() {
    String sound = "";
    Uri defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
    if (defaultUri != null) {
      sound = defaultUri.getPath();
    }
    return sound;
  }

  /**
   * Returns this so it can be chained after the constructor. The forceDelete flag only has an
   * effect when the helper is being created, because a call made while already open skips the
   * whole first block.
   */
  public ConnectionManager openDatabase(boolean forceDelete) {
    if (dbHelper == null) {
      try {
        dbHelper = new ConnectionsDbHelper(this, context);
        database = dbHelper.getWritableDatabase();

        // Drops all three tables and asks the helper to create them again, which leaves an empty
        // database.
        if (forceDelete) {
          database.execSQL("DROP TABLE IF EXISTS connectionsTable");
          database.execSQL("DROP TABLE IF EXISTS menusTable");
          database.execSQL("DROP TABLE IF EXISTS imagesTable");
          dbHelper.onCreate(database); // create new table
        }
      } catch (Throwable e) {
        Log.e(TAG, "Error Opening connectionsDB", e);
        // A failure to open is logged and then rethrown unchecked. This is the one place here
        // where an error reaches the caller.
        throw new RuntimeException(e);
      }
    }
    // errorCursor is static, so it is built only on the first open in the process and is shared by
    // every instance. Its single row uses the CONNECTION_COLUMNS names, so a caller reading by
    // column name sees "!Error Accessing Connections!" as both the sortname and the connection,
    // and empty or zero values in the other columns.
    if (errorCursor == null) {
      errorCursor = new MatrixCursor(CONNECTION_COLUMNS, 1);
      Object[] row = {0, "!Error Accessing Connections!", "!Error Accessing Connections!", "", "", 0, "", "", 0, "", 0,
              "", "", 0, 0, 0, "", "", "", "", "", ""};
      errorCursor.addRow(row);
    }
    // Standalone mode works with one bundled connection only. For example, if two rows exist, the
    // tables are dropped and recreated, and the branches below put the bundled row back.
    if (pfodAppStateService.appMode.isStandalone()) {
      if (getConnectionCount() > 1) {
        // more than the single bundled connection, so start again with empty tables
        database.execSQL("DROP TABLE IF EXISTS connectionsTable");
        database.execSQL("DROP TABLE IF EXISTS menusTable");
        database.execSQL("DROP TABLE IF EXISTS imagesTable");
        dbHelper.onCreate(database); // create new table
      }

      // Each variant makes sure its own named connection exists, with type "D", port 0, a 15000 ms
      // timeout, the default notification sound, debug logging off and raw data logging on.
      if (pfodAppStateService.appMode == AppVariant.PFOD_DESIGNER) {
        if (!connectionExists("pfodDesigner")) {
          insertConnection("pfodDesigner", "pfodDesigner", "pfodDesigner", 0, "", "D", 15000, "", ConnectionManager.getDefaultSoundPath(), false, true);
        }
      } else if (pfodAppStateService.appMode == AppVariant.PFOD_DESIGNER_V2) {
        if (!connectionExists("pfodDesignerV2")) {
          insertConnection("pfodDesignerV2", "pfodDesignerV2", "pfodDesignerV2", 0, "", "D", 15000, "", ConnectionManager.getDefaultSoundPath(), false, true);
        }
        // always update so debug logging follows whether the app is debuggable
        Application app = PfodBaseActivity2.currentInstance.getApplication();
        boolean debugLoggingOn = false;
        if (app != null){
          debugLoggingOn = (0 != (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
          if (debugLoggingOn) {
            Log.e(TAG, "debugLogging is " + debugLoggingOn);
          }
        }
        // updateConnection matches by name, so on every open this rewrites the row that was just
        // inserted or already present.
        updateConnection("pfodDesignerV2", "pfodDesignerV2", "pfodDesignerV2", 0, "", "D", 15000, "", ConnectionManager.getDefaultSoundPath(), debugLoggingOn, true);
      } else {
        if (!connectionExists("Sample Screens")) {
          insertConnection("Sample Screens", "Sample Screens", "Sample Screens", 0, "", "D", 15000, "", ConnectionManager.getDefaultSoundPath(), false, true);
        }
      }
    }
    return this;
  }

  /**
   * dbHelper is cleared even if close throws, so the next openDatabase always builds a new helper
   * and database.
   */
  public void closeDatabase() {
    if (dbHelper != null) {
      try {
        dbHelper.close();
      } catch (Throwable e) {
        Log.e(TAG, "Error closing connectionsDB", e);
      }
    }
    dbHelper = null;
  }

  /**
   * Builds a complete new row and returns the row id from SQLiteDatabase.insert, which is -1 on
   * failure. The id is also -1 if an exception is caught, for example when connection is null and
   * trim throws. sortname holds the trimmed, lower-cased name that the list queries sort by, so "
   * Kitchen" is stored as "kitchen".
   */
  @SuppressLint("DefaultLocale")
  public long insertConnection(String connection, String address, String host, int port, String password, String connectionType, int timeoutMilliseconds, String connectionMenuSelection, String soundFileSpec, boolean debugLogging, boolean rawDataLogging) {
    long returnId = -1;
    try {
      ContentValues newRow = new ContentValues();
      newRow.put("sortname", connection.trim().toLowerCase(Locale.getDefault()));
      newRow.put("connection", connection);
      newRow.put("address", address);
      newRow.put("host", host);
      newRow.put("port", port);
      // Only serial connections keep the confirm-menu selection. Every other type stores an empty
      // string there.
      if (connectionMenuSelection == null) connectionMenuSelection = "";
      // Normalises the type code. Any code not listed below, including null, is stored as "B".
      if (isWifiType(connectionType)) {
        newRow.put("type", "W");
        newRow.put("confirmmenuselection", "");
      } else if (isMobileType(connectionType)) {
        newRow.put("type", "M");
        newRow.put("confirmmenuselection", "");
      } else if (isSerialType(connectionType)) {
        newRow.put("type", "S");
        newRow.put("confirmmenuselection", connectionMenuSelection);
      } else if (isLocalType(connectionType)) {
        newRow.put("type", "L");
        newRow.put("confirmmenuselection", "");
      } else if (isDesignerType(connectionType)) {
        newRow.put("type", "D");
        newRow.put("confirmmenuselection", "");
      } else { // must be Bluetooth type
        newRow.put("type", "B");
        newRow.put("confirmmenuselection", "");
      }
      if (password == null) password = "";
      newRow.put("password", password);
      // New rows start with hashtype 2, hashparams "8,4", empty challenge fields, zero connection
      // stamps and checked set to 0. The update methods below never change these values.
      newRow.put("hashtype", 2);
      newRow.put("hashparams", "8,4");
      newRow.put("timeout", timeoutMilliseconds);
      newRow.put("challenge", "");
      newRow.put("lastchallenge", "");
      newRow.put("thisconnection", 0);
      newRow.put("lastconnection", 0);
      newRow.put("checked", 0);
      newRow.put("language", "");
      newRow.put("format", "");
      if (soundFileSpec == null) soundFileSpec = "";
      newRow.put("sound", soundFileSpec);
      // Boolean settings are stored as the text "Y" or "N".
      newRow.put("debuglogging", debugLogging ? "Y" : "N");
      newRow.put("rawdatalogging", rawDataLogging ? "Y" : "N");

      // Names are not checked for uniqueness here. connectionExists and hasDuplicateName provide
      // those checks.
      returnId = database.insert("connectionsTable", null, newRow);
    } catch (Throwable e) {
      Log.e(TAG, "Error adding Connection to connectionsDB", e);
    }
    return returnId;
  }

  /**
   * Matches rows by connection name and writes the same name back, so this method can change every
   * listed field except the name. It returns the number of rows changed, which is 0 when nothing
   * matches or an error is caught. Hash settings, challenge values and checked are left as they
   * were.
   */
  public long updateConnection(String connection, String address, String host, int port, String password, String connectionType, int timeoutMilliseconds, String connectionMenuSelection,  String soundFileSpec, boolean debugLogging, boolean rawDataLogging) {
    long returnId = 0;
    try {
      ContentValues updateRow = new ContentValues();
      updateRow.put("sortname", connection.trim().toLowerCase(Locale.getDefault()));
      updateRow.put("connection", connection);
      updateRow.put("address", address);
      updateRow.put("host", host);
      updateRow.put("port", port);
      if (connectionMenuSelection == null) connectionMenuSelection = "";
      if (isWifiType(connectionType)) {
        updateRow.put("type", "W");
        updateRow.put("confirmmenuselection", "");
      } else if (isMobileType(connectionType)) {
        updateRow.put("type", "M");
        updateRow.put("confirmmenuselection", "");
      } else if (isSerialType(connectionType)) {
        updateRow.put("type", "S");
        updateRow.put("confirmmenuselection", connectionMenuSelection);
      } else if (isLocalType(connectionType)) {
        updateRow.put("type", "L");
        updateRow.put("confirmmenuselection", "");
      } else if (isDesignerType(connectionType)) {
        updateRow.put("type", "D");
        updateRow.put("confirmmenuselection", "");
      } else { // must be Bluetooth type
        updateRow.put("type", "B");
        updateRow.put("confirmmenuselection", "");
      }
      updateRow.put("password", password);
      updateRow.put("timeout", timeoutMilliseconds);
      if (soundFileSpec == null) soundFileSpec = "";
      updateRow.put("sound", soundFileSpec);
      updateRow.put("debuglogging", debugLogging ? "Y" : "N");
      updateRow.put("rawdatalogging", rawDataLogging ? "Y" : "N");

      returnId = database.update("connectionsTable", updateRow
              , "connection=?", new String[]{connection});
    } catch (Throwable e) {
      Log.e(TAG, "Error adding Connection to connectionsDB", e);
    }
    return returnId;
  }

  /**
   * Changes only the port of the rows with this name, and returns how many rows were updated.
   */
  public long updatePort(String connection, int port) {
    long returnId = 0;
    try {
      ContentValues updateRow = new ContentValues();
      updateRow.put("port", port);

      returnId = database.update("connectionsTable", updateRow
              , "connection=?", new String[]{connection});
    } catch (Throwable e) {
      Log.e(TAG, "Error updating ConnectionNo for '" + connection + "' in connectionsDB", e);
    }
    return returnId;
  }

  /**
   * Matches on _id, so unlike updateConnection this can rename a connection and also refresh its
   * sortname. The long id is written into the where clause as a number. The result is the count of
   * updated rows, or 0 on error.
   */
  public long updateConnectionById(String connection, String address, String host, int port, String password, String connectionType, int timeoutMilliseconds, String connectionMenuSelection, String soundFileSpec, long connectionId, boolean debugLogging, boolean rawDataLogging) {
    long returnId = 0;
    try {
      ContentValues updateRow = new ContentValues();
      updateRow.put("sortname", connection.trim().toLowerCase(Locale.getDefault()));
      updateRow.put("connection", connection);
      updateRow.put("address", address);
      updateRow.put("host", host);
      updateRow.put("port", port);
      if (connectionMenuSelection == null) connectionMenuSelection = "";
      if (isWifiType(connectionType)) {
        updateRow.put("type", "W");
        updateRow.put("confirmmenuselection", "");
      } else if (isMobileType(connectionType)) {
        updateRow.put("type", "M");
        updateRow.put("confirmmenuselection", "");
      } else if (isSerialType(connectionType)) {
        updateRow.put("type", "S");
        updateRow.put("confirmmenuselection", connectionMenuSelection);
      } else if (isLocalType(connectionType)) {
        updateRow.put("type", "L");
        updateRow.put("confirmmenuselection", "");
      } else if (isDesignerType(connectionType)) {
        updateRow.put("type", "D");
        updateRow.put("confirmmenuselection", "");
      } else { // must be Bluetooth type
        updateRow.put("type", "B");
        updateRow.put("confirmmenuselection", "");
      }
      if (password == null) password = "";
      updateRow.put("password", password);
      updateRow.put("timeout", timeoutMilliseconds);
      if (soundFileSpec == null) soundFileSpec = "";
      updateRow.put("sound", soundFileSpec);
      updateRow.put("debuglogging", debugLogging ? "Y" : "N");
      updateRow.put("rawdatalogging", rawDataLogging ? "Y" : "N");

      returnId = database.update("connectionsTable", updateRow
              , "_id=" + connectionId, null);
    } catch (Throwable e) {
      Log.e(TAG, "Error adding Connection to connectionsDB", e);
    }
    return returnId;
  }


  /**
   * Runs the same sorted query as the list methods and returns its row count. It returns 0 when
   * the query throws or returns null, and the cursor is closed in the finally block.
   */
  public int getConnectionCount() {
    Cursor curr = null;
    try {
      curr = database.query("connectionsTable", new String[]{"_id", "connection"}
              , null, null, null, null, "sortname, connection DESC");
    } catch (Throwable e) {
      Log.e(TAG, "Error loading all Connections from connectionsDB", e);
      return 0;
    }
    if (curr == null) {
      if (curr != null) {
        curr.close();
      }
      return 0;
    }
    try {
      int count = curr.getCount();
      return count;
    } catch (Throwable e) {
      Log.e(TAG, "Error loading all Connections from connectionsDB", e);
      return 0;
    } finally {
      curr.close();
    }
  }

  /**
   * Returns an open cursor of _id and connection in sortname order, already moved to its first
   * row. If the query fails, it returns the shared error cursor instead.
   */
  public Cursor getConnectionCursor() {
    Cursor curr = null;
    // The error cursor is shared, so it is rewound before it might be handed out, and every caller
    // receives it positioned on its single row.
    errorCursor.moveToFirst();
    try {
      curr = database.query("connectionsTable", new String[]{"_id", "connection"}
              , null, null, null, null, "sortname, connection DESC");
      if (curr == null) {
        curr = errorCursor;
      } else {
        // Make sure we start at the first row:
        curr.moveToFirst();
      }
    } catch (Throwable e) {
      Log.e(TAG, "Error loading all Connections from connectionsDB", e);
      curr = errorCursor;
    }
    return curr;
  }

  /**
   * Copies each row into a four-element array of id, name, address and type, in sortname order. An
   * empty table skips the loop and gives an empty list. A failure adds one row with id 0 and an
   * error message after any rows already copied, and a null cursor gives only a "NotFound" row.
   */
  public ConnectionRowList getConnectionList() {
    ConnectionRowList scrollList = new ConnectionRowList();
    Cursor curr = null;
    try {
      curr = database.query("connectionsTable", new String[]{"_id", "connection", "address", "type"}
              , null, null, null, null, "sortname, connection DESC");
      if (curr == null) {
        scrollList.addRow(0, "Error: NotFound", "", "");
        return scrollList;
      }
      boolean error = !curr.moveToFirst();
      while (!error && !curr.isAfterLast()) {
        Object[] buttonRow = new Object[4];
        int col = 0;
        buttonRow[col++] = curr.getLong(0); // PK
        buttonRow[col++] = curr.getString(1); // NAME
        buttonRow[col++] = curr.getString(2); // ADDRESS
        buttonRow[col++] = curr.getString(3); // TYPE
        scrollList.add(buttonRow);

        curr.moveToNext(); // Move to next row
      }
    } catch (Throwable e) {
      Log.e(TAG, "Error loading all Connections from connectionsDB", e);
      scrollList.addRow(0, "Error loading all Connections from connectionsDB", "", "");
    } finally {
      if (curr != null) {
        curr.close();
      }
    }
    return scrollList;
  }

  /**
   * Distinct query for one id, returning a cursor on its first row. When no row has that id, or
   * the query throws, it returns the shared error cursor instead.
   */
  public Cursor getConnectionById(long connectionId) {
    Cursor curr;
    errorCursor.moveToFirst();
    try {
      curr = database.query(true, "connectionsTable", new String[]{
              "_id",
              "connection", "sortname",
              "address", "host", "port",
              "type", "password", "hashtype", "hashparams", "timeout", "challenge", "lastchallenge", "thisconnection", "lastchallenge",
              "lastconnection", "checked", "language", "format", "confirmmenuselection", "sound", "debuglogging", "rawdatalogging"}
              , "_id=" + connectionId, null, null, null, null, null);

        boolean error = (curr == null);
        if (!error) {
          error = !curr.moveToFirst();
        }
        if (error) {
          curr = errorCursor;
        }
    } catch (Throwable e) {
      Log.e(TAG, "Error loading Connection (" + connectionId + ") from connectionsDB", e);
      curr = errorCursor;
    }

    return curr;
  }

  /**
   * Closing first clears dbHelper, so openDatabase really reopens and runs the forceDelete branch.
   * All tables end up recreated empty, apart from the bundled connection added in standalone mode.
   */
  public void resetDatabase() {
    closeDatabase();
    openDatabase(true);
  }

  /**
   * The value passed in is matched against the address column by updateChecked, not against the
   * connection name.
   */
  public void setChecked(String connection, int value) {
    updateChecked(connection, value);
  }

  /**
   * Returns the number of rows whose checked value was set, or 0 on error.
   */
  private long updateChecked(String address, int value) {
    long rowUpdated = 0;
    try {
      ContentValues values = new ContentValues();
      values.put("checked", value);
      rowUpdated = database.update("connectionsTable", values, "address=?", new String[]{address});
    } catch (Throwable e) {
      Log.e(TAG, "Error adding Connection to connectionsDB", e);
    }
    return rowUpdated;
  }

  /**
   * Stores the challenge and the thisconnection stamp on every row with this address. Errors are
   * only logged.
   */
  public void updateChallenge(String address, String challenge, long thisConnection) {
    try {
      ContentValues values = new ContentValues();
      values.put("challenge", challenge);
      values.put("thisconnection", thisConnection);

      database.update("connectionsTable", values, "address=?", new String[]{address});
    } catch (Throwable e) {
      Log.e(TAG, "Error adding Connection to connectionsDB", e);
    }
  }

  /**
   * Returns the _id of the first row with this address. It returns -1 when there is no match or an
   * error is caught.
   */
  public long getConnectionId(String address) {
    long connectionId = -1;
    Cursor curr = null;
    try {
      queryArgs[0] = address;
      curr = database.rawQuery(selectByAddressSql, queryArgs);
      if (curr != null) {
        boolean error = !curr.moveToFirst(); // get first entry if possible
        if (!error) {
          int nameIdx = curr.getColumnIndex("_id");
          connectionId = curr.getLong(nameIdx);
        }
      }
    } catch (Throwable e) {
      Log.e(TAG, "Error loading Connection (" + address + ") from connectionsDB", e);
    } finally {
      if (curr != null) {
        curr.close();
      }
    }

    return connectionId;
  }

  // return null if ok to use requested address
  public String getOtherConnectionName(String address, long connectionId) {
    // Walks the rows with this address, skipping any row whose id equals connectionId, and stops
    // at the first row with a different id. For example, with rows (3,"A") and (5,"B") and a
    // connectionId of 3, it returns "B". When only row 3 exists, it returns null.
    String matchingConnectionName = null;
    Cursor curr = null;
    try {
      queryArgs[0] = address;
      curr = database.rawQuery(selectByAddressSql, queryArgs);
      if (curr != null) {
        boolean error = !curr.moveToFirst(); // get first entry if possible
        if ((!error) && (curr.getCount() > 0)) {
          boolean doneSearching = false;
          // need to check for same address but different name
          do {
            int idx = curr.getColumnIndex("_id");
            long foundId = curr.getLong(idx);
            idx = curr.getColumnIndex("connection");
            String foundName = curr.getString(idx);
            if (foundId != connectionId) {
              matchingConnectionName = foundName;
              doneSearching = true; // got one, no need to keep looking
            } else {
              // connectionId match this, so OK to use this address since same connection name
              matchingConnectionName = null; // ok to use address
              doneSearching = !curr.moveToNext();
              // no more to check
            }
          } while (!doneSearching);
        }
      }
    } catch (Throwable e) {
      Log.e(TAG, "Error loading Connection (" + address + ") from connectionsDB", e);
    } finally {
      if (curr != null) {
        curr.close();
      }
    }
    return matchingConnectionName;
  }

  // returns the connection with this address, or the error cursor if none
  public Cursor getConnectionByAddress(String address) {
    Cursor curr;
    // Rewinds the shared error cursor so that it is ready at its first row if it has to be
    // returned.
    errorCursor.moveToFirst();
    try {
      queryArgs[0] = address;
      // When several rows share this address, the returned cursor sits on the first one, and the
      // caller owns the cursor.
      curr = database.rawQuery(selectByAddressSql, queryArgs);
      boolean error = (curr == null);
      if (!error) {
        error = !curr.moveToFirst(); // get first entry if possible
      }
      if (error) {
        curr = errorCursor;
      }
    } catch (Throwable e) {
      Log.e(TAG, "Error loading Connection (" + address + ") from connectionsDB", e);
      curr = errorCursor;
    }
    return curr;
  }


  // returns null if the query fails or finds no rows
  public Cursor rawQueryCursor(String query, String[] args) {
    Cursor curr = null;
    try {
      curr = database.rawQuery(query, args);
      boolean error = (curr == null);
      if (!error) {
        error = !curr.moveToFirst(); // get first entry if possible
      }
      // A cursor with no rows is closed before being dropped, so only a cursor that has data,
      // positioned on its first row, reaches the caller.
      if (error) {
        if (curr != null) {
          curr.close();
        }
        curr = null;
      }
    } catch (Throwable e) {
      Log.e(TAG, "Error querying '" + query + "' with args ", e);
      if (curr != null) {
        curr.close();
      }
      curr = null;
    }
    return curr;
  }

  /**
   * Binds args to the "?" placeholders in sql. A failure is only logged, so the caller cannot tell
   * whether the statement ran.
   */
  public void execSqlWithArgs(String sql, String[] args) {
    try {
      database.execSQL(sql, args);
    } catch (Throwable e) {
      Log.e(TAG, "Error updating '" + sql + "' with args ", e);
    }
  }

  /**
   * Removes every row with this address by delegating to deleteByAddress, which already catches
   * and logs its own errors.
   */
  public void deleteConnection(String address) {
    try {
      deleteByAddress(address);
    } catch (Throwable e) {
      Log.e(TAG, "Error deleting Connection " + address + " in connectionsDB", e);
    }
  }

  public void deleteByAddress(String address) {
    try {
      database.delete("connectionsTable", "address=?", new String[]{address});
    } catch (Throwable e) {
      Log.e(TAG, "Error loading Connection (" + address + ") from connectionsDB", e);
    }
  }

  // true if a connection with this name exists
  public boolean connectionExists(String name) {
    Cursor curr = null;
    boolean exists = false;
    try {
      queryArgs[0] = name;
      curr = database.rawQuery(selectByNameSql, queryArgs);
      if (curr != null) {
        // Reads only the row count, so the cursor is never moved before it is closed.
        exists = (curr.getCount() > 0);
      }
    } catch (Throwable e) {
      Log.e(TAG, "Error loading Connection (" + name + ") from connectionsDB", e);
    } finally {
      if (curr != null) {
        curr.close();
      }
    }
    return exists;
  }

  /**
   * Reports a clash when the name is used by more than one row, or by one row whose id differs
   * from connectionId. For example, if only row 7 is named "Pump", a connectionId of 7 gives false
   * and 9 gives true. A name with no rows gives false.
   */
  public boolean hasDuplicateName(String name, long connectionId) {
    Cursor curr = null;
    boolean exists = false;
    try {
      queryArgs[0] = name;
      curr = database.rawQuery(selectByNameSql, queryArgs);
      boolean error = (curr == null);
      if (!error) {
        error = !curr.moveToFirst(); // get first entry if possible
      }
      if (!error) {
        // found a connection match by name
        // if same name, but different connectionId then found a duplicate
        if (curr.getCount() > 1) {
          // if there is more than one then there are duplicate names
          exists = true;
        } else {
          // only one, is it the one being edited or a different one?
          int nameIdx = curr.getColumnIndex("_id");
          long checkId = curr.getLong(nameIdx);
          // With exactly one match, the only clash is a different row. A matching id means the row
          // being edited simply keeps its own name.
          if (checkId != connectionId) {
            exists = true; // duplicate if different id
          }
        }
      }
    } catch (Throwable e) {
      Log.e(TAG, "Error loading Connection (" + name + ") from connectionsDB", e);
    } finally {
      if (curr != null) {
        curr.close();
      }
    }
    return exists;
  }

  /**
   * Column names for the one-row errorCursor, and the order its values are added in. The trailing
   * numbers are the zero-based positions.
   */
  private static final String[] CONNECTION_COLUMNS = {
          "_id",                   // 0
          "sortname",       // 1
          "connection",       // 2
          "address",       // 3
          "host",       // 4
          "port",       // 5
          "type",       // 6
          "password",       // 7
          "hashtype",       // 8
          "hashparams",       // 9
          "timeout",       // 10
          "challenge",       // 11
          "lastchallenge",   // 12
          "thisconnection",   // 13
          "lastconnection",       // 14
          "checked",       // 15
          "language",     // 16
          "format",      // 17
          "confirmmenuselection",      // 18
          "sound",      // 19
          "debuglogging",      // 20
          "rawdatalogging"       // 21
  };

  private static final String[] MENU_COLUMNS = {
          "_id",                   // 0
          "connection_id",                   // 1
          "menu_cmd",                   // 2
          "menu_version",                   // 3
          "menu_msg",                   // 4
  };

  private static final String[] MENU_COLUMNS_SHORT = {
          "_id",                   // 0
          "connection_id",                   // 1
          "menu_cmd",                   // 2
          "menu_version",                   // 3
  };
  /**
   * Shared by all instances. It is created on the first openDatabase call and is null until then.
   */
  static MatrixCursor errorCursor = null;
}
