/*
 * A byte-at-a-time state machine that splits an incoming stream into raw data and brace-delimited
 * commands, then hands each parsed command to a ResponseSink. parseByte is the entry point.
 * Outside parsing or outside a command, bytes go straight to messageHandler.sendByte. A '{'
 * followed by a known command byte resets the per-command fields, starts a keyed hash and routes
 * every later byte to the parser chosen by cmdState. Each parser gathers field text in lineBuffer
 * and switches on the '|', '`' and '~' separators. On '}' the parser either begins collecting
 * eight trailing hash digits (when host.isReady) or delivers its result and calls resetParser.
 * Callers set the handler, call setWaitForStart2 to start parsing, and a Timer-driven
 * CharTimerTask calls back onTimeout; numberLock, bufferLock and v2Lock guard the timer, the row
 * and item lists, and the current Menu2.
 */
package au.com.ralmefen.pfodAppBase.comms;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import au.com.ralmefen.hash.KeyedHash;
import au.com.ralmefen.pfodAppBase.ActivitySupport.AppHost;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ToastPosition;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ImageTypeData;
import au.com.ralmefen.pfodAppBase.TextFilter;
import au.com.ralmefen.pfodAppBase.menu.Menu2;
import au.com.ralmefen.pfodAppBase.menu.MenuItem2;
import au.com.ralmefen.pfodAppBase.menu.MenuRow;
import au.com.ralmefen.pfodAppBase.menu.ParsedScale;
import au.com.ralmefen.pfodAppBase.menu.RowType;

import java.util.ArrayList;
import java.util.Timer;

public class PfodParser implements TimerCallback {

	/**
	 * Filled lazily by logTag; it is static, so every instance and subclass logs under the simple
	 * name of whichever class called logTag first.
	 */
	private static String className = null;

	/**
	 * Gates every verbose Log.d call in all instances at once.
	 */
	public static boolean debug = false;

	/**
	 * Byte limit for one command: reaching it forces the command to end, and it also sizes
	 * lineBuffer (plus 2) in the constructor.
	 */
	private static int maxBytes = 1024;

	/**
	 * Position within the fields of an '=' plot command.
	 */
	private PlotParseState plotState;
	/**
	 * Task run by timer; created by setCharTimeout, told to stop waiting by cancelCharTimer, and
	 * cancelled and dropped when the disconnected flag is set.
	 */
	private CharTimerTask charTimer;
	/**
	 * Passed to each new CharTimerTask; the constructor points it at this parser, so onTimeout
	 * receives the ticks.
	 */
	private TimerCallback listener;
	/**
	 * Taken from the application's debuggable flag; while true, onTimeout ignores every timeout.
	 */
	private boolean debuggable = false;
	/**
	 * Position within the row fields of the '.', ':' and '^' commands.
	 */
	private MenuParseState menuState = MenuParseState.START_PROMPT;
	/**
	 * Receives raw bytes and every parsed result; parseByte and onTimeout dereference it without a
	 * null check, so it must be set before either runs.
	 */
	private ResponseSink messageHandler = null;
	private final String emptyString = "";
	/**
	 * 1 and -2 are the cmdState values for "'{' seen" and "raw data"; parseByte compares those
	 * literals directly.
	 */
	private final byte cmdEndByte = 1;
	private final byte nonCmdState = -2;

	// -2 = raw data, 1 = '{' seen and waiting for the cmd byte, else the current cmd byte
	private volatile byte cmdState = -2;
	/**
	 * Set once enough fields have arrived for delivery; each parser checks it before sending and
	 * resetParser clears it.
	 */
	private volatile boolean commandComplete = false;

	/**
	 * mainText, promptText, secondaryText and the scale, offset and unit texts are shared by
	 * several command types, and clearNumberFields or resetParser clears them between uses.
	 */
	private String mainText = "";
	private String promptText = "";
	private String secondaryText = "";
	private String scaleText = "";
	private String offsetText = "";
	private String unitText = "";
	/**
	 * Accent level of a row menu; resetParser sets Integer.MAX_VALUE to mean none was given.
	 */
	private int accentLevel = 0;

	/**
	 * Header fields of a ',' or ';' menu, filled by the parseMenuItem* methods and read when the
	 * command ends.
	 */
	private String menuBackground = null;
	private String menuPrompt = null;
	private String menuTitle = "";
	private Integer menuNumber = null;
	private String menuVersion = null;

	/**
	 * For '*' and '?' commands, menuItemsA holds the trimmed option texts and menuItemsB the
	 * selected indices parsed after '`'.
	 */
	private ArrayList menuItemsA = new ArrayList(20);
	private ArrayList menuItemsB = new ArrayList(20);
	// plot series titles, max, min, units and indices
	private ArrayList menuItemsC = new ArrayList(20);
	/**
	 * D, E, F and G run parallel to C: addPlotSeries appends one entry to each, so index size() -
	 * 1 always names the series being parsed.
	 */
	private ArrayList menuItemsD = new ArrayList(20);
	private ArrayList menuItemsE = new ArrayList(20);
	private ArrayList menuItemsF = new ArrayList(20);
	private ArrayList menuItemsG = new ArrayList(20);
	/**
	 * Integer.MAX_VALUE marks a point count that was not given; plot delivery replaces it with
	 * 500.
	 */
	private int plotCount = Integer.MAX_VALUE;

	/**
	 * Last separator seen in a '*' or '?' command ('{' before the first); it decides which field
	 * the buffered text belongs to.
	 */
	private byte menuDelimiter = '{';
	/**
	 * Integer.MAX_VALUE marks a number that was not given; a '#' command substitutes 0, 0 and 254
	 * for current, min and max at its end.
	 */
	private int numberMin = Integer.MAX_VALUE;
	private int numberMax = Integer.MAX_VALUE;
	private int numberCurrent = Integer.MAX_VALUE;

	/**
	 * Guards timer, charTimer and the disconnected flag.
	 */
	private final Object numberLock = new Object();
	private volatile boolean disconnected = false;
	/**
	 * Guards the row lists, the item chain and image delivery.
	 */
	private final Object bufferLock = new Object();

	// recycled rows
	private MenuRow rowPool = null;
	/**
	 * Tail of the recycled row pool, so recycleRow appends without walking the pool.
	 */
	private MenuRow rowTail = null;
	// rows of the cmd being parsed
	private MenuRow pendingRows = null;
	/**
	 * Tail of pendingRows, so addFullRow appends without walking the list.
	 */
	private MenuRow pendingTail = null;

	/**
	 * First and last items of the Menu2 chain being built or updated; keeping lastMenuItem lets
	 * addMenuItem append in constant time.
	 */
	private MenuItem2 firstMenuItem = null;
	private MenuItem2 lastMenuItem = null;

	/**
	 * Created by createImageBuffer from the first complete field group; later groups are added to
	 * it as update items.
	 */
	private ImageTypeData imageBuffer = null;
	/**
	 * Number of raw image bytes expected after the header, capped at 1024.
	 */
	private int imageLength = 0;
	private byte[] imageBytes = new byte[0];
	private int imageByteCount = 0;
	/**
	 * True when the image header carried exactly one number, meaning raw data bytes follow.
	 */
	private boolean imageFlag = false;
	private ImageParseState imageState = ImageParseState.IMAGE_START;
	/**
	 * Scratch slots for the current image field group, emptied by resetImageFields; surplus values
	 * overwrite the last slot.
	 */
	private String[] imageTexts = new String[3];
	private Integer[] imageNumbers = new Integer[5];
	private int imageNumberCount = 0;
	private int imageTextCount = 0;

	/**
	 * Keyed afresh for each command in startHmac, fed each counted command byte, and finished in
	 * verifyHash.
	 */
	private KeyedHash hmacHasher = new KeyedHash();
	private AppHost host = null;
	/**
	 * Message counter mixed into every hash check; it goes up on each verification and a '_'
	 * command sets it back to 0.
	 */
	private long hashCounter = 0L;
	// >= 0 while the trailing hash bytes are being collected
	private int hashPos = -1;
	/**
	 * Receives the eight ASCII hex digits that follow a command's '}'.
	 */
	private byte[] hashBytes = new byte[8];
	/**
	 * Bytes counted for the current reply; delivered alongside each result and reported on timeout
	 * or hash failure.
	 */
	private int byteCount = 0;
	/**
	 * Set when the maxBytes limit forced the end, so getByteCount subtracts the '}' that was fed
	 * in by the parser rather than received.
	 */
	private boolean timedOutFlag = false;

	private TextParseState textState = TextParseState.START_TEXT_CMD;
	private NumberParseState numberState = NumberParseState.START_NUMBER_CMD;
	/**
	 * While false, parseByte forwards every byte as raw data.
	 */
	private volatile boolean parsing = false;
	private NewProtocolState newMenuState = NewProtocolState.NEW_START_PROMPT_BKGND;
	/**
	 * Guards v2Menu and image-buffer creation; it is reentrant, so the nested getter and setter
	 * calls inside it do not block.
	 */
	private final Object v2Lock = new Object();
	/**
	 * Current menu: replaced when a ',' or ';' command ends, and cleared when a ',' command
	 * starts.
	 */
	private Menu2 v2Menu = null;

	/**
	 * Counts bytes forwarded while not parsing; it is only logged.
	 */
	long skippedBytes = 0L;
	String alertText = "";
	String plotTitle = "";

	/**
	 * Item that the following '~' texts and '`' numbers of a ',' or ';' command attach to; it is
	 * cleared at every '|'.
	 */
	private MenuItem2 currentMenuItem = null;
	private Timer timer;
	/**
	 * Holds the text of the field being read; the take methods read it out at each separator.
	 */
	private final LineBuffer lineBuffer;

