/*
 * Holds the state of one device connection: its identity, menu and display settings, a rolling
 * text buffer of received data, a debug copy of traffic written through a DebugDataWriter, and
 * menu and image version records kept in a ConnectionManager database. Incoming text goes through
 * appendBytes or appendChars into appendChar, which normalises line endings and drops the oldest
 * fifth of the buffer when it is full, while the send methods copy outgoing bytes, framed by
 * marker chars, to the debug writer. Image downloads are tracked by command in a static map of
 * PfodFileWriter objects: requestImage opens a writer, appendImageData and addToImageFile feed it,
 * and closeNewImageFile closes it and records its version. The connection id, listener, debug
 * writer and both image maps are static, so every instance shares them, and the record methods do
 * nothing until getDatabase has opened the database.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import au.com.ralmefen.pfodAppBase.DrawingSupport.ImageDataType;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ImageTypeData;
import au.com.ralmefen.pfodAppBase.NavigationHost;
import au.com.ralmefen.pfodAppBase.connection.ConnectionRow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class caches any connection specific data and handles storage and retrieval
 * of images for the connection
 */
public class ConnectionData {
    /**
     * Static switch for the Log.d tracing in this class; while it is false, no debug lines are
     * logged.
     */
    private static boolean debug = false;


    /**
     * getDatabase needs this to open the ConnectionManager, so setContext must be called before
     * the first getDatabase.
     */
    private Context context;

    /**
     * Static, so one listener is shared by all instances; reset clears it to null.
     */
    private static NavigationHost listener = null;

    /**
     * Static cache from image command to cache file name, filled by getImageFileName. This object
     * is also the lock taken around imageFileMap access, and the cached String values are reused
     * as per-file locks because the same object comes back for the same command.
     */
    public final static Map imageFileNameMap = new HashMap<String, String>();

    /**
     * Set while deleteConnectionImages2 is pending. requestImage reads it without a lock and
     * refuses new downloads while it is true. It stays true across an early return until
     * closeNewImageFile closes the last open writer and deletion is retried.
     */
    private volatile boolean imagesBeingDeleted = false;

    /**
     * One-shot flag; consumeWifiInitiallyOn returns it and clears it.
     */
    private volatile boolean wifiInitiallyOn = false;

