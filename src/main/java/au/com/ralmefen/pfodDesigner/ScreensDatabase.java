/*
 * Stores pfodDesigner screens, devices and board pins in three SQLite tables, and offers insert,
 * update, delete, lookup and count calls over them. open must run first: it gets the writable
 * database through ScreensDbHelper, which creates or upgrades the schema, and it builds the static
 * one-row error cursors that lookups return when a row is missing or a query throws. Most methods
 * catch every Throwable, log it, put a message in the static lastError and return a sentinel (-1,
 * 0, false, null, an empty string or an error cursor) instead of propagating. The two delete
 * methods do not catch.
 */
package au.com.ralmefen.pfodDesigner;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ralmefen.pfodDesigner.board.BaudRate;
import au.com.ralmefen.pfodDesigner.board.BoardPin;
import au.com.ralmefen.pfodDesigner.board.BoardType;
import au.com.ralmefen.pfodDesigner.board.MenuItemType;
import au.com.ralmefen.pfodDesigner.board.PulseType;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Instances share the static error cursors and lastError, so a failure seen through one instance
 * shows in every other.
 */
public class ScreensDatabase {

   // To change this version must also add appropriate update code to ScreensDbHelper.onUpgrade
	static final int DATABASE_VERSION = 7;

	static final String DATABASE_NAME = "screensDB";

	/**
	 * Screens link to a device through deviceid; only rows whose cmd is exactly '.' are returned
	 * by countScreens, screenListAsString and getScreenIds.
	 */
	static final String DATABASE_CREATE_TABLE_SCREENS = "create table screensTable " + "(_id integer primary key autoincrement, "
			+ "delmarker integer," 
			+ "sortname text not null,"
			+ "name text not null,"
			+ "deviceid integer," 
			+ "cmd text not null," 
			+ "msg text not null," 
			+ "type text not null);";
	  /**
	   * Column order for screenErrorCursor, matching the create statement above.
	   */
	  private static final String[] screenColumns = {
		    	"_id",
		    	"delmarker",
		    	"sortname",
		    	"name",
		    	"deviceid",
		    	"cmd",
		    	"msg",
		    	"type"
		        };
	  
	/**
	 * The key column is spelled devce_id, and every query and update on this table uses that
	 * spelling.
	 */
	static final String DATABASE_CREATE_TABLE_DEVICES = "create table devicesTable " + "(devce_id integer primary key autoincrement, "
			+ "device_delmarker integer," 
			+ "devicesortname text not null,"
			+ "devicename text not null,"
			+ "deviceserial text not null," 
			+ "devicebaudrate text not null);";
	  private static final String[] deviceColumns = {
		    	"devce_id",
		    	"device_delmarker",
		    	"devicesortname",
		    	"devicename",
		    	"deviceserial",
		    	"devicebaudrate"
	        };
	  /**
	   * Pins link to a device by pin_device_id and to a menu command by pin_cmd; pin_invert holds
	   * 1 or 0.
	   */
	  static final String DATABASE_CREATE_TABLE_PINS = "create table pinTable " + "(pin_rowid integer primary key autoincrement, "
				+ "pin_device_id integer," 
				+ "pin_cmd text not null,"
				+ "pin_pin text not null,"
				+ "pin_type text not null," 
				+ "pin_invert integer," 
				+ "pin_menu_type text not null," 
				+ "pulse_ms integer," 
				+ "pulse_type text not null);";
		  private static final String[] pinColumns = {
			    	"pin_rowid",
			    	"pin_device_id",
			    	"pin_cmd",
			    	"pin_pin",
			    	"pin_type",
			    	"pin_invert",
			    	"pin_menu_type",
			    	"pulse_ms",
			    	"pulse_type"
		        };
	  /**
	   * Built once by the first open call and kept in static fields. Each holds a single row of
	   * placeholder text that getScreen or getDevice returns when the real row can't be read.
	   * defaultErrorCursor uses the device columns with error text in every text column.
	   */
	  static MatrixCursor screenErrorCursor = null;
	  static MatrixCursor deviceErrorCursor = null;
	  static MatrixCursor defaultErrorCursor = null;

	  /**
	   * Written by failing calls and just before each insert; nothing resets it on success, so it
	   * can hold an older message.
	   */
	  public static String lastError = "Test Error";

