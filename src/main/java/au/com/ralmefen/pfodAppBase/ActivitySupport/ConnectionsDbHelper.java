/*
 * Creates and migrates the SQLite database "connectionsDB" at schema version 18. It holds a
 * connections table plus menu and image tables keyed by connection id and menu command.
 * SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the stored version is
 * lower. onUpgrade walks a chain of steps; each step applies one schema or data change and
 * advances a local version so the next matching step runs in turn.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class ConnectionsDbHelper extends SQLiteOpenHelper {
  final ConnectionManager settings;


  ConnectionsDbHelper(ConnectionManager settings, Context context) {
    // Raising this version number makes SQLiteOpenHelper call onUpgrade on existing databases, so
    // the upgrade chain must be extended to reach the new number.
    super(context, "connectionsDB", null, 18);
    this.settings = settings;
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    // These columns are not null and have no defaults, so every insert must supply each text
    // column; the defaults exist only on columns that onUpgrade adds to older tables.
    database.execSQL("create table connectionsTable (_id integer primary key autoincrement, sortname text not null,connection text not null,address text not null,host text not null,port integer,type text not null,password text not null,hashtype integer,hashparams text not null,timeout integer,challenge text not null,lastchallenge text not null,thisconnection integer,lastconnection integer,checked integer,language text not null,format text not null,confirmmenuselection text not null,sound text not null,debuglogging text not null,rawdatalogging text not null);");
    database.execSQL("create table menusTable (connection_id integer,menu_cmd text not null,menu_version text not null,menu_msg text not null,PRIMARY KEY (connection_id,menu_cmd));");
    database.execSQL("create table imagesTable (connection_id integer,menu_cmd text not null,menu_version text not null,PRIMARY KEY (connection_id,menu_cmd));");
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion,
                        int newVersion) {

    // The local version moves forward one step per block. For example, a database at 13 runs the
    // 13, 14, 15, 16 and 17 blocks in that order within one call.
    int currentVersion = oldVersion;
    // Databases older than 11 lose their connections and are rebuilt from onCreate. onCreate also
    // creates the menu and image tables.
    if (currentVersion < 11) {
      Log.w("Connections", "Upgrading database from currentVersion "
          + currentVersion
          + " deleting all tables and recreating.");
      database.execSQL("DROP TABLE IF EXISTS connectionsTable");
      onCreate(database);
      // Jumping straight to 18 means no later block matches, because onCreate already produced the
      // full current schema.
      currentVersion = 18;
    }
    if (currentVersion == 11) {
      Log.w("Connections",
          "Upgrading database from currentVersion " + currentVersion + " adding serial and baudRate columns to devices table");
      database.execSQL("ALTER TABLE connectionsTable ADD COLUMN confirmmenuselection text default '' not null");
      currentVersion = 12;
    }
    if (currentVersion == 12) {
      Log.w("Connections",
          "Upgrading database from currentVersion " + currentVersion + " adjust timeouts");
      // Each stored timeout is multiplied by three in place, so 1000 becomes 3000. Running this
      // step twice would triple values again.
      database.execSQL("UPDATE connectionsTable SET timeout = timeout * 3;");
      currentVersion = 13;
    }
    if (currentVersion == 13) {
      String defaultSound = ConnectionManager.getDefaultSoundPath();
      Log.w("Connections",
          "Upgrading database from currentVersion " + currentVersion + " adding KEY_SOUND columns to devices table");
      // The default sound path is spliced into the SQL literal, so rows that exist at upgrade time
      // take that path.
      database.execSQL("ALTER TABLE connectionsTable ADD COLUMN sound text default '" + defaultSound + "' not null");
      currentVersion = 14;
    }
    if (currentVersion == 14) {
      Log.w("Connections",
          "Upgrading database from currentVersion " + currentVersion + " adding KEY_LOG_DEBUG,KEY_LOG_RAWDATA columns to devices table");
      // Rows that exist at upgrade time start with debug logging set to 'N'.
      database.execSQL("ALTER TABLE connectionsTable ADD COLUMN debuglogging text default 'N' not null");
      database.execSQL("ALTER TABLE connectionsTable ADD COLUMN rawdatalogging text default 'Y' not null");  //raw data logged by default
      currentVersion = 15;
    }
    if (currentVersion == 15) {
      Log.w("Connections", "Upgrading database from currentVersion "
          + currentVersion + " adding DATABASE_MENUS_TABLE");
      database.execSQL("create table menusTable (connection_id integer,menu_cmd text not null,menu_version text not null,menu_msg text not null,PRIMARY KEY (connection_id,menu_cmd));");
      currentVersion = 16;
    }
    if (currentVersion == 16) {
      Log.w("Connections", "Upgrading database from currentVersion "
          + currentVersion + " adding DATABASE_IMAGES_TABLE");
      database.execSQL("create table imagesTable (connection_id integer,menu_cmd text not null,menu_version text not null,PRIMARY KEY (connection_id,menu_cmd));");
      currentVersion = 17;
    }
    if (currentVersion == 17) {
      Log.w("Connections", "Upgrading database from currentVersion "
          + currentVersion + " re-create DATABASE_IMAGES_TABLE");
      // Version 17 drops and recreates the image table, which clears any cached image entries. A
      // database upgraded from 16 therefore creates this table in the previous block and
      // immediately recreates it here. No version bump follows because this is the last step.
      database.execSQL("DROP TABLE IF EXISTS imagesTable");
      database.execSQL("create table imagesTable (connection_id integer,menu_cmd text not null,menu_version text not null,PRIMARY KEY (connection_id,menu_cmd));");

    }
  }

}