	/**
	 * Caches the simple class name in the static field on first use.
	 */
	protected String logTag() {
		if (className == null) {
			className = getClass().getSimpleName();
		}
		return className;
	}

	/**
	 * The order matters here: lineBuffer must exist before resetParser, which clears it, and the
	 * listener must be set before setCharTimeout creates any task.
	 */
	public PfodParser(AppHost host) {
		this.host = host;
		setListener(this);
		timer = new Timer();
		lineBuffer = new LineBuffer(getMaxBytes() + 2);
		// charTimer is still null here, so this call does nothing.
		cancelCharTimer();
		resetParser();

		debuggable = false;
		Application app = host.getApplication();
		if (app != null) {
			// Log.e makes the debuggable state visible even when debug logging is off.
			debuggable = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			if (debuggable) {
				Log.e(logTag(), "timeOut_debug is " + debuggable);
			}
		}
	}

	/**
	 * Shared by every instance because maxBytes is static.
	 */
	public static int getMaxBytes() {
		return maxBytes;
	}

	public void showMessage(String s) {
		host.showToast(s, ToastPosition.BOTTOM);
	}

	public void refresh() {
		host.stop();
	}

	/**
	 * Only CharTimerTasks created after this call see the new listener.
	 */
	public void setListener(TimerCallback listener) {
		this.listener = listener;
	}

	/**
	 * Printable ASCII above space comes back as its character and anything else as unsigned
	 * decimal, so '{' gives "{", byte -2 gives "254" and a space gives "32".
	 */
	private String byteToString(byte b) {
		if (b > ' ' && b <= 127) {
			return "" + (char) b;
		}
		return "" + (b & 0xff);
	}

	private int getPendingCount() {
		synchronized (bufferLock) {
			return pendingRows == null ? 0 : pendingRows.count();
		}
	}

	/**
	 * Moves every pending row into the pool one at a time; pendingTail is left as is, but
	 * addFullRow resets it whenever pendingRows is null.
	 */
	private void flushPendingRows() {
		synchronized (bufferLock) {
			while (pendingRows != null) {
				MenuRow row = pendingRows;
				pendingRows = row.detachNext();
				recycleRow(row);
			}
		}
	}

	/**
	 * appendNext's return value becomes the new tail, which keeps rowTail at the end of the pool.
	 */
	private void recycleRow(MenuRow row) {
		synchronized (bufferLock) {
			if (rowPool == null) {
				rowPool = row;
				rowTail = row;
			} else {
				rowTail = rowTail.appendNext(row);
			}
		}
	}

	/**
	 * The timeout is divided by 10 and used as a fixed-rate period in milliseconds starting at
	 * once, so 500 ticks every 50 ms and 5 rounds up to 1 ms. A value of 0 only cancels the old
	 * task. If stopTimer has already run, the new task is created but never scheduled.
	 */
	public void setCharTimeout(int time) {
		synchronized (numberLock) {
			if (charTimer != null) {
				charTimer.cancel();
				charTimer = null;
			}
			if (time == 0) {
				if (debug) {
					Log.d(logTag(), "Setting cmd to never timeout");
				}
			} else {
				charTimer = new CharTimerTask(listener);
				int timeout = time / 10;
				if (timeout <= 0) {
					timeout = 1;
				}
				if (debug) {
					Log.d(logTag(), "Setting char timeout to " + timeout);
				}
				if (timer != null) {
					timer.scheduleAtFixedRate(charTimer, 0L, timeout);
				}
			}
		}
	}

	@Override
	public void onReset() {
	}

	/**
	 * Reached through the char timer. It reports the byte count, returns to raw-data state and
	 * tells the handler, except in a debuggable build.
	 */
	@Override
	public void onTimeout() {
		if (debug) {
			Log.d(logTag(), "commandEndTimedOut disconnected=" + disconnected);
		}
		if (!debuggable) {
			messageHandler.reportResponse(getByteCount());
			cancelCharTimer();
			resetParser();
			messageHandler.onMessageTimeout();
		}
	}

	/**
	 * Only tells the task to stop waiting; the task stays scheduled, unlike in setDisconnected,
	 * which cancels it.
	 */
	private void cancelCharTimer() {
		if (charTimer != null) {
			charTimer.stopWaiting();
		}
	}

	/**
	 * Returns to the raw-data state and clears every per-command field. byteCount, parsing,
	 * hashCounter, v2Menu and the item chain are left untouched.
	 */
	public void resetParser() {
		cmdState = -2;
		commandComplete = false;
		timedOutFlag = false;
		hashPos = -1;
		lineBuffer.clear();
		menuState = MenuParseState.START_PROMPT;
		newMenuState = NewProtocolState.NEW_START_PROMPT_BKGND;
		menuPrompt = null;
		menuVersion = null;
		menuNumber = null;
		menuTitle = "";
		menuBackground = null;
		numberMin = Integer.MAX_VALUE;
		numberMax = Integer.MAX_VALUE;
		numberCurrent = Integer.MAX_VALUE;

		// Pending rows go back to the pool for reuse instead of being dropped.
		flushPendingRows();

		menuItemsA.clear();
		menuItemsB.clear();

		promptText = "";
		clearNumberFields();

		accentLevel = Integer.MAX_VALUE;
		menuDelimiter = '{';

		textState = TextParseState.START_TEXT_CMD;
		numberState = NumberParseState.START_NUMBER_CMD;
		plotState = PlotParseState.START_PLOT_SCREEN_TITLE;
		plotCount = Integer.MAX_VALUE;
		menuItemsG.clear();
		menuItemsC.clear();
		menuItemsD.clear();
		menuItemsE.clear();
		menuItemsF.clear();

		// image
		imageBuffer = null;
		imageLength = 0;
		// A fresh empty array, so bytes from an earlier image are never delivered again.
		imageBytes = new byte[0];
		imageByteCount = 0;
		imageState = ImageParseState.IMAGE_START;
		imageFlag = false;
		resetImageFields();
	}

	/**
	 * Must be called before any byte reaches parseByte.
	 */
	public void setMessageHandler(ResponseSink messageHandler) {
		this.messageHandler = messageHandler;
	}

	private void setParsing(boolean isCurrentlyParsing) {
		parsing = isCurrentlyParsing;
	}

	public boolean isParsing() {
		return parsing;
	}

	/**
	 * After this, parseByte forwards bytes as raw data until setWaitForStart2 is called.
	 */
	private void stopParsing2() {
		setParsing(false);
		if (debug)
			Log.d(className, "stopParsing()");
	}

	private void startParsing2() {
		setParsing(true);
		if (debug)
			Log.d(className, "startParsing()");
	}

	/**
	 * Arms the parser for a reply: it clears the disconnected flag, restarts the reply timeout and
	 * turns parsing on.
	 */
	public void setWaitForStart2() {
		if (debug)
			Log.d(logTag(), "setWaitForStart()");

		// setDisconnected stores the inverse of its argument, so passing true clears the flag and
		// parseByte parses instead of dropping bytes.
		setDisconnected(true);
		// a new cmd's reply is counted from zero, so a timeout reports this cmd's bytes
		byteCount = 0;
		if (charTimer != null) {
			// Starts the reply wait on the existing task; if setDisconnected has dropped the task,
			// there is no timeout until setCharTimeout runs again.
			charTimer.startWaiting();
		}
		if (!isParsing() && debug) {
			Log.d(logTag(), "Skipped Bytes:" + skippedBytes);
		}
		startParsing2();
	}

	/**
	 * The argument is inverted into the flag. Passing false sets disconnected and cancels and
	 * drops the char timer; passing true only clears the flag.
	 */
	private void setDisconnected(boolean isConnected) {
		synchronized (numberLock) {
			disconnected = !isConnected;
			if (disconnected) {
				if (charTimer != null) {
					charTimer.cancel();
					charTimer = null;
				}
			}
		}
	}

	private Menu2 getV2Menu() {
		synchronized (v2Lock) {
			return v2Menu;
		}
	}

	private void setV2MenuField(Menu2 menu) {
		synchronized (v2Lock) {
			v2Menu = menu;
		}
	}

	/**
	 * Stores the menu and rebuilds firstMenuItem and lastMenuItem by walking the chain after
	 * updateChain. A null menu clears only firstMenuItem, which is enough because addMenuItem sets
	 * both when firstMenuItem is null.
	 */
	public void updateMenu(Menu2 menu2) {
		synchronized (v2Lock) {
			setV2MenuField(menu2);
			Menu2 menu = getV2Menu();
			if (menu == null) {
				firstMenuItem = null;
			} else {
				menu.updateChain();
				firstMenuItem = menu.getFirstItem();
				lastMenuItem = firstMenuItem;
				MenuItem2 loop = firstMenuItem;
				while (loop != null) {
					lastMenuItem = loop;
					loop = loop.getNext();
				}
			}
		}
	}

	/**
	 * a ',' cmd clears the current menu
	 *
	 * @param cmd
	 */
	public void setCmdState(byte cmd) {
		// A ',' command starts a whole new menu, so the stored menu and its item chain are dropped
		// before any item arrives.
		if (cmd == ',') {
			updateMenu(null);
		}
		cmdState = cmd;
	}