	  private final Context context;

	  private ScreensDbHelper dbHelper;
	  private SQLiteDatabase database;
	  private final boolean enabled;
	  
	  /**
	   * Only stores the context; no database work happens until open.
	   */
	  public ScreensDatabase(Context ctx) {
		    enabled = false;
		    this.context = ctx;
	  }

	  /**
	   * A second call while the helper is still held skips reopening and also the reset. resetDB
	   * therefore only takes effect on the first open after construction or close.
	   */
	  public ScreensDatabase open(boolean resetDB) {
	    if (dbHelper == null) {
	      try {
	        dbHelper = new ScreensDbHelper(this, context);
	        // getWritableDatabase is where SQLiteOpenHelper runs onCreate for a new file, or
	        // onUpgrade when the stored version is below DATABASE_VERSION.
	        database = dbHelper.getWritableDatabase();

	        // drop all tables and recreate them empty
	        if (resetDB)  {
	        	// Dropping all three tables and then calling onCreate directly leaves empty tables
	        	// with the current schema, without going through the upgrade steps.
	        	database.execSQL("DROP TABLE IF EXISTS " + "screensTable");
	        	database.execSQL("DROP TABLE IF EXISTS " + "devicesTable");
	        	database.execSQL("DROP TABLE IF EXISTS " + "pinTable");
	        	dbHelper.onCreate(database);
	        }
	      } catch (Throwable t) {
	    	Log.e("ScreensDb", "Error Opening screensDB", t);
	        // Open failures are rethrown unchecked, unlike the other methods, which swallow
	        // errors.
	        throw new RuntimeException(t);
	      }
	    }
	    // The error cursors are static, so these checks build them only once, even across several
	    // ScreensDatabase instances.
	    if (screenErrorCursor == null) {
	    	    screenErrorCursor = new MatrixCursor(screenColumns, 1);
	    	    screenErrorCursor.addRow(new Object[]{
	    	    	0,
	    	    	0,
	    	    	"!Error Accessing Screens!",
	    	    	"!Error Accessing Screens!",
	    	    	0,
	    	    	"",
	    	    	"",
	    	    	""
	    	    	});
	    } 
	    if (deviceErrorCursor == null) {
    	    deviceErrorCursor = new MatrixCursor(deviceColumns, 1);
    	    deviceErrorCursor.addRow(new Object[]{
    	    	0,
    	    	0,
    	    	"!Error Accessing Screens!",
    	    	"!Error Accessing Screens!",
    	    	"Serial",
    	    	"9600"
    	    	});
	    } 
	    if (defaultErrorCursor == null) {
    	    defaultErrorCursor = new MatrixCursor(deviceColumns, 1);
    	    defaultErrorCursor.addRow(new Object[]{
    	    	0,
    	    	0,
    	    	"!Error Accessing Screens!",
    	    	"!Error Accessing Screens!",
    	    	"!Error Accessing Screens!",
    	    	"!Error Accessing Screens!"
    	    	});
	    } 

	    return this;
	  }

	  /**
	   * Clearing dbHelper lets the next open create a new helper and database connection.
	   */
	  public void close() {
	    if (dbHelper != null) {
	      try {
			dbHelper.close();
	      } catch (Throwable t) {
	    	  Log.e("ScreensDb", "Error closing screensDB", t);
	      }
	    }
	    dbHelper = null;
	  }
	  
