/*
 * Wraps ScreensDatabase in static helpers that each open a fresh connection, run one query or
 * update, and close it in a finally block, so no connection outlives a call. setApplication must
 * be called first, because openDatabase builds each ScreensDatabase from the stored Application.
 * Screen rows hold a name, sort name, owning device id, menu id, message text and menu type; they
 * are rebuilt as PfodMenu objects through PfodMenu.loadFromCursor, and device rows are rebuilt as
 * DeviceRecord objects. Some helpers scan every screen of a device to find which command letters
 * and board pins are taken, and others probe names with rising numeric suffixes to find a free
 * one. Failures show up as return values such as -1, 0, false or null, and some also set the
 * shared ScreensDatabase.lastError string.
 */
package au.com.ralmefen.pfodDesigner;

import android.app.Application;
import android.database.Cursor;

import au.com.ralmefen.pfodDesigner.board.BoardPin;
import au.com.ralmefen.pfodDesigner.board.DeviceRecord;
import au.com.ralmefen.pfodDesigner.board.PinRegistry;

import java.util.ArrayList;

public class ScreenDbAccess {

    /**
     * Context for every ScreensDatabase this class creates; set through setApplication before any
     * other call.
     */
    private static Application application = null;
    /**
     * Passed to the next open and then cleared, so a true value affects only one open.
     */
    private static boolean reopenPending = false;

    public ScreenDbAccess() {

    }


    public static void setApplication(Application app) {
        application = app;
    }

    /**
     * Each call returns a new, opened ScreensDatabase that the caller owns and must close. Every
     * helper below closes it in a finally block.
     */
    public static ScreensDatabase openDatabase() {
        ScreensDatabase database = new ScreensDatabase(application);
        database.open(reopenPending);
        reopenPending = false;
        return database;
    }


    /**
     * Counts device rows through countDevices, not screen rows. Returns 0 if the database cannot
     * be opened.
     */
    public static int getScreenCount() {
        ScreensDatabase database = null;
        int count = 0;

        try {
            database = openDatabase();
            if (database != null) {
                count = database.countDevices();
            }
        } finally {

            if (database != null) {
                database.close();
            }
        }
        return count;
    }

    public static int getSubScreenCount() {
        ScreensDatabase database = null;
        int count = 0;

        try {
            database = openDatabase();
            if (database != null) {
                count = database.countScreens();
            }
        } finally {

            if (database != null) {
                database.close();
            }
        }
        return count;
    }

    /**
     * Insert this screen in the database
     *
     * @return the row id ScreenId (primary key) of the newly inserted screen, or -1 if an error occurred
     */
    public static long saveScreen(PfodMenu screen) {
        // Collects every column value from the screen, including a message freshly built from its
        // current items, and then inserts them as a new row.
        long deviceId = screen.getDeviceId();
        String sortName = screen.getSortName();
        String name = screen.getName();
        String menuId = screen.getMenuId();
        String message = screen.buildMessage();
        String menuType = screen.getMenuType();
        long isDeleted = screen.getDeleteMarker();
        long rowId = insertScreen(name, isDeleted, sortName, deviceId, menuId, message, menuType);
        // The returned id is stored on the screen whatever it is, including -1, so later
        // updateScreen calls target this row.
        screen.setRowId(rowId);
        return rowId;
    }

