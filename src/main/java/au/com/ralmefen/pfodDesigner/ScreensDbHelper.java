/*
 * Creates the screens, devices and pin tables from the statements held in ScreensDatabase, and
 * moves older databases step by step to version 7. ScreensDatabase.open reaches onCreate and
 * onUpgrade through getWritableDatabase, and also calls onCreate itself after dropping the tables
 * on a reset.
 */
package au.com.ralmefen.pfodDesigner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class ScreensDbHelper extends SQLiteOpenHelper {
	   final ScreensDatabase owner;
      ScreensDbHelper(ScreensDatabase owner, Context ctx) {
	       // The name and version come from ScreensDatabase, so raising DATABASE_VERSION makes the
	       // next open run onUpgrade.
	       super(ctx, ScreensDatabase.DATABASE_NAME, null, ScreensDatabase.DATABASE_VERSION);
	       this.owner = owner;
	   }
	   @Override
	   public void onCreate(SQLiteDatabase database) {
	    database.execSQL(ScreensDatabase.DATABASE_CREATE_TABLE_SCREENS);
	    database.execSQL(ScreensDatabase.DATABASE_CREATE_TABLE_DEVICES);
	    database.execSQL(ScreensDatabase.DATABASE_CREATE_TABLE_PINS);
	   }
	   @Override
	   public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Each step advances currentVersion so the later checks chain. From 3 it moves to 4 and
		// then creates the pin table; from 5 it moves to 6 and then adds pin_invert.
		int currentVersion = oldVersion;
		// drop existing tables and recreate
		if (currentVersion < 3) {
				Log.w("ScreensDb", "Upgrading database from currentVersion " +
	               currentVersion + " deleting all tables and recreating.");
	        database.execSQL("DROP TABLE IF EXISTS " + "screensTable");
	        database.execSQL("DROP TABLE IF EXISTS " + "devicesTable");
	        onCreate(database);
	        currentVersion = 7;
		} 
		if (currentVersion == 3) {
				Log.w("ScreensDb", "Upgrading database from currentVersion " +
	               currentVersion + " adding serial and baudRate columns to devices table");
			// The 'Serial' and '9600' defaults fill existing rows, so the not-null constraint
			// holds.
			database.execSQL("ALTER TABLE devicesTable ADD COLUMN deviceserial text default 'Serial' not null");
			database.execSQL("ALTER TABLE devicesTable ADD COLUMN devicebaudrate text default '9600' not null");
			currentVersion = 4;
		}
		if (currentVersion == 4) {
				Log.w("ScreensDb", "Upgrading database from currentVersion " +
	               currentVersion + " adding pin table");
			database.execSQL(ScreensDatabase.DATABASE_CREATE_TABLE_PINS);
			// the pin table is created with all current columns, so the column upgrades below are not needed
			currentVersion = 7;
		}
		if (currentVersion == 5) {
				Log.w("ScreensDb", "Upgrading database from currentVersion " +
	               currentVersion + " adding pulse time and type columns to pin table");
			// Existing pin rows get a pulse time of 0 and an empty pulse type.
			database.execSQL("ALTER TABLE pinTable ADD COLUMN pulse_ms integer default '0'");
			database.execSQL("ALTER TABLE pinTable ADD COLUMN pulse_type text default '' not null");
			currentVersion = 6;
		}
		if (currentVersion == 6) {
				Log.w("ScreensDb", "Upgrading database from currentVersion " +
	               currentVersion + " adding pin invert columns to pin table");
			// Existing pins start not inverted; this is the last step.
			database.execSQL("ALTER TABLE pinTable ADD COLUMN pin_invert integer default '0'");
		}
		//  add more update code here in the form of "if (currentVersion == 1) { //update between currentVersion and currentVersion +1}";
	    
	   }

  }