    /**
     * Starts with an empty address, so isConnectionValid is false until an address and a name are
     * set.
     */
    public ConnectionData() {
        if (ConnectionData.debug) {
            Log.d("pfodAppConnectionData", "called constructor");
        }
        setConnectionAddress("");
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static NavigationHost getListener() {
        return listener;
    }

    public static void setListener(NavigationHost listener) {
        ConnectionData.listener = listener;
    }

    /**
     * Read and clear: after a true result the next call returns false until setWifiInitiallyOn2
     * sets the flag again.
     */
    public boolean consumeWifiInitiallyOn() {
        boolean ret = wifiInitiallyOn;
        wifiInitiallyOn = false;
        return ret;
    }

    public void setWifiInitiallyOn2(boolean wifiInitiallyOn) {
        if (ConnectionData.debug) Log.d("pfodAppConnectionData", "setWifiInitiallyOn(" + wifiInitiallyOn + ")");
        this.wifiInitiallyOn = wifiInitiallyOn;
    }

    private boolean autoReconnect = true;
    /**
     * Volatile and also read and written through synchronized accessors; reset assigns it
     * directly.
     */
    protected volatile ConnectionState connectionState = ConnectionState.STATE_CONNECTION_NONE;

    /**
     * Only one toast is held, so showToast can cancel the previous toast before it shows a new
     * one.
     */
    private volatile Toast toast = null;

    /**
     * Static, so setConnectionId on any instance changes it for all of them, and the static image
     * helpers build paths from it. A negative value, -1 after reset, means no connection; every
     * database record method then does nothing.
     */
    private static long connectionId = -1l;

    private boolean showMessages = true;
    /**
     * Static debug writer shared by all instances. It is non-null only between a successful
     * startWifi and the next stopWifi, and every use of it happens under wifiLock.
     */
    private static DebugDataWriter wifiSocket = null; // if ON
    /**
     * startWifi checks this flag; the debug writer is created only while it is true.
     */
    private boolean wifiActive = false; // if wifi active
    private static final Object wifiLock = new Object();


    public synchronized ConnectionState getConnectionState() {
        return connectionState;
    }

    public synchronized void setConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    /**
     * stopWifi runs first, so each call shuts any previous writer and opens a new one named after
     * the current connection name. A writer whose file is not ready is dropped. Otherwise the
     * connecting message goes to the receive buffer and to the new writer. If wifi is inactive or
     * the debug directory cannot be ensured, no writer exists afterwards.
     */
    public void startWifi(boolean showMsg) {
        synchronized (wifiLock) {
            stopWifi();
            if (isWifiActive()) {
                if (wifiSocket == null) {
                    if (DebugDataWriter.ensureDebugDirectory()) {
                        wifiSocket = new DebugDataWriter(getConnectionName() );
                        if (!wifiSocket.isFileReady()) {
                            wifiSocket = null;
                        }
                        if (wifiSocket != null) {
                            sendConnectingMessage();
                        }
                    }
                }
            }
        }
    }

    /**
     * shutdown(false) runs before the field is cleared. Later writeWifiByte calls check for null
     * under the same lock, so they see either an open writer or none.
     */
    public void stopWifi() {
        synchronized (wifiLock) {
            if (wifiSocket != null) {
                wifiSocket.shutdown(false);
                wifiSocket = null;
            }
        }
    }

    /**
     * Each byte is cast straight to char and passed to appendChar. At most MAX_BUFFER_SIZE / 5
     * (6180) bytes are taken per call. For example, a 7000-byte array appends 6180 and returns
     * 6180, leaving the caller to pass on the rest. An empty array returns 0.
     */
    public int appendBytes(byte[] chars) {
        int len = chars.length;
        if (len > MAX_BUFFER_SIZE / 5) {
            len = MAX_BUFFER_SIZE / 5;
        }
        int i = 0;
        if (len != 0) {
            // at most MAX_BUFFER_SIZE / 5 chars are appended per call
            synchronized (bufferLock) {
                // bufferLock is held for the whole loop so this chunk is not interleaved with
                // other appenders. appendChar takes the same lock again, which Java allows because
                // monitors are re-entrant.
                for (; i < len; i++) {
                    appendChar((char)chars[i]);
                }
            }
        }
        return i;
    }

    /**
     * len is clamped first to the array length and then to 6180, so it never reads past the array.
     * Unlike appendBytes it returns no count, so chars beyond the cap are dropped without notice.
     */
    public void appendChars(char[] chars, int len) {
        if (len > chars.length) {
           len = chars.length;
        }
        if (len >  MAX_BUFFER_SIZE / 5) {
           len = MAX_BUFFER_SIZE / 5;
        }
        if (len != 0) {
            // at most MAX_BUFFER_SIZE / 5 chars are appended per call
            synchronized (bufferLock) {
                for (int i = 0; i < len; i++) {
                    appendChar(chars[i]);
                }
            }
        }
    }

    /**
     * Writes nothing when no debug writer is open, so callers need not check for one.
     */
    public void writeWifiByte(byte b) {
        synchronized (wifiLock) {
            if (wifiSocket != null) {
                wifiSocket.write(b);
            }
        }
    }

    /**
     * Each char is narrowed to its low 8 bits. The outer wifiLock keeps the whole run together in
     * the debug output, and writeWifiByte takes the same re-entrant lock for each byte.
     */
    public void sendChars(char[] chars, int len) {
        synchronized (wifiLock) {
            for (int i = 0; i < len; i++) {
                writeWifiByte((byte)chars[i]);
            }
        }
    }

    /**
     * Writes endMarker, then sendBytes from index i up to len-1, then endMarker[0], to the debug
     * writer, and returns the same framed bytes. The array holds (len - i) + 2 + 1 bytes. For
     * example, i=1 and len=4 give 3 payload bytes and a 6-byte result: '\n','>',b1,b2,b3,'\n'.
     * Callers must pass i <= len, because the size comes from len - i.
     */
    public byte[] sendWithEndMarker(byte[] sendBytes, int i, int len) {
        byte[] bytesToWrite;
        synchronized (wifiLock) {
            bytesToWrite = new byte[len - i + endMarker.length + 1];
            int j = 0;
            for (int k = 0; k < endMarker.length; k++) {
                writeWifiByte((byte) endMarker[k]);
                bytesToWrite[j++] = (byte) endMarker[k];
            }
            for (; i < len; i++) {
                writeWifiByte(sendBytes[i]);
                bytesToWrite[j++] = sendBytes[i];
            }
            writeWifiByte((byte) endMarker[0]);
            bytesToWrite[j++] = (byte) endMarker[0];
        }
        return bytesToWrite;
    }

    /**
     * Same framing as sendWithEndMarker, but with startMarker ('\n','<') before the first len
     * bytes and a closing '\n'. Nothing is returned; the output goes only to the debug writer.
     */
    public void sendWithStartMarker(byte[] sendBytes, int len) {
        synchronized (wifiLock) {
            for (int k = 0; k < startMarker.length; k++) {
                writeWifiByte((byte) startMarker[k]);
            }
            for (int i=0; i <len; i++) {
                writeWifiByte(sendBytes[i]);
            }
            writeWifiByte((byte) startMarker[0]);
        }
    }

    /**
     * Writes longStartMarker ('\n','<','<') and then the first len bytes. Unlike the other two
     * framings, it adds no closing '\n'.
     */
    public void sendWithLongStartMarker(byte[] sendBytes, int len) {
        synchronized (wifiLock) {
            for (int k = 0; k < longStartMarker.length; k++) {
                writeWifiByte((byte) longStartMarker[k]);
            }
            for (int i=0; i <len; i++) {
                writeWifiByte(sendBytes[i]);
            }
        }
    }

    /**
     * Receive buffer capacity. One fifth of it, 6180, is both the per-call append cap and the
     * number of chars trimBuffer discards.
     */
    private static final int MAX_BUFFER_SIZE = 30900;
    /**
     * Holds received text with line endings normalised. The valid chars are at indexes 0 to
     * bufferLength-1, guarded by bufferLock.
     */
    final char[] receiveBuffer = new char[MAX_BUFFER_SIZE];

    /**
     * The '\n' literal is a single newline char, and that one char is what the send methods write
     * as the first marker byte.
     */
    public final char[] endMarker = {'\n', '>'};  // needs to be \n not '\', 'n'
    public final char[] startMarker = {'\n', '<'};  // needs to be \n not '\', 'n'
    public final char[] longStartMarker = {'\n', '<', '<'};
    public final char[] reconnectingText = "Reconnecting to: ".toCharArray();
    public final char[] connectingText = "Connecting to: ".toCharArray();
    public final char[] errorStart = "\n!!! ".toCharArray();
    public final char[] errorEnd = " !!!\n".toCharArray();

    /**
     * Public so that other code can hold it while reading receiveBuffer and bufferLength,
     * consistent with the appenders.
     */
    public final Object bufferLock = new Object();
    /**
     * Count of valid chars in receiveBuffer. It stays below MAX_BUFFER_SIZE because appendChar
     * trims once the length reaches MAX_BUFFER_SIZE - 1.
     */
    int bufferLength = 0;
    /**
     * Remembers a '\r' that was just stored as '\n', so the '\n' of a CRLF pair is skipped.
     */
    private boolean lastCharWasCr = false; // eat following \n

    /*
      Appends a single char to the receive buffer, \r and \r\n are stored as \n
     */
    public void appendChar(char c) {
        synchronized (bufferLock) {
            // Trimming at length 30899 keeps the store inside the array; after a trim, the char
            // goes to index 24719.
            if (bufferLength >= MAX_BUFFER_SIZE - 1) {
                trimBuffer();
            }
            // Example: "a\r\nb" is stored as "a\nb". "a\r\rb" is stored as "a\n\nb", because the
            // second '\r' is not '\n' and is converted in turn.
            if (lastCharWasCr && c == (char) '\n') {
                lastCharWasCr = false;
                return;
            }
            if (c == '\r') {
                lastCharWasCr = true;
                c = (char) '\n';
            } else {
                lastCharWasCr = false;
            }
            receiveBuffer[bufferLength++] = c;
         }
    }

    /**
     * Drops the oldest 6180 chars by shifting the rest to the front. With 30899 chars, chars
     * 6180..30898 move to 0..24718 and bufferLength becomes 24719. The length check is repeated
     * under the lock, so a call on a shorter buffer does nothing.
     */
    private void trimBuffer() {
        // remove first MAX_BUFFER_SIZE/5 chars from save buffer
        synchronized (bufferLock) {
            if (bufferLength >= MAX_BUFFER_SIZE - 1) {
                System.arraycopy(receiveBuffer, MAX_BUFFER_SIZE / 5, receiveBuffer, 0, bufferLength - (MAX_BUFFER_SIZE / 5));
                bufferLength = bufferLength - (MAX_BUFFER_SIZE / 5);
            }
        }
    }


    /**
     * Synchronized on this instance, like showToast, so cancelling and replacing a toast cannot
     * interleave.
     */
    public synchronized void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * The previous toast is cancelled first, so only one is visible. TOP and CENTER set an
     * explicit gravity with zero offsets; any other position keeps the toast's own gravity.
     */
    public synchronized void showToast(Toast toast, ToastPosition position) {
        cancelToast();
        this.toast = toast;
        if (ToastPosition.TOP == position) {
            // set the gravity of the toast
            this.toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    0, 0);
        } else if (ToastPosition.CENTER == position) {
            this.toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL,
                    0, 0);
        }
        if (this.toast != null) {
            this.toast.show();
        }
    }

    /**
     * Empties the buffer by resetting its length, without clearing the array. It also clears the
     * CR state, so a leading '\n' in the next data is not swallowed.
     */
    private void resetBuffer() {
        // do not clean error buffer
        synchronized (bufferLock) {
            bufferLength = 0;
            lastCharWasCr = false;
        }
    }

    /**
     * Both lists are cleared under the menuItems lock, so code that locks menuItems never sees one
     * list cleared and the other not.
     */
    private void clearMenuCache() {
        synchronized (menuItems) {
            menuItems.clear();
            menuDetails.clear();
        }
    }

    /**
     * Returns this instance to its unconnected defaults. It also resets shared static state, which
     * affects every instance: connectionId becomes -1, the debug writer is shut, open image
     * writers are released, both image maps are emptied and the listener is cleared. The database
     * stays open.
     */
    public synchronized void reset() {
        autoReconnect = true;
        menuLoaded = false;
        connectionId = -1l;
        connectionName = "";
        connectionInfo = "";
        connectionAddress = "";
        connectionDisplayName = "";
        retryCount = 0;
        menuName = "";
        menuHeader = "";
        menuPrompt = "";
        menuAlias = "";
        menuId = 0;
        bluetoothName = "";
        lastMessageTime = 0;
        pollInterval = 0;
        mainMenuTitle = "Main Menu";
        statusText = "Not connected";
        resetDisplayMode();
        path.clear();
        clearMenuCache();
        resetBuffer();
        stopWifi();
        closeImageFiles(); // close open files
        imageFileMap.clear();
        imageFileNameMap.clear();
        setListener(null);
        reconnectDelay = 0;
        connectionState = ConnectionState.STATE_CONNECTION_NONE;
    }


    // Storage
    private final Object databaseLock = new Object();
    /**
     * getDatabase opens it lazily and closeDatabase closes it. While it is null, every menu and
     * image record method silently does nothing.
     */
    private ConnectionManager database = null;

    /**
     * Closing and nulling happen under databaseLock, so a record method holding that lock never
     * sees a closed but non-null database.
     */
    public void closeDatabase() {
        synchronized (databaseLock) {
            if (database != null) {
                database.closeDatabase();
                database = null;
            }
        }
    }

    /**
     * Creates and opens the ConnectionManager on first use with the stored context. The same
     * object is returned until closeDatabase.
     */
    public ConnectionManager getDatabase() {
        synchronized (databaseLock) {
            if (database == null) {
                database = new ConnectionManager(context);
                database.openDatabase(false);
            }
            return database;
        }
    }
    // Menus
    // stores menu version info
    private String deleteMenuSql = "DELETE FROM menusTable WHERE connection_id=? AND menu_cmd=?";
    /**
     * Removes every menu row of one connection; updateMenu runs it through clearConnectionMenus
     * when the root menu version changes.
     */
    private String deleteConnectionMenusSql = "DELETE FROM menusTable WHERE connection_id=?";
    private String insertMenuSql = "INSERT INTO menusTable (connection_id,menu_cmd,menu_version,menu_msg) Values (?,?,?,?)";

    // Images
    private String deleteImageSql = "DELETE FROM imagesTable WHERE connection_id=? AND menu_cmd=?";
    private String selectImageVersionSql = "SELECT connection_id,menu_cmd,menu_version FROM imagesTable WHERE connection_id=? and menu_cmd=?";
    private String insertImageSql = "INSERT INTO imagesTable (connection_id,menu_cmd,menu_version) Values (?,?,?)";

    /**
     * Does nothing without a connection id. For the root command ".", a stored version different
     * from the new one first wipes all menus of the connection. Then a blank version deletes the
     * record, and any other version inserts it when absent or updates it otherwise. Example: "."
     * at version "V2" over a stored "V1" clears all rows and then inserts "." with "V2", since
     * getMenu now finds nothing.
     */
    public void updateMenu(String trimmedCmd, String version, String msg) {
        if (connectionId >= 0) {
            synchronized (databaseLock) {
                if (trimmedCmd.equals(".")) {
                    // check for reset
                    ConnectionRow row = getMenu(trimmedCmd);
                    if (row != null) {
                        if (!version.equals(row.getVersion())) {
                            // root menu version has changed
                            // therefore assume all other menus will be wiped
                            clearConnectionMenus();
                        }
                    }
                }
                if (database != null) {
                    if (version.trim().length() == 0) {
                        // to be deleted
                        deleteMenu(trimmedCmd);
                    } else {
                        ConnectionRow row = new ConnectionRow(connectionId, trimmedCmd, version, msg);
                        ConnectionRow exitingRow = getMenu(trimmedCmd);
                        if (exitingRow == null) {
                            insertMenu(row);
                        } else {
                            updateMenuRecord(row);
                        }
                    }
                }
            }
        }
    }

    private void deleteMenu(String menuCmd) {
        synchronized (databaseLock) {
            if ((connectionId >= 0) && (database != null)) {
                // connection_id, menu_cmd
                String[] selectionArgs = {"" + connectionId, menuCmd};
                database.execSqlWithArgs(deleteMenuSql, selectionArgs);
            }
        }
    }


    // Do NOT call from the UI thread, deletes files
    public void deleteCurrentConnectionImages() {
        // Does nothing while no connection id is set.
        if (connectionId >= 0) {
            deleteConnectionImages2(connectionId);
        }
    }


    public void clearConnectionMenus() {
        synchronized (databaseLock) {
            if ((connectionId >= 0) && (database != null)) {
                clearMenus(database, connectionId);
            }
        }
    }

    /**
     * Takes its own database and id, so it can clear menus of a connection other than the current
     * one. A negative id or a null database leaves everything unchanged.
     */
    public void clearMenus(ConnectionManager database, long connectionIdin) {
        synchronized (databaseLock) {
            if ((connectionIdin >= 0) && (database != null)) {
                // connection_id
                String[] selectionArgs = {"" + connectionIdin};
                database.execSqlWithArgs(deleteConnectionMenusSql, selectionArgs);
            }
        }
    }

    /**
     * Relies on updateMenu having found no existing row for this command.
     */
    private void insertMenu(ConnectionRow row) {
        // trimmedCmd, msg
        if (connectionId >= 0) {
            synchronized (databaseLock) {
                if (database != null) {
                    database.execSqlWithArgs(insertMenuSql, row.toArray());
                }
            }
        }
    }


    /**
     * Deletes the image record if version is blank, else inserts or updates it
     */
    public void storeImageVersion(String trimmedCmd, String version) {
        // A blank or whitespace version deletes the row. Otherwise, whether a version is already
        // stored decides between insert and update, so this path writes at most one row per
        // command.
        synchronized (databaseLock) {
            if ((connectionId >= 0) && (database != null)) {
                if (version.trim().length() == 0) {
                    deleteImageRecord(trimmedCmd);
                } else if (getImageVersion(trimmedCmd) == null) {
                    insertImageRecord(trimmedCmd, version);
                } else {
                    updateImageRecord(trimmedCmd, version);
                }
            }
        }
    }


    private void deleteImageRecord(String imageCmd) {
        synchronized (databaseLock) {
            if ((connectionId >= 0) && (database != null)) {
                // connection_id, menu_cmd
                String[] selectionArgs = {"" + connectionId, imageCmd};
                database.execSqlWithArgs(deleteImageSql, selectionArgs);
            }
        }
    }


    /**
     * Gets the version for the latest image data received
     */
    public String getImageVersion(String msg) {
        // Returns null when there is no connection id, no open database or no cursor. The cursor
        // is closed in finally even if reading the column throws.
        String version = null;
        if (connectionId >= 0) {
            synchronized (databaseLock) {
                if (database != null) {
                    String[] selectionArgs = {"" + connectionId, msg};
                    Cursor cursor = null;
                    try {
                        cursor = database.rawQueryCursor(selectImageVersionSql, selectionArgs);
                        if (cursor != null) {
                            // there should only ever be one
                            int versionColIndex = cursor.getColumnIndex("menu_version");
                            version = cursor.getString(versionColIndex);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
        return version;
    }

    /**
     * Called only from storeImageVersion, after it found no stored version.
     */
    private void insertImageRecord(String imageCmd, String version) {
        if (connectionId >= 0) {
            synchronized (databaseLock) {
                if (database != null) {
                    String[] selectionArgs = {"" + connectionId, imageCmd, version};
                    database.execSqlWithArgs(insertImageSql, selectionArgs);
                }
            }
        }
    }

    // must update data and image type on the only unique key columns
    public void updateImageRecord(String imageCmd, String version) {
        // trimmedCmd, msg
        if (connectionId >= 0) {
            synchronized (databaseLock) {
                if (database != null) {
                    // The arguments follow the placeholders: the new version for SET, then the
                    // connection id and the command for WHERE.
                    String[] selectionArgs = {version, "" + connectionId, imageCmd};
                    String where = "UPDATE imagesTable SET menu_version=?" + " WHERE connection_id=? and menu_cmd=?";
                    database.execSqlWithArgs(where, selectionArgs);
                }
            }
        }
    }

    /**
     * Updates the version and message of this connection's row for the command. The row's getRowId
     * value is bound to connection_id.
     */
    private void updateMenuRecord(ConnectionRow connectionRow) {
        // trimmedCmd, msg
        if (connectionId >= 0) {
            synchronized (databaseLock) {
                if (database != null) {
                    String[] selectionArgs = {connectionRow.getVersion(), connectionRow.getMessage(),
                            "" + connectionRow.getRowId(), connectionRow.getCommand()};
                    String where = "UPDATE menusTable SET menu_version=?, menu_msg=? " + " WHERE "
                            + "connection_id=?" + " and "
                            + "menu_cmd=?";
                    database.execSqlWithArgs(where, selectionArgs);
                }
            }
        }
    }

    private String selectMenuSql = "SELECT connection_id,menu_cmd,menu_version,menu_msg FROM menusTable WHERE connection_id=? and menu_cmd=?";

    /**
     * Returns null when there is no connection id, no open database or no cursor. Otherwise it
     * builds a ConnectionRow from the cursor's current row, reading columns by name.
     */
    public ConnectionRow getMenu(String msg) {
        ConnectionRow conRow = null;
        if (connectionId >= 0) {
            synchronized (databaseLock) {
                if (database != null) {
                    String[] selectionArgs = {"" + connectionId, msg};
                    Cursor cursor = null;
                    try {
                        cursor = database.rawQueryCursor(selectMenuSql, selectionArgs);
                        if (cursor != null) {
                            // there should only ever be one
                            int connIDColIndex = cursor.getColumnIndex("connection_id");
                            int cmdColIndex = cursor.getColumnIndex("menu_cmd");
                            int versionColIndex = cursor.getColumnIndex("menu_version");
                            int msgColIndex = cursor.getColumnIndex("menu_msg");
                            conRow = new ConnectionRow(cursor.getInt(connIDColIndex), cursor.getString(cmdColIndex),
                                    cursor.getString(versionColIndex), cursor.getString(msgColIndex));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
        return conRow;
    }

    // end of database/persistent storage

    private long reconnectDelay = 0;

    /**
     * Sets the delay to 3000; reset sets it back to 0.
     */
    public synchronized void resetReconnectDelay() {
        reconnectDelay = 3000;
    }

    public synchronized long getReconnectDelay() {
        return reconnectDelay;
    }

    public synchronized boolean isAutoReconnect() {
        return autoReconnect;
    }

    public synchronized void disableAutoReconnect() {
        this.autoReconnect = false;
    }

    public synchronized void enableAutoReconnect() {
        this.autoReconnect = true;
    }

    /**
     * The menu list from the connected device
     */
    private Command displayMode = Command.EMPTY; // displayMode defaults to 'EMPTY'

    public synchronized Command getDisplayMode() {
        return displayMode;
    }


    /**
     * Sets the DisplayMode only while the current mode is empty.
     * After this it is ignored until resetDisplayMode() is called.
     *
     * @param commandIn
     */

    public synchronized void setDisplayMode(Command commandIn) {
        // A null mode, which a null commandIn can leave behind, is treated as EMPTY, so the
        // isEmpty call below cannot fail.
        if (displayMode == null) {
            displayMode = Command.EMPTY;
        }


        // Only the first command after an empty mode sticks. After reset, setDisplayMode(A)
        // followed by setDisplayMode(B) leaves A.
        if (displayMode.isEmpty()) {
            displayMode = commandIn;
        }
    }

    public synchronized void resetDisplayMode() {
        displayMode = Command.EMPTY;
    }

    /**
     * The TOP level menu path from the connected device
     */
    private final CommandStack path = new CommandStack(".");

    public synchronized void clearPath() {
        path.clear();
    }

    /**
     * @return the TOP level path
     */
    public synchronized String getPath() {
        return path.popCommand(); // String 'trimmedCmd'
    }

    public synchronized void pushPath(String commandIn) {
        path.pushCommand(commandIn);
    }

    /**
     * isConnectionValid also uses it: a connection name equal to this title counts as no
     * connection chosen.
     */
    private String mainMenuTitle = "Main Menu";

    public synchronized String getMainMenuTitle() {
        return mainMenuTitle;
    }

    public synchronized void setMainMenuTitle(String title) {
        mainMenuTitle = title;
    }

    private String statusText = "Not connected";

    public synchronized String getStatusText() {
        return statusText;
    }

    public synchronized void setStatusText(String f) {
        statusText = f;
    }


    private String bluetoothName = "";

    public synchronized void setBluetoothName(String subTitleText) {
        // null is stored as "", so later string calls on it cannot fail.
        bluetoothName = (subTitleText == null) ? "" : subTitleText;
    }

    private long lastMessageTime = 0;

    public synchronized void setLastMessageTime(long currentTime) {
        lastMessageTime = currentTime;
    }

    private boolean menuLoaded = false;

    public synchronized boolean isMenuLoaded() {
        return menuLoaded;
    }

    public synchronized void setMenuLoaded(boolean b) {
        menuLoaded = b;
    }

    /**
     * Invalid when the name is the error text or equals the main menu title. Otherwise it is valid
     * only if both the address and the name are non-blank. For example, name "Pump" with address
     * "" gives false.
     */
    public synchronized boolean isConnectionValid() {
        if ("!Error Accessing Connections!".equals(getConnectionName())) {
            return false;
        }
        if (getMainMenuTitle().equals(getConnectionName())) {
            // no connection chosen
            return false;
        }
        if (getConnectionAddress() != null) {
            if (getConnectionAddress().trim().length() != 0) {
                if (getConnectionName() != null) {
                    if (getConnectionName().trim().length() != 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private String connectionName = "";

    public synchronized String getConnectionName() {
        return connectionName;
    }

    public synchronized void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    /**
     * Although it synchronizes on this instance, it writes the static id shared by all instances
     * and used by the image path helpers.
     */
    public synchronized void setConnectionId(long connectionId) {
        ConnectionData.connectionId = connectionId;
    }

    private String connectionInfo = "";

    public synchronized String getConnectionInfo() {
        return connectionInfo;
    }

    public synchronized void setConnectionInfo(String connectionInfo) {
        this.connectionInfo = (connectionInfo == null) ? "" : connectionInfo;
    }

    private String connectionAddress = "";

    /**
     * @return the address
     */
    public synchronized String getConnectionAddress() {
        return connectionAddress;
    }

    public synchronized void setConnectionAddress(String connectionAddress) {
        this.connectionAddress = connectionAddress;
    }

    private String connectionDisplayName = "";

    public synchronized String getConnectionDisplayName() {
        return connectionDisplayName;
    }

    /**
     * A non-empty display name also marks the menu as loaded; an empty or null one marks it not
     * loaded.
     */
    public synchronized void setConnectionDisplayName(String connectionDisplayName) {
        this.connectionDisplayName = (connectionDisplayName == null) ? "" : connectionDisplayName;
        if (getConnectionDisplayName().length() != 0) {
            // new name stored, so assume ok
            setMenuLoaded(true);
        } else {
            setMenuLoaded(false);
        }
    }

    private int retryCount = 0;

    public synchronized void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    private String menuName = "";

    public synchronized String getMenuName() {
        return menuName;
    }

    public synchronized void setMenuName(String title) {
        this.menuName = title;
    }

    private String menuHeader = "";

    public synchronized String getMenuHeader() {
        return menuHeader;
    }

    public synchronized void setMenuHeader(String menuHeader) {
        this.menuHeader = (menuHeader == null) ? "" : menuHeader;
    }

    private String menuPrompt = "";

    public synchronized String getMenuPrompt() {
        return menuPrompt;
    }

    public synchronized void setMenuPrompt(String menuPrompt) {
        this.menuPrompt = (menuPrompt == null) ? "" : menuPrompt;
    }

    private String menuAlias = "";

    public synchronized String getMenuAlias() {
        return menuAlias;
    }

    public synchronized void setMenuAlias(String menuAlias) {
        this.menuAlias = menuAlias;
    }

    private int menuId = 0;

    public synchronized int getMenuId() {
        return menuId;
    }

    public synchronized void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    private int pollInterval = 0;

    public synchronized int getPollInterval() {
        return pollInterval;
    }

    public synchronized void setPollInterval(int pollInterval) {
        // Stores the magnitude, so -500 becomes 500. Integer.MIN_VALUE negates to itself and stays
        // negative.
        this.pollInterval = (pollInterval < 0) ? -pollInterval : pollInterval;
    }


    /*
    * The latest menu item list and its details
    */
    public ArrayList<HashMap<Integer, Number[]>> menuItems = new ArrayList<HashMap<Integer, Number[]>>(16); // displayed menu

    /**
     * Kept parallel to menuItems, and cleared with it under the menuItems lock.
     */
    public ArrayList<IntervalSettings> menuDetails = new ArrayList<IntervalSettings>(16);

    /**
     * Puts "\n!!! Reconnecting to: <name> !!!\n" into the receive buffer and then the same text
     * into the debug writer. Each appendChars call is capped at 6180 chars, but the debug copy is
     * not.
     */
    public void sendReconnectingMessage() {
        appendChars(errorStart, errorStart.length);
        appendChars(reconnectingText, reconnectingText.length);
        char[] cons = getConnectionName().toCharArray();
        appendChars(cons, cons.length);
        appendChars(errorEnd, errorEnd.length);
        sendChars(errorStart, errorStart.length);
        sendChars(reconnectingText, reconnectingText.length);
        sendChars(cons, cons.length);
        sendChars(errorEnd, errorEnd.length);
    }

    /**
     * Same as sendReconnectingMessage, using "Connecting to: ". startWifi calls it right after
     * opening a new debug writer, so the log starts with the connection name.
     */
    public void sendConnectingMessage() {
        appendChars(errorStart, errorStart.length);
        appendChars(connectingText, connectingText.length);
        char[] cons = getConnectionName().toCharArray();
        appendChars(cons, cons.length);
        appendChars(errorEnd, errorEnd.length);
        sendChars(errorStart, errorStart.length);
        sendChars(connectingText, connectingText.length);
        sendChars(cons, cons.length);
        sendChars(errorEnd, errorEnd.length);
    }


    /**
     * Order: the debug writer is flushed and shut, the image writers are released, then the
     * database is closed.
     */
    public void releaseResources() {
        // call when activity is destroyed
        stopWifi(); // flush file
        closeImageFiles(); // close image cached data file
        closeDatabase(); // close database
    }

    /**
     * Flushes buffered debug output but keeps the writer open, unlike stopWifi.
     */
    public void pauseWifi() {
        synchronized (wifiLock) {
            if (wifiSocket != null) {
                wifiSocket.flush();
            }
        }
    }

    /**
     * Takes effect at the next startWifi; setting it false does not close an open writer.
     */
    public void setWifiActive(boolean b) {
        this.wifiActive = b;
    }

    public void setShowMessages(boolean b) {
        showMessages = b;
    }

    public boolean isShowMessages() {
        return showMessages;
    }

    public boolean isWifiActive() {
        return wifiActive;
    }


    // image data buffer handling
    private static volatile Map imageFileMap = new HashMap<String, PfodFileWriter>();

    /**
     * Returns null for a null or blank command. Otherwise the name is computed once from the
     * current connectionId and cached, so repeat calls return the same String object, and callers
     * lock on that object. The cache is keyed by command only, so an entry made under one id is
     * returned unchanged after the id changes, until reset or deleteConnectionImages2 clears the
     * map.
     */
    public static String getImageFileName(String imageCmd) {
        if (imageCmd == null || imageCmd.trim().length() == 0) return null;
        String imageFileName;
        synchronized (imageFileNameMap) {
            imageFileName = (String)imageFileNameMap.get(imageCmd);
            if (imageFileName == null) {
                imageFileName = PfodFileWriter.imagePath(connectionId, imageCmd);
                imageFileNameMap.put(imageCmd, imageFileName);
            }
        }
        return imageFileName;
    }

    /**
     * Releases every open writer and empties imageFileMap under the imageFileNameMap lock; the
     * file name cache is kept.
     */
    public void closeImageFiles() {
        synchronized (imageFileNameMap) {
            for (Iterator it = imageFileMap.keySet().iterator(); it.hasNext(); ) {
                String key = (String)it.next();
                PfodFileWriter pfodFileWriter = (PfodFileWriter)imageFileMap.get(key);
                pfodFileWriter.release();
            }
            imageFileMap.clear();
        }
    }

    /**
     * Deletion waits for open downloads. While any writer is open it returns with
     * imagesBeingDeleted still true, and closeNewImageFile calls it again after each close. Once
     * no writer is open, it deletes the cache and index files of every cached command and any
     * other files left in the connection directory. It then clears the name cache and removes the
     * image rows for connectionIdIn if the database is open.
     */
    public void deleteConnectionImages2(long connectionIdIn) {
        // Set before taking the lock, so requestImage starts refusing at once.
        imagesBeingDeleted = true; // ensure requestImage returns false to stop async (large images) thread from restarting
        if (ConnectionData.debug) {
            Log.d("pfodAppConnectionData", "deleteConnectionImages(" + connectionIdIn + ") ");
        }

        synchronized (ConnectionData.imageFileNameMap) {
            if(!imageFileMap.isEmpty()) {
                if (ConnectionData.debug) {
                    Log.d("pfodAppConnectionData", "deleteConnectionImages delayed imageFileMap not empty");
                }
                // retried from closeNewImageFile once the open files are closed
                return;
            }
            File imageDirFile = PfodFileWriter.connectionDir(connectionIdIn);
            if (ConnectionData.debug) {
                Log.d("pfodAppConnectionData", "imageDirFile:" + imageDirFile);
            }

            // With no cached names nothing is deleted: no stray files and no database rows.
            if (ConnectionData.imageFileNameMap.isEmpty()) {
                imagesBeingDeleted = false; // no delayed file close processing outstanding
                if (ConnectionData.debug) {
                    Log.d("pfodAppConnectionData", "deleteConnectionImages imageFileNameMap.isEmpty()");
                }
                return;
            }

            for (Iterator itr = ConnectionData.imageFileNameMap.entrySet().iterator(); itr.hasNext(); ) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) itr.next();
                String imageCmd = (String) entry.getKey();
                // have list of all image commands used for this connection
                String cacheFileName = ConnectionData.getImageFileName(imageCmd);
                // cacheFileName is globally cached by connection, imageCmd
                // so can always call this again and it returns the same filename
                synchronized (cacheFileName) {
                    // synchronize on file name used to create PfodFileWriter so
                    // can not delete while being created or written to.
                    File f = PfodFileWriter.cacheFile(cacheFileName);
                    if (ConnectionData.debug) {
                        Log.d("pfodAppConnectionData", "deleteConnectionImages delete " + f);
                    }
                    f.delete();
                    f = PfodFileWriter.indexFile(cacheFileName);
                    if (ConnectionData.debug) {
                        Log.d("pfodAppConnectionData", "deleteConnectionImages delete " + f);
                    }
                    f.delete();
                }
            }
            // now clean up odd files
            String[] fileNames = imageDirFile.list();
            // list() returns null when the directory does not exist or cannot be read; then there
            // is nothing more to remove.
            if (fileNames != null) {
                for (int i=0; i< fileNames.length; i++) {
                    if (ConnectionData.debug) {
                        Log.d("pfodAppConnectionData", "deleteConnectionImages did not delete:" + fileNames[i]);
                    }
                    File f = new File(imageDirFile, fileNames[i]);
                    f.delete();
                }
            }
            // Once the cache is cleared, later getImageFileName calls rebuild names from the
            // current connection id.
            ConnectionData.imageFileNameMap.clear();
            if (ConnectionData.debug) {
                Log.d("pfodAppConnectionData", "deleteConnectionImages have cleared imageFileNameMap");
            }
            // now do database
            synchronized (databaseLock) {
                // The files are already deleted at this point; only the database step is skipped.
                if (connectionIdIn < 0) {
                    imagesBeingDeleted = false;
                    return;
                }
                if (database == null) {
                    imagesBeingDeleted = false;
                    return;
                }
                // delete from database imageTable
                // connection_id
                String[] selectionArgs = {"" + connectionIdIn};
                database.execSqlWithArgs(deleteConnectionImagesSql, selectionArgs);
            }
        }
        // Reached only after a full pass. The early returns above either clear the flag themselves
        // or leave it set for a retry.
        imagesBeingDeleted = false;
    }

    private String deleteConnectionImagesSql = "DELETE FROM imagesTable WHERE connection_id=?";

    /**
     * Reads imageFileMap under the same lock that its writers use.
     */
    public boolean hasOpenImageFiles() {
        synchronized (imageFileNameMap) {
            return (!imageFileMap.isEmpty());
        }
    }


    // returns true if image loaded
    public boolean requestImage(String imageCmd, boolean onDemand) {
        // Returns false while a deletion is pending. If a writer exists for the command, it
        // returns false when that writer is complete, true when it is incomplete and onDemand is
        // false, and false when it is incomplete and onDemand is true. With no writer, it starts
        // one and returns true. So true means a download is under way or has just started.
        boolean retVal;
        if (imagesBeingDeleted)  {
            return false; // do not allow any new stores to succeed until deleteConnectionImages complete
        }
        // synchronize on imageFileNameMap while accessing imageFileMap
        synchronized (ConnectionData.imageFileNameMap) {

            PfodFileWriter pfodFileWriter = (PfodFileWriter) imageFileMap.get(imageCmd);
            if (pfodFileWriter != null) {
                // image is being loaded, has been loaded or has failed to load
                if (pfodFileWriter.isComplete()) {
                    retVal = false;
                } else {
                    if (!onDemand) {
                        retVal = true;
                    } else {
                        retVal = false;
                    }
                }
            } else {
                // start new image file
                // create an ImageTypeData for this command
                ImageTypeData newImage = new ImageTypeData(0, null, null, new Command(imageCmd, CmdType.LOAD_IMAGE_INITIAL), null);
                // The writer is started while imageFileNameMap is held, so two callers asking for
                // the same command cannot both create one.
                startNewImageFile(newImage, onDemand);
                retVal = true;

            }
        }
        return retVal;
    }

    /**
     * Data for a command with no open writer is dropped, for example after closeNewImageFile has
     * removed that writer.
     */
    public void appendImageData(ImageTypeData imageDataMsg2) {
        // synchronize on imageFileNameMap while accessing imageFileMap
        synchronized (ConnectionData.imageFileNameMap) {
            // find existing temp file and update
            PfodFileWriter pfodFileWriter = (PfodFileWriter) imageFileMap.get(imageDataMsg2.getTrimmedCmd());
            if (pfodFileWriter != null) { // ignore if not found
                // append data bytes to file
                pfodFileWriter.appendData(imageDataMsg2);
            }
        }
    }


    /**
     * Takes the file name lock inside the caller's imageFileNameMap lock, the same order that
     * closeNewImageFile and deleteConnectionImages2 use. The writer is built with the current
     * static connectionId.
     */
    private void startNewImageFile(ImageTypeData imageDataMsg2, boolean onDemand) {
        if (ConnectionData.debug) {
            Log.d("pfodAppConnectionData", "startNewImageFile imageDataMsg:" + imageDataMsg2);
        }
        String fileNameTreeAndImageId = ConnectionData.getImageFileName(imageDataMsg2.getTrimmedCmd());
        // fileName is globally cached
        // so can always call this again and it returns the same filename

        synchronized (fileNameTreeAndImageId) {
            // synchronize on file name used to create PfodFileWriter so
            // can not delete while being created or written to.
            PfodFileWriter pfodFileWriter = new PfodFileWriter(connectionId, imageDataMsg2, onDemand);
            if (ConnectionData.debug) {
                Log.d("pfodAppConnectionData", "startNewImageFile put(" + imageDataMsg2.getTrimmedCmd() + "," + pfodFileWriter);
            }
            imageFileMap.put(imageDataMsg2.getTrimmedCmd(), pfodFileWriter);
        }
    }

    /**
     * RAW_DATA messages append their bytes up to getDataLength; every other type goes to
     * appendUpdate. Holding the file name lock keeps deletion and closing of that same file out
     * while data is added.
     */
    public void addToImageFile(ImageTypeData imageDataMsg2) {
        if (debug) {
            Log.d("pfodAppConnectionData", "addToImageFile imageDataMsg:" + imageDataMsg2);
        }
        String fileNameTreeAndImageId = ConnectionData.getImageFileName(imageDataMsg2.getTrimmedCmd());
        // fileName is globally cached
        // so can always call this again and it returns the same filename
        // synchronize on fileNameTree to guarantee no others threads are using this file
        synchronized (fileNameTreeAndImageId) {
            // find existing temp file and update
            PfodFileWriter pfodFileWriter = (PfodFileWriter) imageFileMap.get(imageDataMsg2.getTrimmedCmd());
            if (pfodFileWriter != null) { // if not found something has gone wrong, so ignore
                if (imageDataMsg2.getType() == ImageDataType.RAW_DATA) {
                    pfodFileWriter.appendRaw(imageDataMsg2.getImageBytes(), imageDataMsg2.getDataLength());
                } else {
                    pfodFileWriter.appendUpdate(imageDataMsg2);
                }
            }
        }
    }


    /*  call when download complete */
    public void closeNewImageFile(String commandStr) {
        // The command must be non-blank, since its cached file name is used as a lock. The writer
        // is removed from the map before it is closed, so requestImage no longer finds it. Its
        // version is then stored, unless the writer reports it is saved or its data type is
        // UPDATE_DATA.
        if (ConnectionData.debug) {
            Log.d("pfodAppConnectionData", "closeNewImageFile imageDataMsg cmd:" + commandStr);
        }
        String fileNameTreeAndImageId = ConnectionData.getImageFileName(commandStr);
        // fileName is globally cached
        // so can always call this again and it returns the same filename
        synchronized (ConnectionData.imageFileNameMap) {
        synchronized (fileNameTreeAndImageId) {
            PfodFileWriter pfodFileWriter = (PfodFileWriter) imageFileMap.get(commandStr);
            if (pfodFileWriter == null) {
                return;
            }
            imageFileMap.remove(commandStr);
            if (ConnectionData.debug) {
                Log.d("pfodAppConnectionData", "closeNewImageFile calling writer.flushAndCloseFile()");
            }
            // `fileWriter` will close all files opened by it
            pfodFileWriter.closeFile();
            if (!pfodFileWriter.isSaved()) {
                if (pfodFileWriter.getDataType() != ImageDataType.UPDATE_DATA) {
                    storeImageVersion(commandStr, pfodFileWriter.getVersion());
                }
            }
        }
        }
        // Runs after both locks are released, so deleteConnectionImages2 takes them afresh. It
        // returns early again if other writers are still open.
        if (imagesBeingDeleted) {
            deleteConnectionImages2(connectionId);  // will set imagesBeingDeleted = false when complete
        }
    }

    /*  call when update data complete and we have update data to update bitmap
     */
    public static void loadExistingTempFile(ImageTypeData imageDataMsg2) {
        // Static and works on the shared maps. If a writer is still open for the command, its
        // update item is added to the message; otherwise the message is left unchanged.
        String commandStr = imageDataMsg2.getTrimmedCmd();
        if (ConnectionData.debug) {
            Log.d("pfodAppConnectionData", "loadExistingTempFile imageDataMsg:" + imageDataMsg2);
        }
        String fileNameTreeAndImageId = ConnectionData.getImageFileName(commandStr);
        // fileName is globally cached
        // so can always call this again and it returns the same filename
        synchronized (fileNameTreeAndImageId) {
            PfodFileWriter pfodFileWriter = (PfodFileWriter) imageFileMap.get(commandStr);
            if (pfodFileWriter != null) {
                // found open file
                imageDataMsg2.addUpdateItem(pfodFileWriter.getUpdateItem());
            }
        }
    }

    /**
     * The path depends on the current static connectionId, not on the file name cache.
     */
    public static File getImageFile(String imageCmd) {
            return PfodFileWriter.imageFile(connectionId, imageCmd);
    }

}