    /**
     * insert this device into db
     */
    public static long insertDevice(String sortName) {
        ScreensDatabase database = null;
        try {
            database = ScreenDbAccess.openDatabase();
            if (database == null) {
                return -1;
            } else {
                return database.addDevice(sortName);
            }
        } finally {

            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Opens and closes its own connection, so saveScreen needs none. Returns -1 when the database
     * cannot be opened.
     */
    public static long insertScreen(String name, long isDeleted, String sortName, long deviceId, String menuId, String message, String menuType) {
        ScreensDatabase database = null;
        try {
            database = ScreenDbAccess.openDatabase();
            if (database == null) {
                return -1;
            } else {
                return database.addScreen(name, isDeleted, sortName, deviceId, menuId, message, menuType);
            }
        } finally {

            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * build a menuString for this deviceId
     */
    public static String buildMenuString(String menuType, long deviceId, String sortPrefix) {
        ScreensDatabase database = null;
        ArrayList<Long> screenIds = new ArrayList<Long>();
        Cursor cursor = null;
        String menuString = "";
        try {
            database = ScreenDbAccess.openDatabase();
            if (database != null) {
                // Gets the ids of all screens of this menu type in the device, then loads each one
                // in full to read its item limit and name.
                screenIds = database.getScreenIds(menuType, deviceId);
                // load each screen
                for (int screenIx = 0; screenIx < screenIds.size(); screenIx++) {
                    long screenId = screenIds.get(screenIx);
                    cursor = database.getScreen(screenId);
                    PfodMenu screen = new PfodMenu();
                    PfodMenu.loadFromCursor(cursor, screen, database);
                    // The cursor is closed inside the loop and the reference nulled. This keeps at
                    // most one cursor open and stops the finally block from closing it a second
                    // time.
                    cursor.close();
                    cursor = null;
                    int itemLimit = screen.getItemLimit();
                    // Only screens whose item limit is 0 are listed. Example: menuType "A",
                    // screenId 7, sortPrefix "x" and name "Led" append "|A7~xLed".
                    if (itemLimit == 0) {
                        menuString += "|" + menuType + screenId + "~" + sortPrefix + screen.getName();
                    }
                }

            } else {
                return "";
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return menuString;
    }

    public static String getScreenData(String menuType, long deviceId, String sortPrefix) {
        String ret = "";
        ScreensDatabase database = null;
        try {
            database = ScreenDbAccess.openDatabase();
            if (database != null) {
                // Formatting of the list is left to screenListAsString; the result stays "" if the
                // database cannot be opened.
                ret = database.screenListAsString(menuType, deviceId, sortPrefix);
            }
        } finally {

            if (database != null) {
                database.close();
            }
        }
        return ret;
    }

    /**
     * @param screenId
     * @return the name, or "" if screenId is less than 1
     */
    public static String getScreenName(long screenId) {
        ScreensDatabase database = null;
        Cursor cursor = null;
        try {
            database = ScreenDbAccess.openDatabase();
            // The database is opened before this check, so the finally block still closes it when
            // an id below 1 returns early.
            if (screenId < 1) {
                return "";
            }
            cursor = database.getScreen(screenId);
            // Reads the name column from the cursor returned by getScreen, so that cursor must
            // already be positioned on the screen's row.
            return cursor.getString(cursor.getColumnIndex("name"));

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }


    /**
     * Given a rowId (ScreenId) for the top-level Screen return that Screen
     *
     * @param screenId
     * @return
     */
    public static PfodMenu loadScreen(long screenId) {
        PfodMenu screen = new PfodMenu();
        ScreensDatabase database = null;
        Cursor cursor = null;

        try {
            database = ScreenDbAccess.openDatabase();
            // An id below 1 loads from the database's error cursor instead of running a query. The
            // caller still gets a PfodMenu filled from that cursor rather than null.
            if (screenId < 1) {
                cursor = database.screenErrorCursor;
            } else {
                cursor = database.getScreen(screenId);
            }
            PfodMenu.loadFromCursor(cursor, screen, database);
        } finally {
            if (cursor != null) {
                // Closes whichever cursor was used, including the error cursor taken from the
                // database.
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return screen;
    }


    /**
     * Load a Device object from the database given a DeviceId
     *
     * @param deviceId to load
     * @return Device loaded from the device row
     */

    public static DeviceRecord loadScreenInfo(long deviceId) {
        DeviceRecord device = new DeviceRecord();
        ScreensDatabase database = null;
        Cursor cursor = null;

        try {
            database = openDatabase();
            // An id below 1 uses the static deviceErrorCursor of ScreensDatabase, which the
            // finally block closes just like a queried cursor.
            if (deviceId < 1) {
                cursor = ScreensDatabase.deviceErrorCursor;
            } else {
                cursor = database.getDevice(deviceId);
            }
            DeviceRecord.loadFromCursor(cursor, device);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return device;
    }

    /**
     * find a unique name in this deviceId for newSortName
     */
    public static int findFreeNameInDevice(long deviceId, String newSortName, int startIX) {
        ScreensDatabase database = null;
        // The name is normalized before probing, so the suffixed names are compared in their
        // stored form. Example: startIX 1, with name_1 and name_2 already in this device, returns
        // 3.
        String name = PfodMenu.normalizeName(newSortName);
        int ix = startIX;
        try {
            database = openDatabase();
            if (database != null) {
                // If the database cannot be opened, no probe runs and startIX is returned
                // unchanged.
                while (database.hasScreen(name + "_" + ix, deviceId)) {
                    ix++;
                }
            }
        } finally {

            if (database != null) {
                database.close();
            }
        }
        return ix;
    }

    /**
     * Return an index n such that name_n is a unique sortName
     * This method is not deviceId specific. Returns index n for first free name arcoss all Devices
     *
     * @param sortName
     * @param startIx  to used when searching
     * @return the first free index, starting from startIx
     */
    public static int findFreeName(String sortName, int startIx) {
        ScreensDatabase database = null;
        int ix = startIx;
        try {
            database = openDatabase();
            if (database != null) {
                // Unlike findFreeNameInDevice, sortName is used as given, without normalizing, and
                // a match in any device counts as taken.
                while (database.hasScreenNamed(sortName + "_" + ix)) {
                    ix++;
                }
            }
        } finally {

            if (database != null) {
                database.close();
            }
        }
        return ix;
    }

    /**
     * delete any screens with id screenId
     *
     * @param screenId
     */
    public static long deleteScreen(long screenId) {
        ScreensDatabase database = null;
        long ret = 0;
        try {
            database = ScreenDbAccess.openDatabase();
            if (null == database) {
                return ret;
            }
            // Returns the count that deleteScreen reports. The result is 0 when the database could
            // not be opened.
            ret = (long) database.deleteScreen(screenId);
            return ret;

        } finally {

            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * update entry of this Screen in Database
     *
     * @param screen to save
     * @return number of rows updated
     */
    public static long updateScreen(PfodMenu screen) {
        ScreensDatabase database = null;
        long ret = 0;
        try {
            database = ScreenDbAccess.openDatabase();
            if (null == database) {
                return ret;
            }
            // Rebuilds the message from the screen's current items and rewrites the row at
            // getRowId. The row id must already be set, for example by saveScreen.
            ret = database.updateScreen(screen.getRowId(),
                    screen.getName(),
                    screen.getDeviceId(), screen.getSortName(), screen.getMenuId(), screen.buildMessage(), screen.getMenuType());
            return ret;
        } finally {

            if (database != null) {
                database.close();
            }
        }
    }


    /**
     * save this device's info in the Database
     *
     * @param device to save
     */
    public static long insertScreenInfo(DeviceRecord device) {
        ScreensDatabase database = null;
        long ret = 0;
        try {
            database = openDatabase();
            if (null == database) {
                return ret;
            }
            // Calls updateDevice with the device's id, so it rewrites the existing row for that id
            // rather than adding a new one. Returns 0 if the database cannot be opened.
            ret = database.updateDevice(device.getId(),
                    device.getSortName(),
                    device.getName(), device.getConnection(), device.getBaudRate());
            return ret;
        } finally {

            if (database != null) {
                database.close();
            }
        }
    }


    /**
     * find a suitable name for a device
     *
     * @param startName
     * @param startIx
     * @return the first index ix, starting from startIx, such that startName_ix is not a device name
     */
    public static int findFreeNameIndex(String startName, int startIx) {
        ScreensDatabase database = null;
        int ix = startIx;
        try {
            database = openDatabase();
            if (database != null) {
                // Probes device names, not screen names. Example: startName "Dev", startIx 1, with
                // a device "Dev_1" present, returns 2.
                while (database.hasDeviceNamed(startName + "_" + ix)) {
                    ix++;
                }
            }
        } finally {

            if (database != null) {
                database.close();
            }
        }
        return ix;
    }

    public static boolean nameExists(String sortName, long deviceId) {
        ScreensDatabase database = null;
        // Normalized the same way as in findFreeNameInDevice, so both methods compare names alike.
        // The result is false when the database cannot be opened.
        sortName = PfodMenu.normalizeName(sortName);
        try {
            database = openDatabase();
            if (database != null) {
                return database.hasScreen(sortName, deviceId);
            }
        } finally {

            if (database != null) {
                database.close();
            }
        }
        return false;
    }

    public static char[] getScreenLetters(long deviceId) {
        // fillLetterFlags resets ScreenFormatter's single shared array and returns it. The array
        // returned here is therefore the same object that later calls refill, and callers holding
        // an earlier result will see it change.
        char[] letters = ScreenFormatter.fillLetterFlags(); // letters for deviceId
        PfodMenu screen = new PfodMenu();
        Cursor cursor = null;
        ScreensDatabase database = null;
        try {
            database = ScreenDbAccess.openDatabase();
            if (deviceId < 1) {
                cursor = null;
            } else {
                cursor = database.getScreensForDevice(deviceId);
            }
            // No screens, or an id below 1, give null and a lastError message rather than a fully
            // free set of letters.
            if (cursor == null || cursor.getCount() == 0) {
                ScreensDatabase.lastError = "Could not find any screens for deviceId:" + deviceId;
                return null;
            }
            // process the screens from top to bottom

            boolean next_screen = true;
            // The loop reads the current row before moving, so it relies on the cursor starting on
            // its first row. Each pass reloads the same PfodMenu and marks its menu id's first
            // letter and each item's first letter as used.
            while (next_screen) {
                PfodMenu.loadFromCursor(cursor, screen, null);
                letters = ScreenFormatter.collectLetters(letters, screen);
                next_screen = cursor.moveToNext(); // get from top to bottom
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return letters;
    }

    public static BoardPin[] getPins(long deviceId) {
        BoardPin[] pins = PinRegistry.createPinTable(); // Pins for deviceId
        PfodMenu screen = new PfodMenu();
        Cursor cursor = null;
        ScreensDatabase database = null;
        try {
            database = openDatabase();
            if (deviceId < 1) {
                cursor = null;
            } else {
                cursor = database.getScreensForDevice(deviceId);
            }
            if (cursor == null || cursor.getCount() == 0) {
                ScreensDatabase.lastError = "Could not find any screens for deviceId:" + deviceId;
                return null;
            }
            // process the screens from top to bottom

            boolean next_screen = true;
            // Unlike getScreenLetters, the database is passed to loadFromCursor here. Each
            // screen's pins are then marked in the same table in turn.
            while (next_screen) {
                PfodMenu.loadFromCursor(cursor, screen, database);
                pins = PinRegistry.markPinsFromMenu(pins, screen);
                next_screen = cursor.moveToNext(); // get from top to bottom
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return pins;
    }

    /**
     * retrieve first insert able character from deviceId.
     *
     * @param deviceId
     * @return ' ' if no characters available on this deviceId or null if an error occurred
     */
    public static Character getFirstNonBlankLetter(long deviceId) {
        // Scans in the fill order, A to Z then a to z, and returns the first letter not blanked
        // out. Example: with A and B used it returns 'C'. It returns ' ' when all 52 are taken and
        // null when getScreenLetters returned null.
        Character ret = ' ';
        char[] letters = getScreenLetters(deviceId);
        if (letters != null) {
            for (int ix = 0; ix < letters.length; ix++) {
                if (letters[ix] != ' ') {
                    return letters[ix];
                }
            }
            return ret;
        } else {
            return null;
        }
    }

    public static BoardPin getFirstPin(long deviceId) {
        BoardPin[] pins = getPins(deviceId);
        pins = PinRegistry.markReservedPins(pins);
        if (pins != null) {
            // The scan starts at index 1, so entry 0 is never returned. The first entry that is
            // not UNAVAILABLE is returned; otherwise a none pin.
            for (int ix = 1; ix < pins.length; ix++) {
                if (pins[ix] != BoardPin.UNAVAILABLE) {
                    return pins[ix];
                }
            }
            return BoardPin.createNone();
        } else {
            return BoardPin.createNone();
        }
    }

    /**
     * Save this menuItem in the db given an existing parent
     *
     * @param menuItem
     * @param parentRowId
     * @return
     */
    public static boolean updateSubScreen(MenuItem2 menuItem, long parentRowId) {

        // A negative screen row id counts as an already deleted row, so nothing is written and
        // success is reported.
        if (menuItem.getScreenRowId() < 0) {
            return true; // deleted screenRow
        }
        ScreensDatabase database = null;
        try {
            database = openDatabase();
            String subCommand = menuItem.getText();
            if (database == null) {
                return false;
            }
            long results = database.updateSubScreen(menuItem.getScreenRowId(), menuItem.getText(), parentRowId, menuItem.getItemType());
            // Exactly one updated row counts as success. Zero rows or more than one row set
            // lastError and return false.
            if (results == 0) {
                ScreensDatabase.lastError = "Error updating subScreen '" + menuItem.getBgTaggedText() + "' no rows updated.";
                return false;
            } else if (results > 1) { // corruption there should only be 1 row
                ScreensDatabase.lastError = "Error updating subScreen '" + menuItem.getBgTaggedText() + "' more the one row updated.";
                return false;
            } else { // exactly 1 row updated
                return true;
            }
        } finally {

            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * update the pin associated with this parent
     *
     * @param menuItem
     * @param parentRowId
     * @return
     */
    public static boolean updatePin(MenuItem2 menuItem, long parentRowId) {
        ScreensDatabase database = null;
        try {
            database = openDatabase();
            BoardPin pin = menuItem.getPin();
            if (database == null) {
                return false;
            }
            // are we adding vs updating?
            if (menuItem.getRowId() < 0) { // adding a pin
                // need to add pin
                long ret = database.addPin(pin, parentRowId, menuItem.getText(), menuItem.getItemType(), menuItem.getPulseType(), menuItem.getPulseMs());
                // A negative insert id reports failure without setting lastError.
                if (ret < 0) {
                    return false;
                } else {
                    menuItem.setRowId(ret); // have pin id in row
                    return true;
                }
            } else { // updating existing pin
                long results = database.updatePin(menuItem.getRowId(), menuItem.getText(), parentRowId, pin, menuItem.getItemType(), menuItem.getPulseType(), menuItem.getPulseMs());

                // As in updateSubScreen, only a count of exactly one is success; 0 or more than
                // one set lastError.
                if (results == 0) {
                    ScreensDatabase.lastError = "Error updating Pin '" + pin.getStatusText() + "' no rows updated.";
                    return false;
                } else if (results > 1) { // corruption there should only be 1 row
                    ScreensDatabase.lastError = "Error updating Pin '" + pin.getStatusText() + "' more the one row updated.";
                    return false;
                } else { // exactly 1 row updated
                    return true;
                }
            }
        } finally {

            if (database != null) {
                database.close();
            }
        }
    }


    /**
     * delete menuItem from db
     *
     * @param menuItem
     * @return false if the database could not be opened, else true
     */
    public static boolean deleteSubScreen(MenuItem2 menuItem, long parentRowId) {
        ScreensDatabase database = null;
        try {
            database = openDatabase();
            BoardPin pin = menuItem.getPin();
            if (database == null) {
                return false;
            }
            // An item without a row id has nothing stored, so success is reported. Otherwise its
            // row id is passed to deletePin and true is returned.
            if (menuItem.getRowId() < 0) { // no DB rowId available
                return true;
            } else {
                long results = database.deletePin(menuItem.getRowId());
                return true;
            }
        } finally {

            if (database != null) {
                database.close();
            }
        }
    }
}