	/**
	 * parse incoming byte
	 *
	 * @param b
	 * @return true if b was passed on as raw data or the parser is not parsing
	 */
	public boolean parseByte(byte b) {
		if (debug) {
			Log.d(logTag(), " parse " + byteToString(b) + " byte:" + (int) b + " cmdState:" + byteToString(cmdState));
		}
		boolean result;
		if (!isParsing()) {
			// bytes received before parsing started are passed on as raw data
			skippedBytes++;
			messageHandler.sendByte(b);
			result = true;
		} else if (disconnected) {
			setDisconnected(false);
			result = true;
		} else {
			// Once an image header announces N data bytes, exactly N bytes are stored without
			// checking for separators, so a '}' inside the data does not end the command. These
			// bytes are neither counted nor hashed; the 1024 cap on imageLength keeps the index
			// inside imageBytes.
			if ((imageState == ImageParseState.IMAGE_DATA) && (imageLength > 0)) {
				imageBytes[imageByteCount++] = b;
				if (imageByteCount >= imageLength) {
					imageState = ImageParseState.IMAGE_DATA_END;
				}
			} else {
				// '{' can open a command only in the raw state or right after another '{'.
				if ((b == '{') && ((cmdState == 1) || (cmdState == -2))) {
					if (debug)
						Log.d(logTag(), "(b == MSG_START) && (POSSIBLE_START_CMD) || (END_CMD))");
					commandComplete = false;
					if (cmdState != 1) {
						// wait for the next byte to decide if this is a cmd
						cmdState = 1;
						// Returns false because the '{' is held back until the next byte shows
						// whether it starts a command.
						return false;
					}
					// second '{', send the pending one back as raw data
					if (debug)
						Log.d(logTag(), "MSG_START and POSSIBLE_START_CMD send rawdata, cmdState:" + byteToString(cmdState));
					// For "{{," the second '{' is forwarded while cmdState stays 1, so one brace
					// reaches the handler and ',' still starts a command.
					messageHandler.sendByte(b);
					lineBuffer.clear();
					return true;
				}
				if (cmdState == -2) {
					if (debug)
						Log.d(logTag(), "just raw data cmdState:" + byteToString(cmdState));
					messageHandler.sendByte(b);
					lineBuffer.clear();
					return true;
				}
				if (cmdState == 1) {
					// Besides storing the byte, setCmdState clears the menu when the byte is ','.
					setCmdState(b);
					if (debug)
						Log.d(logTag(), "(cmdState == POSSIBLE_START_CMD) cmdState:" + byteToString(cmdState));

					// when secure only '_' is accepted
					if ((cmdState != '_') && host.isSecure()) {
						// The rejected command stops parsing and reports a hash failure, so later
						// bytes pass through as raw data until setWaitForStart2.
						stopParsing2();
						messageHandler.onHashFailed(getByteCount());
						cancelCharTimer();
						resetParser();
						setDisconnected(false);
						return false;
					}
					switch (cmdState) {
						case '!':
						case '#':
						case '\'':
						case '*':
						case '+':
						case ',':
						case '.':
						case ':':
						case ';':
						case '=':
						case '?':
						case '^':
						case '_':
						case '}':
							// resetParser puts cmdState back to -2, which is why setCmdState has
							// to run again afterwards.
							resetParser();
							byteCount++;
							setCmdState(b);
							// Restarts the count and keys the hash with the host name, feeding in
							// '{', so the hash covers '{', the command byte and the body.
							startHmac();
							switch (cmdState) {
								case '!':
								case '#':
								case '\'':
								case '*':
								case '+':
								case ',':
								case '.':
								case ':':
								case ';':
								case '=':
								case '?':
								case '^':
								case '_':
									// Most commands start out complete; their parsers may clear
									// this flag (as '#' does when its main text is empty) or check
									// their own conditions at '}'.
									commandComplete = true;
									hmacUpdate(b);
									if (charTimer != null) {
										// Starts the per-command timeout from the first byte of
										// the command.
										charTimer.armTimeout();
									}
									break;
								// "{}" is a command on its own and ends at once through
								// parseEndOfMenu; when the host is ready, that starts hash
								// collection.
								case '}':
									hmacUpdate(b);
									if (charTimer != null) {
										charTimer.armTimeout();
									}
									parseEndOfMenu(b);
									break;
								default:
									resetParser();
									messageHandler.sendByte((byte) '{');
									messageHandler.sendByte(b);
									return true;
							}
							break;
						case '{':
							if (debug)
								Log.d(logTag(), "MSG_START cmdState:" + byteToString(cmdState));
							cmdState = 1;
							messageHandler.sendByte((byte) '{');
							lineBuffer.clear();
							return true;
						default:
							// unknown cmd, send it back as raw data
							if (debug)
								Log.d(logTag(), "default unknown cmd cmdState:" + byteToString(cmdState));
							resetParser();
							messageHandler.sendByte((byte) '{');
							messageHandler.sendByte(b);
							return true;
					}
				} else {
					// Once hash collection has begun, bytes are treated as hash digits and are
					// neither hashed nor dispatched until all eight have arrived.
					if (collectHashByte(b)) {
						if (!isHashTimedOut()) {
							return false;
						}
						// A mismatch reports the failure and abandons the command, but parsing
						// stays on for the next one.
						if (!verifyHash(hashBytes)) {
							messageHandler.onHashFailed(getByteCount());
							cancelCharTimer();
							resetParser();
							return false;
						}
						// hash verified, finish the cmd
						b = '}';
					} else {
						// Each body byte is counted and, when the host is ready, added to the
						// hash.
						hmacUpdate(b);
					}
					switch (cmdState) {
						case '!':
							parseAlertCmd(b);
							break;
						case '#':
							parseNumberCmd(b);
							break;
						case '\'':
							parseLabelTxtCmd(b);
							break;
						case '*':
							parseMenuCmd(b);
							break;
						case '+':
							parseRowCmd(b);
							break;
						case ',':
							parseMenuItemCmd(b, false);
							break;
						case '.':
							parseMenuItemTildeRow(b, false);
							break;
						case ':':
							parseMenuItemTildeRow(b, true);
							break;
						case ';':
							parseMenuItemCmd(b, true);
							break;
						case '=':
							parsePlotCmd(b);
							break;
						case '?':
							parseSingleSelectCmd(b);
							break;
						case '^':
							parseSelectRow(b);
							break;
						case '_':
							parseMessageCmd(b);
							break;
						case '}':
							parseEndOfMenu(b);
							break;
						default:
							break;
					}
					// too many bytes, force the end of the cmd
					if ((byteCount >= getMaxBytes()) && !isHashPending()) {
						commandComplete = true;
						timedOutFlag = true;
						hmacUpdate((byte) '}');
						switch (cmdState) {
							case '!':
								parseAlertCmd((byte) '}');
								break;
							case '#':
								parseNumberCmd((byte) '}');
								break;
							case '\'':
								parseLabelTxtCmd((byte) '}');
								break;
							case '*':
								parseMenuCmd((byte) '}');
								break;
							case '+':
								parseRowCmd((byte) '}');
								break;
							case ',':
								parseMenuItemCmd((byte) '}', false);
								break;
							case '.':
								parseMenuItemTildeRow((byte) '}', false);
								break;
							case ':':
								parseMenuItemTildeRow((byte) '}', true);
								break;
							case ';':
								parseMenuItemCmd((byte) '}', true);
								break;
							case '=':
								parsePlotCmd((byte) '}');
								break;
							case '?':
								parseSingleSelectCmd((byte) '}');
								break;
							case '^':
								parseSelectRow((byte) '}');
								break;
							case '_':
								parseMessageCmd((byte) '}');
								break;
							case '}':
								parseEndOfMenu((byte) '}');
								break;
							// A command byte with no parser is abandoned and parsing stops.
							default:
								if (debug) {
									Log.d(logTag(), "msgByteCount>max");
								}
								cancelCharTimer();
								stopParsing2();
								resetParser();
								return false;
						}
					}
				}
			}
			result = false;
		}
		return result;
	}

	/**
	 * Subtracts the '}' added by a forced end from the field itself and clamps at zero. For
	 * example, a forced end at 1024 counts 1025 after that '}' is added, and 1024 is reported.
	 */
	public int getByteCount() {
		if (timedOutFlag) {
			byteCount--;
		}
		if (byteCount < 0) {
			byteCount = 0;
		}
		return byteCount;
	}

	/**
	 * Counts every byte even when the host is not ready; the byte is only hashed when the host is
	 * ready.
	 */
	void hmacUpdate(byte b) {
		byteCount++;
		if (host.isReady()) {
			hmacHasher.update(b);
		}
	}

	// start a new hash
	void startHmac() {
		// Either branch leaves byteCount at 1 for the '{' unless setKey throws. An exception is
		// swallowed and leaves the count at 0.
		byteCount = 0;
		if (!host.isReady()) {
			byteCount++;
		} else {
			try {
				byte[] key = TextFilter.toKeyBytes(host.getName());
				hmacHasher.setKey(key);
				hmacUpdate((byte) '{');
			} catch (Throwable e) {
				if (debug) {
					Log.e(logTag(), "HMAC throw ", e);
				}
			}
		}
	}