	  @SuppressLint("DefaultLocale")
	public long addDevice(String deviceName) {
		long rowid = -1l;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("device_delmarker", 0);
			// The sort key is the trimmed name lower-cased in the default locale, so " Uno " is
			// stored as "uno".
			initialValues.put("devicesortname", deviceName.trim().toLowerCase(Locale.getDefault()));
			initialValues.put("devicename", deviceName);
			// New devices start with the same serial and baud values that the version 3 upgrade
			// gives existing rows.
			initialValues.put("deviceserial", "Serial");
			initialValues.put("devicebaudrate", "9600");
			// SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
			// so the message is set beforehand; it stays set after a successful insert too.
			lastError = "addDevice insertFailed";
			// The new row id, or -1 if the insert failed or threw.
			rowid = database.insert("devicesTable", null, initialValues);
			return rowid;
		} catch (Throwable t) {
	    		Log.e("ScreensDb", "Error adding Device to screensDB", t);
			  lastError = "Error adding Device '"+ deviceName + "'  " + t.getMessage();
			  return rowid;
		}
	}
	  

	/**
	 * The caller supplies the sort name here, unlike addDevice, which derives it from the name.
	 */
	public long addScreen(String screenName, long delmarker, String sortName,long deviceid, String cmd, String msg, String type) {
		long rowid = -1l;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("delmarker", delmarker);
			initialValues.put("sortname", sortName);
			initialValues.put("name", screenName);
			initialValues.put("deviceid", deviceid);
			// Concatenating with "" turns a null cmd into the text "null", so the not-null cmd
			// column never receives SQL NULL.
			initialValues.put("cmd", "" + cmd);
			initialValues.put("msg", msg);
			initialValues.put("type", type);
			lastError = "addScreen insertFailed";
			rowid = database.insert("screensTable", null, initialValues);
			return rowid;
		} catch (Throwable t) {
	    		Log.e("ScreensDb", "Error adding Screen to screensDB", t);
			  lastError = "Error adding Screen '"+ screenName + "' " + t.getMessage();
			  return rowid;
		}
	}
	  
	 public long addPin(BoardPin pin, long deviceId, String cmd, MenuItemType item_type, PulseType pulse_type, long pulseMS) {
			long rowid = -1l;
			try {
				ContentValues initialValues = new ContentValues();
				initialValues.put("pin_pin", pin.getLabel());
				initialValues.put("pin_device_id", deviceId);
				initialValues.put("pin_cmd", cmd);
				initialValues.put("pin_type", pin.getMode().getLabel());
				// The pin's selected flag is stored as the invert column: 1 when selected, 0
				// otherwise.
				initialValues.put("pin_invert", pin.isSelected()? 1 : 0);
				initialValues.put("pin_menu_type", item_type.getCode());
				initialValues.put("pulse_ms",pulseMS);
				initialValues.put("pulse_type", pulse_type.getCode());

				lastError = "addPin insertFailed";
				rowid = database.insert("pinTable", null, initialValues);
				return rowid;
			} catch (Throwable t) {
		    		Log.e("ScreensDb", "Error adding Pin to screensDB", t);
				  lastError = "Error adding Pin '"+ pin.getDisplayName() + "' " + t.getMessage();
				  return rowid;
			}
		 }
	
	/**
	 * Changes only the deviceid, cmd and type columns of an existing screen. cmd receives the
	 * screenName argument and type the menu item's code. Returns the rows updated, 0 for an absent
	 * id, or -1 on error.
	 */
	public long updateSubScreen(long oldId, String screenName, long deviceId,  MenuItemType item_type) {
		 long rowNumber = -1l;
		try {
			ContentValues args = new ContentValues();
			args.put("deviceid", deviceId);
			args.put("cmd", screenName);
			args.put("type", item_type.getCode());
			rowNumber = database.update("screensTable", args, "_id=" + oldId, null);
			return rowNumber; // number of rows updated
		} catch (Throwable t) {
	    		Log.e("ScreensDb", "Error updating subScreen to screensDB", t);
			  lastError = "Error updating subScreen for cmd '"+ screenName + "' " + t.getMessage();
			  return rowNumber;
		}
	}
	
	/**
	 * Rewrites every pin column except the row id, using the same encodings as addPin. Returns the
	 * rows updated, 0 when pin_rowid matches no row, or -1 on error.
	 */
	public long updatePin(long pin_rowid,  String cmd, long deviceId, BoardPin pin, MenuItemType item_type, PulseType pulseType, long pulseMS) {
			long rowNumber = -1l;
			try {
				ContentValues args = new ContentValues();
				args.put("pin_pin", pin.getLabel());
				args.put("pin_device_id", deviceId);
				args.put("pin_cmd", cmd);
				args.put("pin_type", pin.getMode().getLabel());
				args.put("pin_invert", pin.isSelected()? 1 : 0);
				args.put("pin_menu_type", item_type.getCode());
				args.put("pulse_ms", pulseMS);
				args.put("pulse_type", pulseType.getCode());
				rowNumber = database.update("pinTable", args, "pin_rowid=" + pin_rowid, null);
				return rowNumber; // number of rows updated
			} catch (Throwable t) {
		    		Log.e("ScreensDb", "Error updating Pin to screensDB", t);
				  lastError = "Error updating Pin '"+ pin.getDisplayName() + "' " + t.getMessage();
				  return rowNumber;
			}
		}

	public long updateScreen(long oldId,  String screenName, long deviceId, String sortName, String cmd, String msg, String type) {
		 // Starts from 0 rather than -1, so an exception and a missing _id both return 0 here.
		 long rowNumber = 0;
		try {
			ContentValues args = new ContentValues();
			args.put("sortname", sortName);
			args.put("name", screenName);
			args.put("deviceid", deviceId);
			args.put("cmd", "" + cmd);
			args.put("msg", msg);
			args.put("type", type);
			rowNumber = database.update("screensTable", args, "_id=" + oldId, null);
			return rowNumber; // number of rows updated
		} catch (Throwable t) {
	    		Log.e("ScreensDb", "Error updating Screen " +screenName + " in screensDB", t);
			  lastError = "Error updating Screen '"+ screenName + "' " + t.getMessage();
			  return rowNumber;
		}
	}

	/**
	 * Counts only rows whose cmd is exactly '.', returning 0 on any error.
	 */
	public int countScreens() {
	    Cursor allScreensAsCursor = null; 
	    int count = 0;
	    try {
	      allScreensAsCursor =  database.query(  "screensTable",
	    		  new String[]{
	    	        	"_id",
	    	        	"name",
	    	        },
                      "cmd='.'",
	    		  null,
	  	    	null,
	  	    	null,
	  	    	"sortname, name DESC");	
	      if (allScreensAsCursor == null) {
	    	  return count;
	      }
          count = allScreensAsCursor.getCount();
	      
	    } catch (Throwable t) {
	    		Log.e("ScreensDb", "Error loading all Screens from screensDB", t);
			  lastError = "Error updating all Screens " + t.getMessage();
	    } finally {
	      if (allScreensAsCursor != null) {
	    	  allScreensAsCursor.close();
	      }
	    }
	    return count;
	}
	/**
	 * Counts every device row; returns 0 if the query fails.
	 */
	public int countDevices() {
	    Cursor allDevicesAsCursor = null; 
	    int count = 0;
	    try {
	      allDevicesAsCursor =  database.query(  "devicesTable",
	    		  new String[]{
	    	        	"devce_id",
	    	        	"devicename",
	    	        	"deviceserial",
	    	        	"devicebaudrate"
	    	        },
                      null,
	    		  null,
	  	    	null,
	  	    	null,
	  	    	null);	
	      if (allDevicesAsCursor == null) {
	    	  return count;
	      }
          count = allDevicesAsCursor.getCount();
	      
	    } catch (Throwable t) {
	    		Log.e("ScreensDb", "Error loading all Devices from screensDB", t);
			  lastError = "Error loading all Devices " + t.getMessage();
	    } finally {
	      if (allDevicesAsCursor != null) {
	    	  allDevicesAsCursor.close();
	      }
	    }
	    return count;
	}


	  /**
	   * Returns a cursor already moved to its first row, or the shared screenErrorCursor when no
	   * row has that _id or the query throws. Callers can read columns without a null check.
	   */
	  public Cursor getScreen(long rowId) {
		  Cursor screenCursor = null; 
		  // The same error cursor instance is handed out on every failure, so it is rewound first
		  // and a caller reading it finds its single row.
		  screenErrorCursor.moveToFirst();
		  try {
		      screenCursor = database.query(true, "screensTable",
		    		  new String[]{
			    	        "_id",
			    	        "delmarker",
			    	        "name",
			    	        "sortname",
			    	        "deviceid",
			    	        "cmd",
			    	        "msg",
			    	        "type"
			    	        },
					  "_id=" + rowId,
					  null,
					  null,
					  null,
					  null,
			    	  null);
		    boolean hasRows = false;
		    if (screenCursor != null) {
		        // A Cursor is initially positioned before the first row.
		        // You must call moveToFirst() on Cursor objects before you attempt to access any data. 
		        hasRows = screenCursor.moveToFirst(); // returns true if have at least one row
			}
		    if (!hasRows) {  
		    	// This query lists name before sortname, while the error cursor follows
		    	// screenColumns, so columns should be found by name rather than by position.
		    	screenCursor = screenErrorCursor;
		    }
		    return screenCursor;
		  } catch (Throwable t) {
					Log.e("ScreensDb", "Error loading Screen (" +
							rowId + ") from screensDB", t);
		    	lastError = "Error loading Screen " + t.getMessage();
		    	return screenErrorCursor;
		  }
	  }

	  /**
	   * Matches the cmd argument against the sortname column, not cmd, within one device, and
	   * returns true when at least one row matches. String.valueOf turns a null argument into the
	   * text "null", which is then searched for literally.
	   */
	  public boolean hasScreen(String cmd, long deviceId) { 
		  Cursor screenCursor = null;
		  int numRows;
		  boolean foundScreen = false; 
		  try {
			  // The long device id is concatenated into the SQL, while the text value goes through
			  // a bound parameter.
			  String query = "SELECT _id,deviceid,name,type FROM screensTable WHERE sortname=?"+
			  " AND deviceid=" + deviceId;
		      
			  screenCursor = database.rawQuery(query, new String[]{String.valueOf(cmd)});
		      if (screenCursor != null) {
		    	numRows = screenCursor.getCount();
		    	foundScreen = (numRows > 0);
			  }
		      return foundScreen;
		  } catch  (Throwable t) {
					Log.e("ScreensDb", "Error loading Screen (" 
						+ cmd + ") from screensDB", t);
				lastError = "Error loading Screen '" + cmd + "' " + t.getMessage();
		  	    return foundScreen;
		  } finally {
			  if (screenCursor != null) {
				  screenCursor.close();
			  }
		  }
	  }
	  
	  /**
	   * Exact match on the display name across all devices; SQLite's default text comparison is
	   * case-sensitive. Returns false on error as well as when nothing matches.
	   */
	  public boolean hasScreenNamed(String name) { 
		  Cursor screenCursor = null;
		  int numRows;
		  boolean foundScreen = false; 
		  try {
			  String query = "SELECT _id,deviceid,name,type FROM screensTable WHERE name=?";
		      
			  screenCursor = database.rawQuery(query, new String[]{String.valueOf(name)});
		      if (screenCursor != null) {
		    	numRows = screenCursor.getCount();
		    	foundScreen = (numRows > 0);
			  }
		      return foundScreen;
		  } catch  (Throwable t) {
					Log.e("ScreensDb", "Error loading Screen (" 
						+ name + ") from screensDB", t);
				lastError = "Error loading Screen '" + name + "' " + t.getMessage();
		  	    return foundScreen;
		  } finally {
			  if (screenCursor != null) {
				  screenCursor.close();
			  }
		  }
	  }
	  
	  /**
	   * Same pattern as hasScreenNamed, applied to the devicename column of devicesTable; a query
	   * error also gives false.
	   */
	  public boolean hasDeviceNamed(String deviceName) { 
		  Cursor deviceCursor = null;
		  int numRows;
		  boolean foundDevice = false; 
		  try {
			  String query = "SELECT devce_id,devicename FROM devicesTable WHERE devicename=?";
		      
			  deviceCursor = database.rawQuery(query, new String[]{String.valueOf(deviceName)});
		      if (deviceCursor != null) {
		    	numRows = deviceCursor.getCount();
		    	foundDevice = (numRows > 0);
			  }
		      return foundDevice;
		  } catch  (Throwable t) {
					Log.e("ScreensDb", "Error loading Screen (" 
						+ deviceName + ") from screensDB", t);
				lastError = "Error loading Screen '" + deviceName + "' " + t.getMessage();
		  	    return foundDevice;
		  } finally {
			  if (deviceCursor != null) {
				  deviceCursor.close();
			  }
		  }
	  }

	  /**
	   * Returns the raw cursor positioned before its first row, which the caller must move and
	   * close, or null if the query throws. Rows must match both the exact cmd and the device id.
	   */
	  public Cursor searchScreensByCmd(long deviceId,  String cmd) {
		  Cursor screenCursor = null; 
	    try {
	    	String query = "SELECT _id,delmarker,sortname,name,deviceid,cmd,msg,type FROM screensTable WHERE cmd=?"+
					  " AND deviceid="+deviceId;
	      screenCursor = database.rawQuery(query, new String[]{String.valueOf(cmd)});
	      
	    } catch (Throwable t) {
	    		Log.e("ScreensDb", "Error searching for screen by cmd:"+cmd+" in screensDB", t);
			  lastError = "Error searching for screen by cmd '"+cmd+"' " + t.getMessage();
	    }
	    return screenCursor;
	  }
	  
	  public Cursor searchPinsByCmd(long deviceId,  String cmd) {
		  Cursor pinCursor = null; 
		    try {
		    	// The device id is written as a quoted literal. SQLite's integer affinity on
		    	// pin_device_id converts '5' to 5 for the comparison, so it still matches numeric
		    	// ids.
		    	String query = "SELECT pin_rowid,pin_device_id,pin_cmd,pin_pin,pin_type,pin_invert,pin_menu_type,pulse_ms,pulse_type FROM pinTable WHERE pin_device_id='"+
						  deviceId + "' AND pin_cmd=?";
		    	pinCursor = database.rawQuery(query, new String[]{String.valueOf(cmd)});
		      
		    } catch (Throwable t) {
		    		Log.e("ScreensDb", "Error searching for pin by cmd:"+cmd+" in screensDB", t);
				  lastError = "Error searching for pin by cmd '"+cmd+"' " + t.getMessage();
		    }
		    return pinCursor;
		  }
	  
	/**
	 * Builds one string with an entry "|" + cmdPrefix + id + "~" + namePrefix + name for each row
	 * whose cmd is '.', in the query's order. For example, cmdPrefix "A", namePrefix "" and rows 3
	 * "Main" and 5 "Lights" give "|A3~Main|A5~Lights". Returns "" when no row matches.
	 */
	public String screenListAsString(String cmdPrefix, long deviceid, String namePrefix) {
			String result = "";
			Cursor screensCursor = null;
			boolean cursorOk = false;
		    try {
		    	// DESC applies only to name: rows sort by sortname ascending, and ties sort by
		    	// name descending.
		    	screensCursor =  database.query(  "screensTable",
		  	    		  new String[]{
		  	    	        	"_id",
		  	    	        	"name",
		  	    	        },
		                        "cmd='.'",
		  	    		  null,
		  	    	    	null,
		  	    	    	null,
		  	    	    	"sortname, name DESC");	
		    	if (screensCursor == null) {
		    		return result;
		    	}
		        // moveToFirst() returns false if cursor is empty
				cursorOk = screensCursor.moveToFirst();
		    	while (cursorOk) { 
		    		long id = screensCursor.getLong(screensCursor.getColumnIndex("_id"));
		    		String name = screensCursor.getString(screensCursor.getColumnIndex("name"));
		    		result = result + "|" + cmdPrefix +  id + "~" + namePrefix + name;
		    		cursorOk = screensCursor.moveToNext();
		    	} 
		    } catch (Throwable t) {
		    		Log.e("ScreensDb", "Error loading all Screens from screensDB", t);
				  lastError = "Error loading all Screens " + t.getMessage();
		    	// Any partial result built before the error is discarded.
		    	result = "";
		    } finally {  
		      if (screensCursor != null) {
		    	  screensCursor.close();
		      }
		    }
		    return result;
	    }
	
	/**
	 * Collects, as Long values, the _id of each row whose cmd is '.', using the same query and
	 * order as screenListAsString.
	 */
	public ArrayList getScreenIds(String cmdPrefix, long deviceid) {
		ArrayList result = new ArrayList<Long>();
		Cursor screensCursor = null;
		boolean cursorOk = false;
	    try {
	      screensCursor =  database.query(  "screensTable",
	    		  new String[]{
	    	        	"_id",
	    	        	"name",
	    	        },
                      "cmd='.'",
	    		  null,
	  	    	null,
	  	    	null,
	  	    	"sortname, name DESC");	
	      if (screensCursor == null) {
	    	  return result;
	      }
	        // moveToFirst() returns false if cursor is empty
			cursorOk = screensCursor.moveToFirst();
	    	while (cursorOk) { 
	    		long id = screensCursor.getLong(screensCursor.getColumnIndex("_id"));
	    		result.add(id);
	    		cursorOk = screensCursor.moveToNext();
	    	} 
	    } catch (Throwable t) {
	    		// Unlike screenListAsString, ids added before an error stay in the returned list.
	    		Log.e("ScreensDb", "Error loading all Screens from screensDB", t);
			  lastError = "Error loading all Screens " + t.getMessage();
	    } finally {  
	      if (screensCursor != null) {
	    	  screensCursor.close();
	      }
	    }
	    return result;
    }

	  /**
	   * Returns a cursor moved to its first row, or null when the device has no screens or the
	   * query throws. Unlike getScreen, it never returns the error cursor.
	   */
	  public Cursor getScreensForDevice(long deviceId) {
		  Cursor screenCursor = null;
		  screenErrorCursor.moveToFirst();
		  try {
			  String query = "SELECT _id,delmarker,name,sortname,deviceid,cmd,msg,type FROM screensTable WHERE deviceid="+
					  deviceId;
			screenCursor = database.rawQuery(query, null);
		    boolean hasRows = false;
		    if (screenCursor != null) {
		        hasRows = screenCursor.moveToFirst(); // returns true if have at least one row
		    }
		    if (!hasRows) {  
		    	screenCursor = null;
		    }
			} catch (Throwable t) {
					Log.e("ScreensDb", "Error loading Screens for DeviceId (" 
							+ deviceId + ") from screensDB", t);
				lastError = "Error loading Screens for DeviceId (" + deviceId + ") " + t.getMessage();
				screenCursor = null;
			}
		    return screenCursor;
		  
	  }

	  /**
	   * Same contract as getScreen, over devicesTable: a positioned cursor, or the shared
	   * deviceErrorCursor with "Serial" and "9600" when the id is absent or the query throws.
	   */
	  public Cursor getDevice(long deviceId) {
		  Cursor deviceCursor = null; 
		  deviceErrorCursor.moveToFirst();
		  try {
			  deviceCursor = database.query(true, "devicesTable",
		    		  new String[]{
			    	        "devce_id",
			    	        "device_delmarker",
			    	        "devicesortname",
			    	        "devicename",
			    	        "deviceserial",
			    	        "devicebaudrate"
			    	        },
					  "devce_id=" + deviceId,
					  null,
					  null,
					  null,
					  null,
			    	  null);
			    boolean hasRows = false;
			    if (deviceCursor != null) {
			        // A Cursor is initially positioned before the first row.
			        // You must call moveToFirst() on Cursor objects before you attempt to access any data. 
			        hasRows = deviceCursor.moveToFirst(); // returns true if have at least one row
				}
			    if (!hasRows) {  
			    	deviceCursor = deviceErrorCursor;
			    }
			} catch (Throwable t) {
					Log.e("ScreensDb", "Error loading Device (" +
							deviceId + ") from screensDB", t);
				lastError = "Error loading Device (" + deviceId + ") " + t.getMessage();
				deviceCursor = deviceErrorCursor;
			}
			return deviceCursor;
	  }

	/**
	 * The enums are stored in the form their fromKey and fromCode read back. Returns rows changed, 0 on error or for an
	 * absent id.
	 */
	public long updateDevice(long id, String deviceSortName, String deviceName, BoardType deviceSerialPort, BaudRate deviceBaudRate) {
		long rowNumber = 0l;
		try {
			ContentValues args = new ContentValues();
			// The sort name is stored as given; nothing here derives it from deviceName the way
			// addDevice does.
			args.put("devicesortname", deviceSortName);
			args.put("devicename", deviceName);
			args.put("deviceserial", deviceSerialPort.getKey());
			args.put("devicebaudrate", deviceBaudRate.getCode());
			rowNumber = database.update("devicesTable", args, "devce_id=" + id, null);
			return rowNumber; // number of rows updated
		} catch (Throwable t) {
	    		Log.e("ScreensDb", "Error updating Device in screensDB", t);
			lastError = "Error updating Device '"+ deviceName + "' " + t.getMessage();
			return rowNumber;
		}
	}


	  /**
	   * Returns the number of rows deleted, which is 0 for an absent id. Exceptions are not caught
	   * here.
	   */
	  public int deleteScreen(long rowNumber) {
	    return database.delete("screensTable", "_id=" + rowNumber, null);
	  }
	  
	  /**
	   * Same as deleteScreen, for pinTable keyed on pin_rowid.
	   */
	  public int deletePin(long rowNumber) {
		    return database.delete("pinTable", "pin_rowid=" + rowNumber, null);
	  }

	} // end ScreensDatabase Class