	/**
	 * verify the received hash, always a match if the host is not ready
	 *
	 * @param hashBytesToVerify hex digits received
	 * @return true if the hash matches
	 */
	boolean verifyHash(byte[] hashBytesToVerify) {
		if (!host.isReady()) return true;
		// Appends the 4-byte big-endian message counter and then the host key before finishing;
		// counter 258 gives 00 00 01 02. The counter advances even when the check fails.
		byte[] counterBytes = new byte[4];
		long tmp = hashCounter;
		hashCounter++;
		for (int i = 0; i < 4; i++) {
			counterBytes[3 - i] = (byte) (tmp & 0xff);
			tmp = tmp >> 8;
		}
		for (int i = 0; i < counterBytes.length; i++) {
			hmacHasher.update(counterBytes[i]);
		}
		byte[] key = host.getKey();
		for (int i = 0; i < key.length; i++) {
			hmacHasher.update(key[i]);
		}

		// Only the first 4 digest bytes are compared, against the 4 bytes decoded from the 8
		// received hex digits.
		byte[] dig = KeyedHash.toBytes(hmacHasher.finish());

		String hx;
		try {
			hx = new String(hashBytesToVerify, "ASCII");
		} catch (Throwable t) {
			Log.e(logTag(), "Error converting hash bytes to strings ", t);
			hx = "";
		}
		byte[] rcv = new byte[0];
		try {
			rcv = TextFilter.hexStringToBytes(hx);
		} catch (Throwable t) {
			// not valid hex, treated as a mismatch below
		}
		// Anything that does not decode to exactly 4 bytes, including bad hex that leaves rcv
		// empty, counts as a mismatch.
		if (rcv.length == 4) {
			for (int i = 0; i < 4; i++) {
				if (dig[i] != rcv[i]) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A '_' command gathers text up to '}' and never collects a trailing hash: it stops parsing
	 * and passes the trimmed text on as the challenge.
	 */
	private void parseMessageCmd(byte b) {
		if (b == '}') {
			String msg = lineBuffer.takeString();
			cancelCharTimer();
			stopParsing2();
			// each authentication starts the message counting again, as ConnectionController does
			hashCounter = 0L;
			messageHandler.sendChallenge(msg.trim(), getByteCount());
			resetParser();
		} else {
			lineBuffer.append(b);
		}
	}

	/**
	 * When the host is ready and the digits have not yet arrived, this starts collecting them.
	 * Otherwise the command is delivered as a menu update when parsed menus are enabled and a menu
	 * exists, and as the plain current command when not.
	 */
	private void parseEndOfMenu(byte b) {
		if (b == '}') {
			isHashPending();
			if (host.isReady() && !isHashTimedOut()) {
				beginPendingHash();
			} else {
				cancelCharTimer();
				stopParsing2();
				Menu2 menu = getV2Menu();
				if (host.getSettings().isParsedMenuSet() && (menu != null)) {
					menu.hide();
					messageHandler.sendMenuUpdate(menu, getByteCount());
				} else {
					messageHandler.sendCurrentCommand(getByteCount());
				}
				resetParser();
			}
		}
	}

	/**
	 * Everything up to '}' becomes the alert text passed to sendCloseApp.
	 */
	private void parseAlertCmd(byte b) {
		if (b == '}') {
			isHashPending();
			if (host.isReady() && !isHashTimedOut()) {
				beginPendingHash();
			} else {
				alertText = lineBuffer.takeString();
				cancelCharTimer();
				if (plotCount == Integer.MAX_VALUE) {
					plotCount = 500;
				}
				stopParsing2();
				messageHandler.sendCloseApp(alertText, getByteCount());
				resetParser();
			}
		} else {
			lineBuffer.append(b);
		}
	}

	private void parsePlotCmd(byte b) {
		if (b == '}') {
			// The last field is stored only on the first '}'. The '}' replayed after hash
			// verification finds a hash pending and skips it, so nothing is stored twice.
			if (!isHashPending()) {
				parsePlotField(b);
			}
			if (host.isReady() && !isHashTimedOut()) {
				beginPendingHash();
			} else {
				cancelCharTimer();
				if (plotCount == Integer.MAX_VALUE) {
					plotCount = 500;
				}
				stopParsing2();
				messageHandler.sendRawData(plotTitle, menuItemsG, plotCount, menuItemsD, menuItemsE, menuItemsF, menuItemsC, getByteCount());
				resetParser();
			}
		} else if (b == '|') {
			parsePlotField(b);
		} else if (b == '`') {
			parsePlotField(b);
		} else if (b == '~') {
			parsePlotField(b);
		} else {
			lineBuffer.append(b);
		}
	}

	/**
	 * '|' starts a new series, '`' goes to the point count or a series index, and '~' steps
	 * through a series' max, min and unit. For "{=Temp`100|T~50~0~C}": title "Temp", plotCount
	 * 100, then series 0 gets title "T", max "50", min "0" and unit "C".
	 */
	private void parsePlotField(byte b) {
		switch (plotState) {
			case START_PLOT_SCREEN_TITLE:
				plotTitle = lineBuffer.takeString();
				if (b != '~') {
					if (b == '|') {
						plotState = PlotParseState.START_PLOT_TITLE;
						addPlotSeries();
						break;
					}
					if (b == '`') {
						plotState = PlotParseState.START_PLOT_MAX_POINTS;
						break;
					}
					plotState = PlotParseState.END;
				}
				break;
			case START_PLOT_MAX_POINTS:
				plotCount = lineBuffer.takeInt();
				if (b != '~') {
					if (b == '|') {
						plotState = PlotParseState.START_PLOT_TITLE;
						addPlotSeries();
						break;
					}
					if (b != '`') {
						plotState = PlotParseState.END;
					}
				}
				break;
			case START_PLOT_TITLE:
				// START_PLOT_TITLE is reached only right after addPlotSeries, so the lists are
				// never empty at these set calls.
				menuItemsC.set(menuItemsC.size() - 1, lineBuffer.takeString());
				if (b == '~') {
					plotState = PlotParseState.START_PLOT_MAX;
					break;
				}
				if (b == '|') {
					plotState = PlotParseState.START_PLOT_TITLE;
					addPlotSeries();
					break;
				}
				if (b == '`') {
					plotState = PlotParseState.START_PLOT_IDX;
					break;
				}
				plotState = PlotParseState.END;
				break;
			case START_PLOT_IDX: {
				int count = lineBuffer.takeInt();
				menuItemsG.set(menuItemsG.size() - 1, count);
				if (b == '~') {
					plotState = PlotParseState.START_PLOT_MAX;
					break;
				}
				if (b == '|') {
					plotState = PlotParseState.START_PLOT_TITLE;
					addPlotSeries();
					break;
				}
				if (b != '`') {
					plotState = PlotParseState.END;
				}
				break;
			}
			case START_PLOT_MAX:
				menuItemsD.set(menuItemsD.size() - 1, lineBuffer.takeString());
				if (b == '~') {
					plotState = PlotParseState.START_PLOT_MIN;
					break;
				}
				if (b == '|') {
					plotState = PlotParseState.START_PLOT_TITLE;
					addPlotSeries();
					break;
				}
				if (b == '`') {
					plotState = PlotParseState.START_PLOT_IDX;
					break;
				}
				plotState = PlotParseState.END;
				break;
			case START_PLOT_MIN:
				menuItemsE.set(menuItemsE.size() - 1, lineBuffer.takeString());
				if (b == '~') {
					plotState = PlotParseState.START_PLOT_UNIT;
					break;
				}
				if (b == '|') {
					plotState = PlotParseState.START_PLOT_TITLE;
					addPlotSeries();
					break;
				}
				if (b == '`') {
					plotState = PlotParseState.START_PLOT_IDX;
					break;
				}
				plotState = PlotParseState.END;
				break;
			case START_PLOT_UNIT:
				menuItemsF.set(menuItemsF.size() - 1, lineBuffer.takeString());
				if (b != '~') {
					if (b == '|') {
						plotState = PlotParseState.START_PLOT_TITLE;
						addPlotSeries();
						break;
					}
					if (b == '`') {
						plotState = PlotParseState.START_PLOT_IDX;
						break;
					}
					plotState = PlotParseState.END;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Adds placeholders for a new series; Integer.MAX_VALUE in G means no index was given.
	 */
	private void addPlotSeries() {
		menuItemsG.add(Integer.valueOf(Integer.MAX_VALUE));
		menuItemsC.add("");
		menuItemsD.add("");
		menuItemsE.add("");
		menuItemsF.add("");
	}

	private void parseNumberCmd(byte b) {
		if (b == '}') {
			// Stored only before any hash is pending, so the '}' replayed after verification does
			// not apply the defaults a second time.
			if (!isHashPending()) {
				parseNumberField(b);
				if (numberCurrent == Integer.MAX_VALUE) {
					numberCurrent = 0;
				}
				if (numberMin == Integer.MAX_VALUE) {
					numberMin = 0;
				}
				if (numberMax == Integer.MAX_VALUE) {
					numberMax = 254;
				}
				// A number command with empty main text is not delivered.
				if (mainText.length() == 0) {
					commandComplete = false;
				}
			}
			if (host.isReady() && !isHashTimedOut()) {
				beginPendingHash();
			} else {
				cancelCharTimer();
				stopParsing2();
				if (commandComplete) {
					// Scale and offset arrive as text and are converted by MenuRow only at
					// delivery.
					double offset = MenuRow.parseNumber(offsetText);
					ParsedScale parsedScale = MenuRow.parseScale(scaleText);
					messageHandler.sendNumericInput(mainText, promptText, numberMin, numberCurrent, numberMax, parsedScale.getScale(), parsedScale.isPositive(), offset, unitText, getByteCount());
				}
				resetParser();
			}
		} else if (b == '|') {
			parseNumberField(b);
		} else if (b == '`') {
			parseNumberField(b);
		} else if (b == '~') {
			parseNumberField(b);
		} else {
			lineBuffer.append(b);
		}
	}

	/**
	 * Stores the buffered field into the slot the previous separator chose, then picks the next
	 * slot. "{#Volume~Set~%`50`100`0}" gives main text "Volume", prompt "Set", unit "%", current
	 * 50, max 100 and min 0.
	 */
	private void parseNumberField(byte b) {
		switch (numberState) {
			case START_NUMBER_CMD:
				mainText = lineBuffer.takeString();
				if (b == '~') {
					numberState = NumberParseState.START_NUMBER_PROMPT;
					break;
				}
				if (b == '|') {
					numberState = NumberParseState.START_NUMBER_CURRENT;
					break;
				}
				if (b == '`') {
					numberState = NumberParseState.START_NUMBER_CURRENT;
					break;
				}
				numberState = NumberParseState.END;
				break;
			case START_NUMBER_PROMPT:
				promptText = lineBuffer.takeString();
				if (b == '~') {
					numberState = NumberParseState.START_NUMBER_UNIT;
					break;
				}
				if (b == '|') {
					numberState = NumberParseState.START_NUMBER_CURRENT;
					break;
				}
				if (b == '`') {
					numberState = NumberParseState.START_NUMBER_CURRENT;
					break;
				}
				numberState = NumberParseState.END;
				break;
			case START_NUMBER_MAX:
				numberMax = lineBuffer.takeInt();
				if (b == '~') {
					numberState = NumberParseState.START_NUMBER_UNIT;
					break;
				}
				if (b == '|') {
					numberState = NumberParseState.START_NUMBER_CURRENT;
					break;
				}
				if (b == '`') {
					numberState = NumberParseState.START_NUMBER_MIN;
					break;
				}
				numberState = NumberParseState.END;
				break;
			case START_NUMBER_CURRENT:
				numberCurrent = lineBuffer.takeInt();
				if (b == '~') {
					numberState = NumberParseState.START_NUMBER_UNIT;
					break;
				}
				if (b == '|') {
					numberState = NumberParseState.START_NUMBER_CURRENT;
					break;
				}
				if (b == '`') {
					numberState = NumberParseState.START_NUMBER_MAX;
					break;
				}
				numberState = NumberParseState.END;
				break;
			case START_NUMBER_MIN:
				numberMin = lineBuffer.takeInt();
				if (b == '~') {
					numberState = NumberParseState.START_NUMBER_UNIT;
					break;
				}
				if (b == '|') {
					numberState = NumberParseState.START_NUMBER_CURRENT;
					break;
				}
				if (b == '`') {
					numberState = NumberParseState.START_NUMBER_MIN;
					break;
				}
				numberState = NumberParseState.END;
				break;
			case START_NUMBER_SCALE:
				scaleText = lineBuffer.takeString();
				if (b == '~') {
					numberState = NumberParseState.START_NUMBER_OFFSET;
					break;
				}
				if (b == '|') {
					numberState = NumberParseState.START_NUMBER_CURRENT;
					break;
				}
				if (b == '`') {
					numberState = NumberParseState.START_NUMBER_CURRENT;
					break;
				}
				numberState = NumberParseState.END;
				break;
			case START_NUMBER_OFFSET:
				offsetText = lineBuffer.takeString();
				if (b == '~') {
					numberState = NumberParseState.START_NUMBER_OFFSET;
					break;
				}
				if (b == '|') {
					numberState = NumberParseState.START_NUMBER_CURRENT;
					break;
				}
				if (b == '`') {
					numberState = NumberParseState.START_NUMBER_CURRENT;
					break;
				}
				numberState = NumberParseState.END;
				break;
			case START_NUMBER_UNIT:
				unitText = lineBuffer.takeString();
				if (b == '~') {
					numberState = NumberParseState.START_NUMBER_SCALE;
					break;
				}
				if (b == '|') {
					numberState = NumberParseState.START_NUMBER_CURRENT;
					break;
				}
				if (b == '`') {
					numberState = NumberParseState.START_NUMBER_CURRENT;
					break;
				}
				numberState = NumberParseState.END;
				break;
			default:
				break;
		}
	}

	/**
	 * '|' selects the secondary text, '~' the prompt and '`' the maximum length, which is read
	 * into numberMax and passed to sendTextInput.
	 */
	private void parseLabelTxtCmd(byte b) {
		if (b == '}') {
			if (!isHashPending()) {
				storeTextField();
				textState = TextParseState.END;
				if (mainText.length() != 0) {
					commandComplete = true;
				}
			}
			if (host.isReady() && !isHashTimedOut()) {
				beginPendingHash();
			} else {
				cancelCharTimer();
				stopParsing2();
				if (commandComplete) {
					// Keeps the prompt non-null for the handler.
					if (promptText == null) {
						promptText = "";
					}
					messageHandler.sendTextInput(mainText, promptText, numberMax, secondaryText, getByteCount());
				}
				resetParser();
			}
		} else if (b == '|') {
			storeTextField();
			textState = TextParseState.START_TEXT_STRING;
		} else if (b == '~') {
			storeTextField();
			textState = TextParseState.START_TEXT_PROMPT;
		} else if (b == '`') {
			storeTextField();
			textState = TextParseState.START_TEXT_LENGTH;
		} else {
			lineBuffer.append(b);
		}
	}

	/**
	 * Assigns the buffered text to the field that textState, set by the previous separator, names.
	 */
	private void storeTextField() {
		switch (textState) {
			case START_TEXT_CMD:
				mainText = lineBuffer.takeString();
				break;
			case START_TEXT_LENGTH:
				numberMax = lineBuffer.takeInt();
				break;
			case START_TEXT_PROMPT:
				promptText = lineBuffer.takeString();
				break;
			case START_TEXT_STRING:
				secondaryText = lineBuffer.takeString();
				break;
			default:
				break;
		}
	}

	/**
	 * A '*' command is complete only with main text and at least one option, so "{*Pick}" is
	 * dropped.
	 */
	private void parseMenuCmd(byte b) {
		if (b == '}') {
			if (!isHashPending()) {
				storeMenuField();
				menuDelimiter = b;
				if (mainText.length() != 0 && menuItemsA.size() > 0) {
					commandComplete = true;
				}
			}
			if (host.isReady() && !isHashTimedOut()) {
				beginPendingHash();
			} else {
				cancelCharTimer();
				stopParsing2();
				if (commandComplete) {
					messageHandler.sendMultiSelect(mainText, menuItemsA, promptText, menuItemsB, getByteCount());
				}
				resetParser();
			}
		} else {
			parseMenuDelimiter(b);
		}
	}

	/**
	 * Same field rules as '*', delivered through sendSingleSelect.
	 */
	private void parseSingleSelectCmd(byte b) {
		if (b == '}') {
			if (!isHashPending()) {
				storeMenuField();
				if (mainText.length() != 0 && menuItemsA.size() > 0) {
					commandComplete = true;
				}
			}
			if (host.isReady() && !isHashTimedOut()) {
				beginPendingHash();
			} else {
				cancelCharTimer();
				stopParsing2();
				if (commandComplete) {
					messageHandler.sendSingleSelect(mainText, menuItemsA, promptText, menuItemsB, getByteCount());
				}
				resetParser();
			}
		} else {
			parseMenuDelimiter(b);
		}
	}

	private void parseMenuDelimiter(byte b) {
		if (b == '|') {
			storeMenuField();
		} else if (b == '`') {
			parseMenuAccent();
		} else if (b == '~') {
			parseMenuTilde();
		} else {
			lineBuffer.append(b);
		}
	}

	/**
	 * After an option has started, '~' is kept as literal text, so "{*M|a~b}" gives the option
	 * "a~b".
	 */
	private void parseMenuTilde() {
		if (menuDelimiter == '{') {
			mainText = lineBuffer.takeString();
			menuDelimiter = '~';
		} else if (menuDelimiter == '`') {
			int selected = lineBuffer.takeInt();
			menuItemsB.add(Integer.valueOf(selected));
			menuDelimiter = '~';
		} else if (menuDelimiter == '|') {
			lineBuffer.append((byte) '~');
		} else {
			lineBuffer.append((byte) '~');
		}
	}

	/**
	 * '`' gives selected indices only before the first '~' or '|'; after that it is kept as
	 * literal text.
	 */
	private void parseMenuAccent() {
		if (menuDelimiter == '{') {
			mainText = lineBuffer.takeString();
			menuDelimiter = '`';
		} else if (menuDelimiter == '`') {
			int selected = lineBuffer.takeInt();
			menuItemsB.add(Integer.valueOf(selected));
			menuDelimiter = '`';
		} else {
			lineBuffer.append((byte) '`');
		}
	}

	/**
	 * For "{*Pick`1`3~Choose|A|B|C}": main text "Pick", selected 1 and 3, prompt "Choose", and
	 * options A, B and C.
	 */
	private void storeMenuField() {
		if (menuDelimiter == '{') {
			mainText = lineBuffer.takeString();
		} else if (menuDelimiter == '`') {
			int selected = lineBuffer.takeInt();
			menuItemsB.add(Integer.valueOf(selected));
		} else if (menuDelimiter == '~') {
			promptText = lineBuffer.takeString();
		} else {
			secondaryText = lineBuffer.takeString();
			menuItemsA.add(secondaryText.trim());
		}
		menuDelimiter = '|';
	}

	/**
	 * The next eight bytes become hash digits.
	 */
	private void beginPendingHash() {
		hashPos = 0;
	}

	// all the hash bytes have been received
	private boolean isHashTimedOut() {
		return hashPos >= 8;
	}

	private boolean isHashPending() {
		return hashPos >= 0;
	}

	// returns true if b was taken as a hash byte
	private boolean collectHashByte(byte b) {
		boolean collecting = true;
		if (hashPos < 0) {
			collecting = false;
		} else if (hashPos < hashBytes.length) {
			byteCount++;
			hashBytes[hashPos++] = b;
		}
		return collecting;
	}

	/**
	 * The numbers go back to the Integer.MAX_VALUE sentinel, and the text fields become null,
	 * except mainText, which becomes empty.
	 */
	private void clearNumberFields() {
		mainText = "";
		secondaryText = null;
		numberCurrent = Integer.MAX_VALUE;
		numberMax = Integer.MAX_VALUE;
		numberMin = Integer.MAX_VALUE;
		scaleText = null;
		offsetText = null;
		unitText = null;
	}

	/**
	 * '|' or '}' ends a field and emits a row shaped by how far its fields got. For
	 * "{.T|A~on|B`5`10`0~V}": prompt "T", row A with text "on", then row B with current 5, max 10,
	 * min 0 and unit "V". A trailing "|}" emits an empty row that trimBlankRows later removes.
	 */
	private void parseRowField(byte b) {
		switch (menuState) {
			case START_PROMPT:
				promptText = lineBuffer.takeStringOrNull();
				clearNumberFields();
				break;
			case START_ACCENT_REQUEST:
				accentLevel = lineBuffer.takeInt();
				clearNumberFields();
				break;
			case MENU_ITEM_CMD:
				mainText = lineBuffer.takeString();
				addConfigRow(mainText, "");
				clearNumberFields();
				break;
			case MENU_ITEM_TILDA_TXT:
				secondaryText = lineBuffer.takeString();
				addConfigRow(mainText, secondaryText);
				clearNumberFields();
				break;
			case MENU_NUMBER_CURRENT:
				numberCurrent = lineBuffer.takeInt();
				addNumericRow(mainText, secondaryText, numberCurrent, Integer.MAX_VALUE, Integer.MAX_VALUE);
				clearNumberFields();
				break;
			case MENU_NUMBER_ACCENT_MAX:
				numberMax = lineBuffer.takeInt();
				addNumericRow(mainText, secondaryText, numberCurrent, numberMax, Integer.MAX_VALUE);
				clearNumberFields();
				break;
			case MENU_NUMBER_ACCENT_MIN:
				numberMin = lineBuffer.takeInt();
				addNumericRow(mainText, secondaryText, numberCurrent, numberMax, numberMin);
				clearNumberFields();
				break;
			case MENU_UNIT:
				unitText = lineBuffer.takeStringOrNull();
				addFullRow(mainText, secondaryText, numberCurrent, numberMax, numberMin, scaleText, offsetText, unitText);
				clearNumberFields();
				break;
			case MENU_UNIT_TILDA_SCALE:
				scaleText = lineBuffer.takeString();
				addFullRow(mainText, secondaryText, numberCurrent, numberMax, numberMin, scaleText, offsetText, unitText);
				clearNumberFields();
				break;
			case MENU_UNIT_TILDA_OFFSET:
				offsetText = lineBuffer.takeStringOrNull();
				addFullRow(mainText, secondaryText, numberCurrent, numberMax, numberMin, scaleText, offsetText, unitText);
				clearNumberFields();
				break;
			case END:
				break;
			default:
				lineBuffer.append(b);
				break;
		}
		// After each '|', the next field is a new row's label; after '}', later fields are
		// ignored.
		if (b == '}') {
			menuState = MenuParseState.END;
		} else if (b == '|') {
			menuState = MenuParseState.MENU_ITEM_CMD;
		}
	}

	/**
	 * '`' steps from the label to current, max and min. After the prompt it reads the accent level
	 * at the next '|'. In other states it is kept as literal text.
	 */
	private void parseRowAccent() {
		switch (menuState) {
			case START_PROMPT:
				promptText = lineBuffer.takeStringOrNull();
				menuState = MenuParseState.START_ACCENT_REQUEST;
				break;
			case MENU_ITEM_CMD:
				mainText = lineBuffer.takeString();
				menuState = MenuParseState.MENU_NUMBER_CURRENT;
				break;
			case MENU_ITEM_TILDA_TXT:
				secondaryText = lineBuffer.takeString();
				menuState = MenuParseState.MENU_NUMBER_CURRENT;
				break;
			case MENU_NUMBER_CURRENT:
				numberCurrent = lineBuffer.takeInt();
				menuState = MenuParseState.MENU_NUMBER_ACCENT_MAX;
				break;
			case MENU_NUMBER_ACCENT_MAX:
				numberMax = lineBuffer.takeInt();
				menuState = MenuParseState.MENU_NUMBER_ACCENT_MIN;
				break;
			default:
				lineBuffer.append((byte) '`');
				break;
		}
	}

	/**
	 * '~' moves from the label to the text, or from a number to the unit, then scale and offset;
	 * in other states, including the prompt, it is kept as literal text.
	 */
	private void parseRowTilde() {
		switch (menuState) {
			case MENU_ITEM_CMD:
				mainText = lineBuffer.takeString();
				menuState = MenuParseState.MENU_ITEM_TILDA_TXT;
				break;
			case MENU_ITEM_TILDA_TXT:
				secondaryText = lineBuffer.takeString();
				menuState = MenuParseState.MENU_UNIT;
				break;
			case MENU_NUMBER_CURRENT:
				numberCurrent = lineBuffer.takeInt();
				menuState = MenuParseState.MENU_UNIT;
				break;
			case MENU_NUMBER_ACCENT_MAX:
				numberMax = lineBuffer.takeInt();
				menuState = MenuParseState.MENU_UNIT;
				break;
			case MENU_NUMBER_ACCENT_MIN:
				numberMin = lineBuffer.takeInt();
				menuState = MenuParseState.MENU_UNIT;
				break;
			case MENU_UNIT:
				unitText = lineBuffer.takeStringOrNull();
				menuState = MenuParseState.MENU_UNIT_TILDA_SCALE;
				break;
			case MENU_UNIT_TILDA_SCALE:
				scaleText = lineBuffer.takeString();
				menuState = MenuParseState.MENU_UNIT_TILDA_OFFSET;
				break;
			default:
				lineBuffer.append((byte) '~');
				break;
		}
	}

	// {+ image cmd
	private void parseRowCmd(byte b) {
		// The raw bytes are attached only when the header carried one number; a header with no
		// numbers or with several describes a non-raw image.
		if (b == '}') {
			if (!isHashPending()) {
				parseRowEndField();
				commandComplete = true;
			}
			if (host.isReady() && !isHashTimedOut()) {
				beginPendingHash();
			} else {
				cancelCharTimer();
				stopParsing2();
				if (commandComplete) {
					synchronized (bufferLock) {
						if (imageFlag) {
							imageBuffer.setImageData(imageBytes, imageByteCount);
						}
						messageHandler.sendImage(imageBuffer, getByteCount());
					}
				}
				resetParser();
			}
		} else if (b == '|') {
			parseImageTextField();
		} else if (b == '`') {
			parseImageNumberField();
		} else if (b == '~') {
			parseImageTextEnd();
		} else {
			lineBuffer.append(b);
		}
	}

	/**
	 * Stores the last field and then builds the header, or adds an update item when no raw data is
	 * involved. A '}' in any other state, such as after raw data, marks the image state as an
	 * error.
	 */
	private void parseRowEndField() {
		switch (imageState) {
			case IMAGE_START:
				createImageBuffer();
				break;
			case IMAGE_TEXT_N:
			case IMAGE_NUMBER_N:
				if (imageState == ImageParseState.IMAGE_NUMBER_N) {
					addImageNumber(lineBuffer.takeInteger());
				} else if (imageState == ImageParseState.IMAGE_TEXT_N) {
					addImageText(lineBuffer.takeStringOrNull());
				}
				if (imageBuffer == null) {
					createImageBuffer();
					break;
				}
				if (!imageFlag) {
					createImageBuffer();
				}
				break;
			default:
				imageState = ImageParseState.IMAGE_ERROR;
				break;
		}
		resetImageFields();
	}

	/**
	 * '|' closes a field group. For "{+pic~img`3|ABC}": texts "pic" and "img" and number 3 form a
	 * one-number header, so imageLength is 3 and the next three bytes, ABC, are taken as raw data.
	 */
	private void parseImageTextField() {
		switch (imageState) {
			case IMAGE_START:
				addImageText(lineBuffer.takeStringOrNull());
				createImageBuffer();
				imageState = ImageParseState.IMAGE_TEXT_N;
				break;
			case IMAGE_TEXT_N:
			case IMAGE_NUMBER_N:
				if (imageState == ImageParseState.IMAGE_NUMBER_N) {
					addImageNumber(lineBuffer.takeInteger());
				} else if (imageState == ImageParseState.IMAGE_TEXT_N) {
					addImageText(lineBuffer.takeStringOrNull());
				}
				if (imageBuffer == null) {
					createImageBuffer();
					if (imageFlag) {
						// image data bytes follow
						if (imageLength > 0) {
							imageState = ImageParseState.IMAGE_DATA;
							break;
						}
						// A header length of 0, or a missing one, skips straight past the data.
						imageState = ImageParseState.IMAGE_DATA_END;
						break;
					}
					imageState = ImageParseState.IMAGE_TEXT_N;
					break;
				}
				createImageBuffer();
				imageState = ImageParseState.IMAGE_TEXT_N;
				break;
			// After raw data, separators are kept as literal text.
			case IMAGE_DATA_END:
				lineBuffer.append((byte) '|');
				break;
			default:
				imageState = ImageParseState.IMAGE_ERROR;
				break;
		}
		resetImageFields();
	}

	/**
	 * The number count picks the header shape: none gives a text image, one gives raw data of that
	 * length (5000 is capped to 1024), and two or more give a sized image from the first two
	 * numbers and three texts. Any later group adds an ImageUpdateItem.
	 */
	private void createImageBuffer() {
		synchronized (v2Lock) {
			if (imageBuffer == null) {
				int numberCount = imageNumberCount;
				if (numberCount == 0) {
					imageBuffer = new ImageTypeData(imageTexts[0], imageTexts[1], host.getSettings(), getV2Menu());
				} else if (numberCount == 1) {
					if (imageNumbers[0] == null) {
						imageLength = 0;
					} else {
						imageLength = imageNumbers[0];
					}
					imageFlag = true;
					if (imageLength > 1024) {
						imageLength = 1024;
						imageNumbers[0] = imageLength;
					}
					imageBytes = new byte[1024];
					imageBuffer = new ImageTypeData(imageLength, imageTexts[0], imageTexts[1], host.getSettings(), getV2Menu());
				} else {
					imageBuffer = new ImageTypeData(imageNumbers[0], imageNumbers[1], imageTexts[1], imageTexts[0], imageTexts[2], host.getSettings(), getV2Menu());
				}
			} else {
				ImageUpdateItem updateItem = new ImageUpdateItem(imageTexts[0], imageNumbers[0], imageNumbers[1], imageNumbers[2], imageNumbers[3]);
				imageBuffer.addUpdateItem(updateItem);
			}
			resetImageFields();
		}
	}

	/**
	 * '`' starts or continues the numbers of the current group.
	 */
	private void parseImageNumberField() {
		switch (imageState) {
			case IMAGE_START:
				addImageText(lineBuffer.takeStringOrNull());
				imageState = ImageParseState.IMAGE_NUMBER_N;
				break;
			case IMAGE_TEXT_N:
				addImageText(lineBuffer.takeStringOrNull());
				imageState = ImageParseState.IMAGE_NUMBER_N;
				break;
			case IMAGE_NUMBER_N:
				addImageNumber(lineBuffer.takeInteger());
				imageState = ImageParseState.IMAGE_NUMBER_N;
				break;
			case IMAGE_DATA_END:
				lineBuffer.append((byte) '`');
				break;
			default:
				imageState = ImageParseState.IMAGE_ERROR;
				break;
		}
	}

	/**
	 * '~' starts or continues the texts of the current group.
	 */
	private void parseImageTextEnd() {
		switch (imageState) {
			case IMAGE_START:
				addImageText(lineBuffer.takeStringOrNull());
				imageState = ImageParseState.IMAGE_TEXT_N;
				break;
			case IMAGE_TEXT_N:
				addImageText(lineBuffer.takeStringOrNull());
				imageState = ImageParseState.IMAGE_TEXT_N;
				break;
			case IMAGE_NUMBER_N:
				addImageNumber(lineBuffer.takeInteger());
				imageState = ImageParseState.IMAGE_TEXT_N;
				break;
			case IMAGE_DATA_END:
				lineBuffer.append((byte) '~');
				break;
			default:
				imageState = ImageParseState.IMAGE_ERROR;
				break;
		}
	}

	/**
	 * The count stops at 4, so a sixth number overwrites slot 4 rather than overrunning the array.
	 */
	private void addImageNumber(Integer number) {
		imageNumbers[imageNumberCount++] = number;
		if (imageNumberCount >= imageNumbers.length) {
			imageNumberCount = imageNumbers.length - 1;
		}
	}

	/**
	 * The count stops at 2, so a fourth text overwrites slot 2.
	 */
	private void addImageText(String text) {
		imageTexts[imageTextCount++] = text;
		if (imageTextCount >= imageTexts.length) {
			imageTextCount = imageTexts.length - 1;
		}
	}

	/**
	 * Also clears lineBuffer, which is why the menu parsers call it after each field.
	 */
	private void resetImageFields() {
		lineBuffer.clear();
		for (int i = 0; i < imageNumbers.length; i++) {
			imageNumbers[i] = null;
		}
		for (int i = 0; i < imageTexts.length; i++) {
			imageTexts[i] = null;
		}
		imageNumberCount = 0;
		imageTextCount = 0;
	}

	private void clearCurrentMenuItem() {
		this.currentMenuItem = null;
	}

	// {, new menu and {; menu update
	private void parseMenuItemCmd(byte b, boolean isUpdate) {
		// Delivery of an update touches both locks, always taking bufferLock before v2Lock.
		if (b == '}') {
			if (!isHashPending()) {
				parseMenuItemCmdField(b, isUpdate);
				commandComplete = true;
			}
			if (host.isReady() && !isHashTimedOut()) {
				beginPendingHash();
			} else {
				cancelCharTimer();
				stopParsing2();
				if (commandComplete) {
					synchronized (bufferLock) {
						// An update changes the stored menu in place and hides it, or builds one
						// from the chain when none exists.
						if (isUpdate) {
							Menu2 menu;
							synchronized (v2Lock) {
								menu = getV2Menu();
								if (menu == null) {
									if (debug) {
										Log.d(className, " parseV2_MenuCmd: null v2_menu");
									}
									menu = new Menu2(menuBackground, menuPrompt, null, null, firstMenuItem, "");
								} else {
									if (debug) {
										Log.d(className, " parseV2_MenuCmd: v2_menu is cmd:" + menu.getBackground() + " head:" + menu.getFirstItem());
									}
									menu.update(menuBackground, menuPrompt, menuNumber, firstMenuItem);
									menu.hide();
								}
								menu.setBackground(host.getSettings());
								setV2MenuField(menu);
							}
							messageHandler.sendMenuUpdate(menu, getByteCount());
						} else {
							Menu2 menu;
							synchronized (v2Lock) {
								// A new menu initialises its whole item chain before the Menu2 is
								// built with the title, which may carry duplicate errors.
								MenuItem2.initAll(firstMenuItem);
								menu = new Menu2(menuBackground, menuPrompt, menuNumber, menuVersion, firstMenuItem, menuTitle);
								setV2MenuField(menu);
							}
							messageHandler.sendMenu(menu, getByteCount());
						}
						getV2Menu().updateChain();
					}
				}
				resetParser();
			}
		} else if (b == '|') {
			parseMenuItemCmdField(b, isUpdate);
		} else if (b == '`') {
			parseMenuItemAccent(isUpdate);
		} else if (b == '~') {
			parseMenuItemTilde(isUpdate);
		} else {
			lineBuffer.append(b);
		}
	}

	/**
	 * Header fields come first: background, then '~' prompt, '~' version, or '`' number. After '|'
	 * each field names an item whose '~' texts and '`' numbers follow. "{,bg~Hi`3~v1|A~On`1|B}"
	 * sets background, prompt, number 3 and version "v1", then items from "A" (text "On", number
	 * 1) and "B".
	 */
	void parseMenuItemCmdField(byte b, boolean isUpdate) {
		switch (newMenuState) {
			case NEW_START_PROMPT_BKGND:
				menuBackground = lineBuffer.takeStringOrNull();
				break;
			case NEW_START_PROMPT:
				menuPrompt = lineBuffer.takeStringOrNull();
				break;
			case NEW_START_ACCENT_REREQUEST:
				menuNumber = lineBuffer.takeInteger();
				break;
			case NEW_START_VERSION:
				if (isUpdate) {
					menuVersion = null;
					break;
				}
				menuVersion = lineBuffer.takeString();
				break;
			case NEW_MENU_ITEM_CMD:
				currentMenuItem = addMenuItem(lineBuffer.takeString(), isUpdate);
				break;
			case NEW_TEXT_N:
				addTextToMenuItem(lineBuffer.takeStringOrNull(), isUpdate);
				break;
			case NEW_NUMBER_N:
				addNumberToMenuItem(lineBuffer.takeInteger(), isUpdate);
				break;
			default:
				break;
		}
		if (b == '}') {
			newMenuState = NewProtocolState.NEW_END;
		} else if (b == '|') {
			newMenuState = NewProtocolState.NEW_MENU_ITEM_CMD;
			// Clearing the current item at each '|' keeps stray fields from attaching to the
			// previous item.
			clearCurrentMenuItem();
		}
		resetImageFields();
	}

	private void parseMenuItemAccent(boolean isUpdate) {
		switch (newMenuState) {
			case NEW_START_PROMPT_BKGND:
				menuBackground = lineBuffer.takeStringOrNull();
				newMenuState = NewProtocolState.NEW_START_ACCENT_REREQUEST;
				break;
			case NEW_START_PROMPT:
				menuPrompt = lineBuffer.takeStringOrNull();
				newMenuState = NewProtocolState.NEW_START_ACCENT_REREQUEST;
				break;
			case NEW_START_ACCENT_REREQUEST:
				menuNumber = lineBuffer.takeInteger();
				// A second '`' in the header is an error state whose fields are discarded until
				// the next '|'.
				newMenuState = NewProtocolState.NEW_ERROR;
				break;
			case NEW_START_VERSION:
				if (isUpdate) {
					menuVersion = null;
				} else {
					menuVersion = lineBuffer.takeString();
				}
				newMenuState = NewProtocolState.NEW_START_ACCENT_REREQUEST;
				break;
			case NEW_MENU_ITEM_CMD:
				currentMenuItem = addMenuItem(lineBuffer.takeString(), isUpdate);
				newMenuState = NewProtocolState.NEW_NUMBER_N;
				break;
			case NEW_TEXT_N:
				addTextToMenuItem(lineBuffer.takeStringOrNull(), isUpdate);
				newMenuState = NewProtocolState.NEW_NUMBER_N;
				break;
			case NEW_NUMBER_N:
				addNumberToMenuItem(lineBuffer.takeInteger(), isUpdate);
				newMenuState = NewProtocolState.NEW_NUMBER_N;
				break;
			default:
				// discard
				lineBuffer.takeString();
				break;
		}
	}

	private void parseMenuItemTilde(boolean isUpdate) {
		switch (newMenuState) {
			case NEW_START_PROMPT_BKGND:
				menuBackground = lineBuffer.takeStringOrNull();
				newMenuState = NewProtocolState.NEW_START_PROMPT;
				break;
			case NEW_START_PROMPT:
				menuPrompt = lineBuffer.takeStringOrNull();
				newMenuState = NewProtocolState.NEW_START_VERSION;
				break;
			case NEW_START_ACCENT_REREQUEST:
				menuNumber = lineBuffer.takeInteger();
				newMenuState = NewProtocolState.NEW_START_VERSION;
				break;
			case NEW_MENU_ITEM_CMD:
				currentMenuItem = addMenuItem(lineBuffer.takeString(), isUpdate);
				newMenuState = NewProtocolState.NEW_TEXT_N;
				break;
			case NEW_TEXT_N:
				addTextToMenuItem(lineBuffer.takeStringOrNull(), isUpdate);
				newMenuState = NewProtocolState.NEW_TEXT_N;
				break;
			case NEW_NUMBER_N:
				addNumberToMenuItem(lineBuffer.takeInteger(), isUpdate);
				newMenuState = NewProtocolState.NEW_TEXT_N;
				break;
			default:
				// discard
				lineBuffer.takeString();
				break;
		}
	}

	/**
	 * Ignored when there is no current item, for example after a duplicate or empty item name.
	 */
	private void addTextToMenuItem(String text, boolean isUpdate) {
		synchronized (bufferLock) {
			if (currentMenuItem != null) {
				currentMenuItem.addText(text, isUpdate);
			}
		}
	}

	private void addNumberToMenuItem(Integer number, boolean isUpdate) {
		synchronized (bufferLock) {
			if (currentMenuItem != null) {
				currentMenuItem.addNumber(number, isUpdate);
			}
		}
	}

	/**
	 * @param itemCmdParsed menu item text
	 * @param isUpdate      if true the item with the same cmd is updated
	 * @return the added or updated item, null if none
	 */
	private MenuItem2 addMenuItem(String itemCmdParsed, boolean isUpdate) {
		MenuItem2 result = null;
		synchronized (bufferLock) {
			// Built from the field text by MenuItem2.appendBgTag; an item with an empty command is
			// dropped and null is returned.
			MenuItem2 newMenuItem = MenuItem2.appendBgTag(itemCmdParsed);
			if (debug)
				Log.d(className, "addNewMenuItem update:" + isUpdate + " newItem:" + newMenuItem.dump());
			newMenuItem.updateImageFlag();

			if (newMenuItem.getCommand().length() != 0) {
				if (firstMenuItem == null) {
					firstMenuItem = newMenuItem;
					lastMenuItem = newMenuItem;
					result = newMenuItem;
				} else {
					// An update looks the item up by command and copies the new values into it; a
					// new menu rejects a duplicate command, notes an error in menuTitle and
					// returns null so the item's fields are dropped.
					MenuItem2 found = MenuItem2.findByCommand(firstMenuItem, newMenuItem.getCommand());
					if (isUpdate) {
						if (found != null) {
							found.copyFrom(newMenuItem);
							found.updateImageFlag();
						}
						if (debug)
							Log.d(className, "addNewMenuItem update return existing item:" + found.dump());
						result = found;
					} else if (found != null) {
						menuTitle = menuTitle + "<bw>\nError: Duplicate cmd <b>" + newMenuItem.getCommand() + "</bw>";
					} else {
						// append2 returns the appended item, which becomes the new tail.
						lastMenuItem = lastMenuItem.append2(newMenuItem);
						result = newMenuItem;
					}
				}
			}
			return result;
		}
	}

	// {. rows and {: rows update
	private void parseMenuItemTildeRow(byte b, boolean isUpdate) {
		// '.' normalises its rows before trimming and ':' only trims. Both remove rows whose text
		// is blank.
		if (b == '}') {
			if (!isHashPending()) {
				parseRowField(b);
				commandComplete = true;
			}
			if (host.isReady() && !isHashTimedOut()) {
				beginPendingHash();
			} else {
				cancelCharTimer();
				stopParsing2();
				if (commandComplete) {
					synchronized (bufferLock) {
						if (isUpdate) {
							pendingRows = trimBlankRows(pendingRows, false);
							messageHandler.sendUpdateMenu(promptText, pendingRows, accentLevel, getByteCount());
						} else {
							MenuRow.normalizeRows(pendingRows);
							pendingRows = trimBlankRows(pendingRows, false);
							messageHandler.sendNewMenu(promptText, pendingRows, accentLevel, getByteCount());
						}
					}
				}
				resetParser();
			}
		} else if (b == '|') {
			parseRowField(b);
		} else if (b == '`') {
			parseRowAccent();
		} else if (b == '~') {
			parseRowTilde();
		} else {
			lineBuffer.append(b);
		}
	}

	// {^ rows
	private void parseSelectRow(byte b) {
		// A '^' command is complete only when at least one row was parsed.
		if (b == '}') {
			if (!isHashPending()) {
				parseRowField(b);
				commandComplete = getPendingCount() != 0;
			}
			if (host.isReady() && !isHashTimedOut()) {
				beginPendingHash();
			} else {
				cancelCharTimer();
				stopParsing2();
				if (commandComplete) {
					MenuRow.normalizeRows(pendingRows);
					pendingRows = trimBlankRows(pendingRows, true);
					messageHandler.sendNavigationMenu(pendingRows, promptText, accentLevel, getByteCount());
				}
				resetParser();
			}
		} else if (b == '|') {
			parseRowField(b);
		} else if (b == '`') {
			parseRowAccent();
		} else if (b == '~') {
			parseRowTilde();
		} else {
			lineBuffer.append(b);
		}
	}

	/**
	 * A label and format row with every number left at the Integer.MAX_VALUE sentinel and no
	 * scale, offset or unit.
	 */
	public void addConfigRow(String labelText, String formatText) {
		synchronized (bufferLock) {
			addFullRow(labelText, formatText, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, null, null, null);
		}
	}

	private void addNumericRow(String labelText, String text, int current, int max, int min) {
		synchronized (bufferLock) {
			addFullRow(labelText, text, current, max, min, null, null, null);
		}
	}

	/**
	 * Takes the head of the recycled pool when there is one and appends to pendingRows.
	 */
	private void addFullRow(String label, String text, int current, int max, int min, String scale, String offset, String unit) {
		synchronized (bufferLock) {
			// reuse a recycled row if there is one
			MenuRow row = rowPool;
			if (row == null) {
				row = new MenuRow();
			} else {
				rowPool = rowPool.detachNext();
			}
			row.populate(label, text, current, max, min, scale, offset, unit);
			if (pendingRows == null) {
				pendingRows = row;
				pendingTail = row;
			} else {
				pendingTail = pendingTail.appendNext(row);
			}
		}
	}

	/**
	 * removes rows without text, when isUpdate the first 5 rows are kept
	 * and their sliders changed to number rows
	 */
	public MenuRow trimBlankRows(MenuRow head, boolean isUpdate) {
		// Padding goes through addConfigRow onto pendingRows, so it reaches head only when head is
		// pendingRows, as in parseSelectRow. Two rows become five, with three blank ones; slider
		// rows among the first five become numeric rows; after the fifth row, blank rows are
		// removed.
		if (isUpdate) {
			int size = (head != null) ? head.count() : 0;
			for (; size < 5; size++) {
				addConfigRow("", "");
			}
			int index = 0;
			MenuRow prev = null;
			MenuRow cur = head;
			while (cur != null) {
				if (index >= 5) {
					break;
				}
				index++;
				// convert old sliders to just a number row
				if ((cur.getRowType() == RowType.SLIDER_ROW)
						|| (cur.getRowType() == RowType.SLIDER_TEXT_ROW)) {
					cur.setRowType(RowType.NUMERIC_ROW);
				}
				prev = cur;
				cur = cur.getNext();
			}
			// delete any rows without text
			while (cur != null) {
				if (cur.getText().trim().length() == 0) {
					// splice unlinks cur after prev and returns its successor; the removed row
					// goes back to the pool.
					MenuRow nextRow = cur.splice(prev);
					if (cur == head) {
						head = nextRow;
					}
					recycleRow(cur);
					cur = nextRow;
				} else {
					prev = cur;
					cur = cur.getNext();
				}
			}
		} else {
			MenuRow cur = head;
			MenuRow prev = null;
			while (cur != null) {
				if (cur.getText().trim().length() == 0) {
					MenuRow nextRow = cur.splice(prev);
					if (cur == head) {
						head = nextRow;
					}
					recycleRow(cur);
					cur = nextRow;
				} else {
					prev = cur;
					cur = cur.getNext();
				}
			}
		}
		return head;
	}

	/**
	 * Cancels the Timer permanently; setCharTimeout can still create tasks afterwards but has
	 * nothing to schedule them on.
	 */
	public void stopTimer() {
		synchronized (numberLock) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

}
