/*
 * Manages one pfod device connection over TCP, SMS, Bluetooth LE or classic Bluetooth, chosen in
 * connect(boolean) from the stored device type. Outgoing commands go through sendTracked: if a
 * message is already in flight they wait in commandQueue, otherwise sendToDevice wraps them in
 * braces, optionally appends a keyed hash, remembers them as currentMessage and writes them to the
 * listener. Replies enter handleMessage, which updates the navigation path, advances the
 * challenge/response authentication and starts the view activity for the message type with its
 * bundle. Incoming bytes pass through appendInput into rolling text buffers, and each completed
 * line is parsed as CSV numbers into per-column-count plot maps. The static lock guards command
 * and activity state, bufferLock guards the byte buffers, and settings.menuItems guards the plot
 * data.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import au.com.ralmefen.hash.KeyedHash;
import au.com.ralmefen.pfodAppBase.MultiListSelectionViewActivity;
import au.com.ralmefen.pfodAppBase.NavigationHost;
import au.com.ralmefen.pfodAppBase.NavigationMenuViewActivity;
import au.com.ralmefen.pfodAppBase.NewMenuViewActivity;
import au.com.ralmefen.pfodAppBase.PfodBaseActivity2;
import au.com.ralmefen.pfodAppBase.TextFilter;
import au.com.ralmefen.pfodAppBase.PlotActivity;
import au.com.ralmefen.pfodAppBase.Refreshable;
import au.com.ralmefen.pfodAppBase.SMSwaitingForConnectionViewActivity;
import au.com.ralmefen.pfodAppBase.SingleListSelectionViewActivity;
import au.com.ralmefen.pfodAppBase.StreamingRawDataViewActivity;
import au.com.ralmefen.pfodAppBase.StringResourceIds;
import au.com.ralmefen.pfodAppBase.TextInputViewActivity;
import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;
import au.com.ralmefen.pfodAppBase.XSliderViewActivity;
import au.com.ralmefen.pfodAppBase.comms.ByteSender;
import au.com.ralmefen.pfodAppBase.comms.DeviceConnection;
import au.com.ralmefen.pfodAppBase.comms.MessageType;
import au.com.ralmefen.pfodAppBase.comms.PfodParser;
import au.com.ralmefen.pfodAppBase.comms.PfodServiceHandler;
import au.com.ralmefen.pfodAppBase.connection.ConnectionRow;
import au.com.ralmefen.pfodAppBase.menu.Menu2;
import au.com.ralmefen.pfodAppBase.menu.ProtocolVersion;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Connection hub for a single pfod device.
 * Owns the transport connection, the command queue, authentication tracking
 * and the values exposed to the UI layer.
 */
public class ConnectionController implements ConnectionCallbacks, AppHost {

    /**
     * Broadcast through LocalBroadcastManager: broadcastAppendRawData sends the first when raw
     * text is appended, and notifyPlotData sends the second when a plot series has grown.
     */
    private static Intent appendRawDataIntent = new Intent("au.com.ralmefen.pfodAppBase.appendRawDataIntentFilter");
    private static Intent newPlotDataIntent = new Intent("au.com.ralmefen.pfodAppBase.newPlotDataIntentFilter");

    /**
     * Static, so every instance and the static getCurrentActivity share one monitor; Java monitors
     * are reentrant, so nested calls such as sendTracked into queueMessage do not deadlock.
     */
    public static final Object lock = new Object();

    public Object getLock() {
        return lock;
    }

    /* Accessor helpers that expose the shared session state backed by ConnectionData. */
    @Override
    public ConnectionData getSession() {
        // Returns the ConnectionData passed to the constructor; most device details below are read
        // from it.
        return settings;
    }

    public pfodAppStateService getStateService() {
        return stateService;
    }

    public String getDeviceName() {
        return settings.getMainMenuTitle();
    }

    /**
     * getDeviceDisplayName falls back to this value when settings holds no connection name.
     */
    public String getDeviceAddress() {
        return settings.getStatusText();
    }


    /**
     * Static, so a pending reconnect is seen through isReconnecting without an instance; set by
     * connect() and cleared by disconnect() and the constructor.
     */
    private static boolean reconnectPending = false;

    /**
     * Handle of the single delayed task run on scheduler; scheduleTask replaces it,
     * stopScheduledTask cancels it, and null means nothing is scheduled.
     */
    private volatile ScheduledFuture scheduledTask;

    /**
     * Keep-alive commands go out only while this is true; connect(boolean) clears it first and
     * sets it again only for network device types.
     */
    private boolean keepAliveAllowed = false;

    private final boolean stopped = false;

    private final ConnectionData settings;

    private final pfodAppStateService stateService;

    /**
     * Parser that sendTracked feeds a cached menu row into, so a cached menu can be shown without
     * waiting for the device; null turns that off.
     */
    private PfodParser rawDataSink = null;


    public String addressErrorHeader = "";
    public String addressErrorDetail = "";
    private String blankAddressMessage = "";
    private boolean closed = false;

    /**
     * Refreshed by connect(boolean) from the telephony SIM state and used to decide whether mobile
     * data can carry the connection.
     */
    private boolean simReady = false;
    private TelephonyManager telephonyManager = null;
    private PhoneStateListener phoneStateListener = null;

    boolean cancelled = false;

    /**
     * menuLock guards the hand-off of menus: attachMenu parks a decoded menu in pendingMenu, and
     * promoteMenu moves it into currentMenu when a V2 menu message is handled.
     */
    private final Object menuLock = new Object();
    private Menu2 pendingMenu = null;
    private volatile Menu2 currentMenu = null;


    /**
     * Runs the keep-alive task; created only in the constructor and cancelled and nulled in
     * shutdownConnection, after which startKeepAlive builds a task but cannot schedule it.
     */
    private Timer taskTimer = null;
    private KeepAliveTimerTask keepAliveTask = null;
    private static final int KEEP_ALIVE_TIMEOUT = 5000;
    /**
     * The keep-alive tick period is derived from this, e.g. 5000 / 20 = 250 ms; zero turns
     * keep-alive off.
     */
    private int timeoutMillis = KEEP_ALIVE_TIMEOUT;

    /**
     * Moves AUTHENICATED to AUTHENICATION_REQUESTED in handleAuthentication, then to
     * AUTHENICATION_RESPONDED in respondToChallenge, and back to AUTHENICATED once the exchange
     * ends.
     */
    private AuthStage authState = AuthStage.AUTHENICATED;
    /**
     * A challenge is CHALLENGE_LEN data bytes followed by one type byte, so respondToChallenge
     * expects 9 decoded bytes.
     */
    private static final int CHALLENGE_LEN = 8;
    private LocalBroadcastManager localBroadcastManager = null;


    private ValidationResult messageValidity = ValidationResult.VALID;


    /**
     * Shared by respondToChallenge and signPayload; each calls setKey before feeding bytes, so
     * neither depends on state left by the other.
     */
    private final KeyedHash digest = new KeyedHash();


    private String connectionTitle = "";
    /**
     * challengeBytes keeps the 8 bytes of the last accepted challenge; when the device
     * acknowledges the response they become sessionKey, and a non-empty sessionKey turns on
     * signing in signPayload.
     */
    private byte[] challengeBytes = new byte[0];
    private byte[] sessionKey = new byte[0];

    /**
     * Fed into each signed frame's hash and incremented after each one; reset to zero when
     * authentication completes.
     */
    private long hashCounter = 0L;

    /* Authentication / hash bookkeeping (sessionKey/hashCounter hold per-connection secrets). */
    public boolean sendEnabled = false;
    public final char separatorChar = '_';
    public final String separator = "_";


    /**
     * Transport created in connect(boolean); null until then and again after closeSession.
     */
    private DeviceConnection deviceConnection = null;

    /**
     * Holds the latest status text set by connect(boolean), such as WiFi, mobile data or Bluetooth
     * availability.
     */
    private String pendingCommand = "";


    /**
     * The command awaiting a reply; Command.EMPTY means nothing is in flight, and while it is not
     * empty sendTracked queues new commands instead of sending them.
     */
    private volatile Command currentMessage = Command.EMPTY;
    private volatile QueuedCmdStack commandQueue = new QueuedCmdStack();
    private volatile boolean busy = false;
    private boolean partialSliderShown = false;

    private boolean pendingReply = false;
    private boolean ackReceived = false;
    private boolean sliderOpen = false;
    private boolean suspendedSlider = false;

    public final int rawSmallSize = 512;
    /**
     * When a text buffer reaches textMaxSize - 1 bytes, appendInput drops its oldest textStepSize
     * bytes, e.g. 5119 becomes 4095.
     */
    public final int rawMaxSize = 5 * 1024; // maximum buffer size, trimmed when exceeded
    public final int rawStepSize = 1024; // amount trimmed when the maximum is reached
    public final int textSmallSize = 512;
    public final int textMaxSize = 5 * 1024; // maximum buffer size, trimmed when exceeded
    public final int textStepSize = 1024; // amount trimmed when the maximum is reached


    private int rawLength = 0;
    /**
     * Index in rawBuffer where the next CSV line starts; appendInput shifts it back with each trim
     * and clamps it at zero.
     */
    private int rawScanPos = 0;
    /**
     * Sized by textMaxSize, which equals rawMaxSize, so the raw trim at rawMaxSize - 1 keeps every
     * write in range.
     */
    private final byte[] rawBuffer = new byte[textMaxSize];
    private int asciiLength = 0;
    int charLength = 0;
    private final byte[] asciiBuffer = new byte[textMaxSize];
    private final char[] charBuffer = new char[textMaxSize];

    /**
     * Wraps the bundle last handed to a view activity; isConnectionBusy treats null as busy.
     */
    private SettingsHolder menuBundle = new SettingsHolder(new Bundle());
    /**
     * Guards rawBuffer, asciiBuffer, charBuffer, their lengths, crLfPending and rawWriter.
     */
    final Object bufferLock = new Object();
    private String waitingCloseText = "";
    private boolean suppressUi = false;

    public final int connectTimeoutMs = 10000;
    public final int pingTimeoutMs = 180000;
    /**
     * Cleared by onHashInvalid when auto reconnect was already on; canRetryConnect needs it true.
     */
    private boolean retryAllowed = true;


    private BluetoothAdapter bluetoothAdapter = null;

    int lineCount = 0;
    int pointCount = 0;

    /**
     * Body of the command whose screen is showing, "." at the root; updateFromMessageKind and
     * updateNavigation push it onto the settings path when moving to a sub menu.
     */
    private String currentCommand = ".";

    /**
     * Clears the navigation path, stops state-service notifications, then builds the single-thread
     * scheduler, the notifier and the router before loading the error strings.
     */
    public ConnectionController(Application appContext, ConnectionData settings, pfodAppStateService stateService) {
        this.appContext = appContext;
        this.settings = settings;
        settings.clearPath();
        this.stateService = stateService;
        stateService.stopNotifications();
        scheduler = new ScheduledThreadPoolExecutor(1);
        notifier = new ConnectionHandler(this, appContext);
        router = new PfodServiceHandler(this);

        localBroadcastManager = LocalBroadcastManager.getInstance(appContext);

        // Fails construction unless the writer's buffer holds at least MAX_RAW_DATA_SIZE (5120)
        // bytes.
        if (RawDataWriter.BUFFER_SIZE < MAX_RAW_DATA_SIZE) {
            throw new IllegalArgumentException("RawDataWriter.BUFFER_SIZE < MAX_RAW_DATA_SIZE");
        }

        closed = false;
        // The flag is static, so a new controller must not inherit a reconnect requested through
        // an earlier one.
        reconnectPending = false;

        waitingCloseText = this.appContext.getResources().getString(StringResourceIds.waiting_to_send_close_command);
        taskTimer = new Timer();

        phoneStateListener = new ServiceStateListener(this);

        addressErrorHeader = appContext.getString(StringResourceIds.error_opening_address_1);
        addressErrorDetail = appContext.getString(StringResourceIds.error_opening_address_2);
        blankAddressMessage = appContext.getString(StringResourceIds.blank_address);

    }

    /**
     * Logs every incoming byte; null when logging is off or storage is not writable, and accessed
     * under bufferLock.
     */
    private RawDataWriter rawWriter = null;

    public RawDataWriter getRawWriter() {
        return rawWriter;
    }


    /**
     * Set by markBackground; the next start2 flushes the raw writer once and clears it.
     */
    private boolean backgroundPending = false;

    public void markBackground() {
        backgroundPending = true;
    }

    @Override
    public void start2() {
        if (backgroundPending) {
            backgroundPending = false;
            if (rawWriter != null) {
                rawWriter.flush();
            }
        }

    }


    /**
     * The ringtone now playing, read by cancelRingtone on another thread, hence volatile.
     */
    private volatile Ringtone ringtone = null;
    private Object ringtoneLock = new Object();
    boolean ringtoneStopped = false;

    /**
     * Sets ringtoneStopped under ringtoneLock before stopping; playRingtone checks the same flag
     * under that lock before play, so a cancel that comes first stops a later play. Errors from
     * stop are ignored.
     */
    public void cancelRingtone() {
        synchronized (ringtoneLock) {
            ringtoneStopped = true;
            try {
                Ringtone current = ringtone;
                if (current != null) {
                    current.stop();
                }
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    /**
     * Clears the stop flag, then runs RepeatedActionTask with repeatCount on a new thread.
     */
    public void startRingtone(int repeatCount) {
        ringtoneStopped = false;
        (new Thread(new RepeatedActionTask(this, repeatCount))).start();
    }

    /**
     * Blocks the calling thread until the tone ends, polling isPlaying every 10 ms; a null or
     * blank selection does nothing.
     */
    public void playRingtone(String selection) {
        if (selection != null && selection.trim().length() > 0) {
            Ringtone r = RingtoneManager.getRingtone(appContext.getApplicationContext(), Uri.parse(selection));
            r.setStreamType(AudioManager.STREAM_NOTIFICATION);
            synchronized (ringtoneLock) {
                if (ringtoneStopped) {
                    return;
                }
                ringtone = r;
                r.play();
            }

            // Polling happens outside ringtoneLock so cancelRingtone can take the lock and stop
            // the tone while this loop runs.
            while (r.isPlaying()) {
                try {
                    Thread.sleep(10);
                } catch (Throwable t) {
                    // ignore
                }
            }
            r.stop();
        }
    }

    /**
     * sendLock guards lastData, the last framed bytes written, so stop() can send the same frame
     * again.
     */
    private Object sendLock = new Object();
    private byte[] lastData = new byte[0];
    static final int MAX_RAW_DATA_SIZE = 5 * 1024;


    public boolean isClosed() {
        return closed;
    }

    /**
     * Under lock, makes the host the default app config, replays the stored title, status and
     * progress state onto it, and passes it to the listener.
     */
    public void attachActivity(NavigationHost host) {
        synchronized (lock) {
            pfodAppStateService.setDefaultAppConfig(host);
            updateStatus(getConnectionTitle(), getStatusMessage(), isStatusVisible());
            if (getListener() != null) {
                getListener().setActivity(host);
            }
        }

    }

    /**
     * Clears only when the host leaving is the current default, so a late detach from an older
     * activity does not drop a newer one.
     */
    public void detachActivity(Activity host) {
        synchronized (lock) {
            if (pfodAppStateService.getDefaultAppConfig() == host) {
                pfodAppStateService.setDefaultAppConfig((NavigationHost) null);
                if (getListener() != null) {
                    getListener().setActivity((NavigationHost) null);
                }
            }
        }
    }

    public static NavigationHost getCurrentActivity() {
        synchronized (lock) {
            return ConnectionData.getListener();
        }
    }

    /**
     * Shuts the connection down, then dismisses the current activity only when its class is the
     * state service's pending class.
     */
    public void restartActivity() {
        stopServiceAndClose();
        if (getCurrentActivity() != null && getCurrentActivity().getClass() == stateService.getPendingClass()) {
            getCurrentActivity().onDismiss();
        }
    }

    public String getStateServiceText() {
        return (pfodAppStateService.connectionName == null) ? "" : pfodAppStateService.connectionName.trim();
    }

    /**
     * Sends a copy of lastData through sendBytes; the copy is taken under sendLock so
     * storeLastData cannot replace it midway.
     */
    @Override
    public void stop() {
        synchronized (sendLock) {
            byte[] toSend = new byte[lastData.length];
            System.arraycopy(lastData, 0, toSend, 0, lastData.length);
            if (getListener() != null) {
                getListener().sendBytes(toSend);
            }
        }
    }

    /**
     * Copies the frame into lastData before writing it, so stop() can send exactly this frame
     * again.
     */
    public void storeLastData(byte[] toSend) {
        synchronized (sendLock) {
            lastData = new byte[toSend.length];
            System.arraycopy(toSend, 0, lastData, 0, toSend.length);
            if (getListener() != null) {
                getListener().writeBytes(toSend);
            }
        }
    }


    /**
     * Returns false when no message is in flight; otherwise resets the keep-alive counter, drops
     * the in-flight message and sends the next queued one.
     */
    public boolean resendIfPending() {
        synchronized (lock) {
            if (!isCurrentMessageActive()) {
                return false;
            }
            pulseKeepAlive();
            sendPendingCommand();
        }
        return true;
    }

    public boolean resendIfPendingSync() {
        synchronized (lock) {
            if (!isCurrentMessageActive()) {
                return false;
            }
            pulseKeepAlive();
            sendPendingCommand();
        }
        return true;
    }

    /**
     * Cancels the scheduled task unless the message is an image-load type, even for an empty
     * message, then sends non-empty messages at once; nothing is added to commandQueue here.
     */
    public void queueMessage(Command message) {
        synchronized (lock) {
            if (!message.isLoadImageType()) {
                stopScheduledTask();
            }
            if (message.isEmpty()) {
                return;
            }
            sendToDevice(message);
        }
    }

    /**
     * Marks the message in flight before writing, so a fast reply finds it current; e.g. command
     * "A" becomes "{A}", and signPayload may append 8 hex characters.
     */
    private void sendToDevice(Command message) {
        replaceCurrentMessage(message);
        String toSend = "{" + message.getCmdText() + "}";
        byte[] toSendBytes = TextFilter.toUtf8Bytes(toSend);
        long updatedHashCounter = hashCounter;
        toSendBytes = signPayload(toSendBytes);
        storeLastData(toSendBytes);
    }

    public boolean isClosing() {
        return closing;
    }

    public static boolean isReconnecting() {
        return reconnectPending;
    }

    @Override
    public void connect() {
        if (reconnectPending) {
            // reconnect already requested, wait for it
            return;
        } else {
            if (isClosed() || (!connected)) {
                disconnect();
            } else {
                reconnectPending = true;
                if (!isSmsType()) {
                    new Handler().postDelayed(new DeferredCallTask(this), 3000);
                }
            }
        }
    }

    /**
     * The closing flag makes this run once. A live connection gets its queue cleared, the "!"
     * close command sent at once, and then connect(), which marks a reconnect and posts
     * DeferredCallTask; if a reconnect is already pending, only a toast is shown.
     */
    public void closeConnection() {
        synchronized (lock) {
            if (closing) {
                return;
            }
            closing = true;
            if (isClosed() || (!connected)) {
                disconnect();
            } else {
                updateStatus(getDeviceDisplayName(), "closing connection ...", true);
                if (reconnectPending) {
                    showErrorToast(waitingCloseText, ToastPosition.BOTTOM);
                } else {
                    // clear the command queue and send the close command
                    commandQueue.clear();
                    queueMessage(new Command("!", CmdType.CLOSE_CONNECTION));
                    updateStatus(getDeviceDisplayName(), "closing connection ...", true);
                    connect();
                }
            }
        }
    }


    /**
     * Ignored while busy or when byteCountStr is empty; V1_optimized gets a ":" prefix, e.g. "12"
     * becomes ":12".
     */
    public void sendRefresh(String path, String byteCountStr, ProtocolVersion version) {
        synchronized (lock) {
            if (isBusy()) {
                return;
            }
            if (byteCountStr.length() > 0) {
                String toSend = byteCountStr;
                if (version == ProtocolVersion.V1_optimized) {
                    toSend = ":" + toSend;
                }
                sendCommand(toSend, CmdType.REFRESH, version);
                return;
            }
        }
    }

    /**
     * Drops the in-flight message first, so sendTracked, reached through sendMessageNoResponse,
     * sees nothing active and sends the popped command at once.
     */
    public void sendPendingCommand() {
        synchronized (lock) {
            setCurrentMessage(Command.EMPTY);
            Command pending = pollCommand();
            if (!pending.isEmpty()) {
                sendMessageNoResponse(pending);
            }
        }

    }

    /**
     * Re-enables the buttons, restarts keep-alive, takes and clears the auto-reconnect flag,
     * restarts the raw writer on emptied buffers, then either skips authentication or sends the
     * "_" request, finally setting connected.
     */
    public void handleAuthentication() {
        markActivityRefresh(); // allow next event
        startKeepAlive();
        Command msg = Command.EMPTY;
        boolean showMessages = true;
        synchronized (lock) {
            msg = getPendingMessage();
            // showMessages is false when this connection came from an auto reconnect, and the flag
            // is cleared so it affects only one start.
            showMessages = !settings.isAutoReconnect();
            settings.disableAutoReconnect();
        }
        settings.startWifi(false);
        synchronized (bufferLock) {
            if (rawWriter != null) {
                rawWriter.close(true);
                rawWriter = null;
            }
            resetInputState();
            startRawWriter(showMessages);
        }
        synchronized (lock) {
            try {
                // Sleeps while holding lock, so other threads needing lock wait these 100 ms too.
                Thread.sleep(100);
            } catch (Throwable t) {
                // ignore
            }

            if (settings.getConnectionDisplayName() == null || (settings.getConnectionDisplayName().length() == 0)) {
                // no key, so do not want authentication
                clearPendingState();

                markActivityRefresh(); // allow next event
                sendCommand(".", CmdType.BACK_PRESSED, ProtocolVersion.NONE);
                setAuthState(AuthStage.AUTHENICATED);
            } else {
                // After an auto reconnect a "." BACK_PRESSED command is stored as the display mode
                // before authentication is requested.
                if (!showMessages) {
                    clearPendingState();

                    markActivityRefresh(); // allow next event
                    sendCommandType(".", CmdType.BACK_PRESSED);
                }
                sendCommand("_", CmdType.AUTHENICATION_CMD, ProtocolVersion.NONE);
                setAuthState(AuthStage.AUTHENICATION_REQUESTED);
            }
            connected = true;
        }
    }

    /**
     * Called whenever a message is sent or resent; calls resetCounter on the keep-alive task, if
     * any.
     */
    public void pulseKeepAlive() {
        if (keepAliveTask != null) {
            keepAliveTask.resetCounter();
        }
    }

    public void disableKeepAlive() {
        keepAliveAllowed = false;
    }

    public void enableKeepAlive() {
        keepAliveAllowed = true;
    }

    private boolean isKeepAliveBlocked() {
        return isSmsType() || !keepAliveAllowed;
    }

    /**
     * Cancels the task once the state is not STATE_CONNECTED; otherwise sends a single-space
     * KEEPALIVE only when nothing is in flight and no reconnect, close, service connection,
     * interrupt or keep-alive block applies. It goes through sendToDevice, so it becomes the
     * in-flight message.
     */
    @Override
    public void onKeepAliveTick() {
        synchronized (lock) {
            if (getConnectionState() != ConnectionState.STATE_CONNECTED) {
                cancelKeepAliveTask();
            } else if (!isCurrentMessageActive() && !isReconnecting() && !isClosing()
                    && !isServiceConnected() && connected
                    && !pfodAppStateService.isInterruptRequested()
                    && !isKeepAliveBlocked()
            ) {
                Command keepAlive = new Command(" ", CmdType.KEEPALIVE);
                sendToDevice(keepAlive);
            }
        }
    }

    private void cancelKeepAliveTask() {
        if (keepAliveTask != null) {
            keepAliveTask.cancel();
            keepAliveTask = null;
        }
    }

    /**
     * Replaces any running task; zero timeoutMillis leaves none; the period is timeoutMillis / 20
     * with a floor of 1 ms, e.g. 5000 gives 250 ms, and the first tick runs at once.
     */
    private void startKeepAlive() {
        synchronized (lock) {
            if (keepAliveTask != null) {
                keepAliveTask.cancel();
                keepAliveTask = null;
            }
            if (timeoutMillis == 0) {
                return;
            }
            keepAliveTask = new KeepAliveTimerTask(this);
            int keepAliveMillis = timeoutMillis / 20;
            if (keepAliveMillis <= 0) {
                keepAliveMillis = 1;
            }
            if (taskTimer != null) {
                taskTimer.scheduleAtFixedRate(keepAliveTask, 0, keepAliveMillis);
            }
        }
    }

    public void sendPartialSlider(String message) {
        synchronized (lock) {
            sendCommand(message, CmdType.PARTIAL_SLIDER, ProtocolVersion.NONE);
        }

    }

    public boolean sendCommand(String cmd, CmdType type, ProtocolVersion version) {
        Command command = new Command(cmd, type);
        return sendTracked(command, version);
    }


    public void sendMessageNoResponse(Command msg) {
        if (msg.isEmpty()) {
            return;
        }
        sendTracked(msg, ProtocolVersion.NONE);
    }

    /**
     * Queues and returns the queue's answer when something is in flight; otherwise prefixes the
     * command with a stored version and sends it at once, returning true. A cached menu row, when
     * present and a sink is set, is fed to the sink first and the command is flagged as sent.
     */
    public boolean sendTracked(Command msg, ProtocolVersion version) {
        if (msg.isEmpty()) {
            return false;
        }
        synchronized (lock) {
            if (isCurrentMessageActive()) {
                return enqueueCommand(msg);
            }

            CmdType msgType = msg.getType();
            String msgCmd = msg.getCmdText();
            String stateText = null;
            boolean cmdSent = false;
            if (CmdType.isLoadImageCmd(msgType)) {
                // Image-load commands carry the stored version of the named image; drawing
                // commands use the version of their image-load command when they have one.
                stateText = settings.getImageVersion(Command.parseName(msgCmd));
            } else if (CmdType.isDwgCmd(msgType)) {
                if (msg.getImageLoadCmd().length() > 0) {
                    stateText = settings.getImageVersion(msg.getImageLoadCmd());
                }
            } else {
                ConnectionRow selection = settings.getMenu(Command.parseName(msgCmd));
                if (selection != null) {
                    PfodParser rawDataParser = getRawDataSink();
                    if (rawDataParser != null) {
                        ByteSender.send(selection.getMessage(), rawDataParser, msgCmd);
                        cmdSent = true;
                    }
                }
                stateText = ConnectionRow.versionOf(selection);
            }
            // e.g. version "V3" and command "A" give "V3:A"; with no version the command goes
            // alone.
            if (stateText != null) {
                stateText += ":" + msgCmd;
            } else {
                stateText = msgCmd;
            }
            Command outgoing = new Command(stateText, msgType, cmdSent);
            queueMessage(outgoing);
        }
        return true;
    }


    /**
     * The caller owns the returned database and must call closeDatabase.
     */
    public ConnectionManager createDeviceDatabase() {
        ConnectionManager deviceDatabase = new ConnectionManager(appContext);
        deviceDatabase.openDatabase(false);
        return deviceDatabase;
    }

    /**
     * Returns the value from updatePort(deviceName, timeout); connect(boolean) uses it to store
     * the next SMS sequence number.
     */
    public long findDeviceId(String deviceName, int timeout) {
        ConnectionManager deviceDatabase = null;
        try {
            deviceDatabase = createDeviceDatabase();
            return deviceDatabase.updatePort(deviceName, timeout);
        } finally {
            if (deviceDatabase != null) {
                deviceDatabase.closeDatabase();
            }
        }
    }

    /**
     * Ids below 1 read from ConnectionManager.errorCursor; the cursor and database are closed in
     * finally even if copying the extras throws.
     */
    public Intent loadDeviceIntent(long deviceId) {
        Cursor cursor = null;
        Intent registrationIntent = new Intent();
        ConnectionManager deviceDatabase = null;
        try {
            deviceDatabase = createDeviceDatabase();
            if (deviceId < 1) {
                cursor = ConnectionManager.errorCursor;
            } else {
                cursor = deviceDatabase.getConnectionById(deviceId);
            }
            putDeviceExtras(cursor, registrationIntent);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (deviceDatabase != null) {
                deviceDatabase.closeDatabase();
            }
        }
        return registrationIntent;
    }

    /**
     * Reads _id from the row the connection cursor is on, closes everything, then reloads that row
     * by id through loadDeviceIntent.
     */
    public Intent loadLastDeviceIntent() {
        Cursor cursor = null;
        ConnectionManager deviceDatabase = null;
        long deviceId = 0;

        try {
            deviceDatabase = createDeviceDatabase();
            cursor = deviceDatabase.getConnectionCursor();
            deviceId = cursor.getLong(cursor.getColumnIndex("_id"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (deviceDatabase != null) {
                deviceDatabase.closeDatabase();
            }
        }
        return loadDeviceIntent(deviceId);
    }


    /**
     * Copies each column into an extra; thisconnection and lastconnection are read as int and
     * widened to long, and the logging columns become true only for "Y" in any case, using
     * Locale.US so the upper-casing does not depend on the device locale.
     */
    public void putDeviceExtras(Cursor cursor, Intent intent) {
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_row_id", cursor.getLong(cursor.getColumnIndex("_id")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_name", cursor.getString(cursor.getColumnIndex("connection")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_sort_name", cursor.getString(cursor.getColumnIndex("sortname")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_address", cursor.getString(cursor.getColumnIndex("address")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_host", cursor.getString(cursor.getColumnIndex("host")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_port", cursor.getInt(cursor.getColumnIndex("port")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_type", cursor.getString(cursor.getColumnIndex("type")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_password", cursor.getString(cursor.getColumnIndex("password")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_hash_type", cursor.getInt(cursor.getColumnIndex("hashtype")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_hash_params", cursor.getString(cursor.getColumnIndex("hashparams")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", cursor.getInt(cursor.getColumnIndex("timeout")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_last_challenge", cursor.getString(cursor.getColumnIndex("lastchallenge")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_this_challenge", cursor.getString(cursor.getColumnIndex("challenge")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_this_connection", (long) cursor.getInt(cursor.getColumnIndex("thisconnection")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_last_connection", (long) cursor.getInt(cursor.getColumnIndex("lastconnection")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_checked", cursor.getInt(cursor.getColumnIndex("checked")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_language", cursor.getString(cursor.getColumnIndex("language")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_format", cursor.getString(cursor.getColumnIndex("format")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection", cursor.getString(cursor.getColumnIndex("confirmmenuselection")));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_sound_selection", cursor.getString(cursor.getColumnIndex("sound")));
        // toUpperCase needs both logging columns to be non-null.
        String s = cursor.getString(cursor.getColumnIndex("debuglogging"));
        boolean logLevel = "Y".equals(s.toUpperCase(Locale.US));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_debug", logLevel);
        logLevel = "Y".equals(cursor.getString(cursor.getColumnIndex("rawdatalogging")).toUpperCase(Locale.US));
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", logLevel);

    }



    public DeviceConnection getListener() {
        return deviceConnection;
    }

    public void setListener(DeviceConnection listener) {
        deviceConnection = listener;
    }

    /**
     * Runs once: disconnects and drops the listener, shuts down timers and the writer, then sets
     * closed, which only the constructor resets.
     */
    public void closeSession() {
        if (closed) {
            return;
        }

        if (getListener() != null) {
            getListener().disconnect();
            setListener(null);
        }
        shutdownConnection();

        closed = true;
    }

    /**
     * Applies the stored connection settings, then, if no transport exists and the raw-data
     * directory can be prepared, asks the activity to connect.
     */
    public void attachConnectionActivity(PfodBaseActivity2 callback) {
        stateService.applyConnectionSettings(callback);
        if (getListener() == null) {
            if (RawDataWriter.prepareDir()) {
                callback.connectSelectedDevice();
            }
        }
    }



    /**
     * Records the challenge with the UTC time, then needs 9 decoded bytes with type byte 0x02: the
     * 8 data bytes are hashed with the display-name key and the first 16 hex characters are sent
     * after "_|". A wrong length or type sends an empty response; a parse error keeps the initial
     * default.
     */
    void respondToChallenge(String challengeResponse_s) {
        String hexResponse = "00000000000000000000";
        challengeBytes = new byte[0];

        char challengeType = 0x0;
        try {
            Calendar utcNow = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            ConnectionManager deviceDatabase = createDeviceDatabase();
            deviceDatabase.updateChallenge(getDeviceTarget(),
                    challengeResponse_s, utcNow.getTimeInMillis());
            deviceDatabase.closeDatabase();
        } catch (Throwable t) {
            // ignore
        }

        try {
            byte[] nameBytes = TextFilter.toKeyBytes(settings.getConnectionDisplayName());
            // This local shadows the field; the field is set only by the loop below, so a rejected
            // challenge leaves it empty.
            byte[] challengeBytes = TextFilter.hexStringToBytes(challengeResponse_s);
            if (challengeBytes.length != CHALLENGE_LEN + 1) {
                // create a bad response
                hexResponse = "";
            } else {
                challengeType = (char) (challengeBytes[CHALLENGE_LEN]);
                if (challengeType == 0x02) {
                    this.challengeBytes = new byte[CHALLENGE_LEN];
                    digest.setKey(nameBytes);
                    for (int i = 0; i < CHALLENGE_LEN; i++) {
                        this.challengeBytes[i] = challengeBytes[i];
                        digest.update(challengeBytes[i]);
                    }
                    hexResponse = KeyedHash.toHex(KeyedHash.toBytes(digest.finish())).substring(0, 16);
                } else {
                    hexResponse = ""; // create bad response
                }
            }
        } catch (Throwable e) {
            // ignore since have default challenge
        }
        // Set before sending, so the next challenge message is read as the device's verdict on
        // this response.
        setAuthState(AuthStage.AUTHENICATION_RESPONDED); // response to challenge will trigger hash checks
        markActivityRefresh(); // allow next event
        sendCommand("_|" + hexResponse, CmdType.AUTHENICATION_CMD, ProtocolVersion.NONE);
    }

    /**
     * Returns the bytes unchanged when there is no session key; otherwise appends the first 8 hex
     * characters of a hash keyed by the display name over the payload, the counter and the session
     * key, then increments the counter.
     */
    byte[] signPayload(byte[] toSendBytes) {
        if ((sessionKey != null) && (sessionKey.length != 0)) {
            // have session key, return data with hash appended
            byte[] counterBytes = new byte[0];
            try {
                byte[] nameBytes = new byte[0];
                try {
                    nameBytes = TextFilter.toKeyBytes(settings.getConnectionDisplayName());
                } catch (Throwable t) {
                    // ignore
                }

                digest.setKey(nameBytes);

                for (int i = 0; i < toSendBytes.length; i++) {
                    digest.update(toSendBytes[i]);
                }
                // Only the low 32 bits of the counter are hashed, big-endian, e.g. 258 gives 00 00
                // 01 02.
                byte[] counter = new byte[4];
                long cnt = hashCounter; // LSB in last byte
                for (int i = 0; i < 4; i++) {
                    counter[3 - i] = (byte) (cnt & 0xffL);
                    cnt = cnt >> 8;
                }
                for (int i = 0; i < counter.length; i++) {
                    digest.update(counter[i]);
                }
                for (int i = 0; i < sessionKey.length; i++) {
                    digest.update(sessionKey[i]);
                }
                counterBytes = KeyedHash.toHex(KeyedHash.toBytes(digest.finish())).substring(0, 8).getBytes();
            } catch (Throwable t) {
                // ignore
            }

            // If hashing threw, counterBytes is still empty, so the frame goes out unsigned but
            // the counter still advances.
            byte[] tmp = new byte[toSendBytes.length + counterBytes.length];
            System.arraycopy(toSendBytes, 0, tmp, 0, toSendBytes.length);
            System.arraycopy(counterBytes, 0, tmp, toSendBytes.length, counterBytes.length);

            toSendBytes = tmp;
            hashCounter++;

        }
        return toSendBytes;
    }

    /**
     * Clears the reconnect flag, closes the session, then posts StateDispatchTask on the main
     * Looper 100 ms later.
     */
    @Override
    public void disconnect() {
        reconnectPending = false;
        closeSession(); // cancels timer

        new Handler(Looper.getMainLooper()).postDelayed(new StateDispatchTask(this), 100);
    }

    final void resetStateService() {
        stateService.scheduleReconnect();
    }

    /**
     * A PfodBaseActivity2 restarts connecting; any other host is cast to Activity, so it must be a
     * non-null Activity.
     */
    final void finishCurrentActivity() {
        NavigationHost currentActivity = getCurrentActivity();
        if (currentActivity instanceof PfodBaseActivity2) {
            ((PfodBaseActivity2) currentActivity).startConnecting();
        } else {
            ((Activity) currentActivity).setResult(Activity.RESULT_CANCELED);
            currentActivity.clearDisplay();
        }
    }



    public BluetoothStateHelper getBluetoothStateHelper() {
        return stateService.getBluetoothStateHelper();
    }



    public String getQuotedDeviceName() {
        // e.g. target ABC gives 'ABC'; a null or blank target gives blankAddressMessage.
        return (getDeviceTarget() == null || (getDeviceTarget().trim().length() == 0)) ? blankAddressMessage : "'" + getDeviceTarget() + "'";
    }

    /**
     * Starts a connection to the selected device.
     *
     * @param isUserInitiated
     */
    @SuppressLint("NewApi")
    public void connect(boolean isUserInitiated) {
        disableKeepAlive();
        if (!settings.isConnectionValid()) {
            return;
        }
        // For automatic starts outside standalone mode, records whether WiFi was connected before
        // this code changed it.
        if (!isUserInitiated) {
            getSession().getDatabase();
            if (!pfodAppStateService.appMode.isStandalone()) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWiFi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                WifiManager mainWifi = (WifiManager) getApplication().getSystemService(Context.WIFI_SERVICE);
                if (mainWifi != null) {
                    if (mWiFi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        getSession().setWifiInitiallyOn2(true);
                    } else {
                        getSession().setWifiInitiallyOn2(false);
                    }
                }
            }
        }

        if (!isUserInitiated) {
            setConnectionName(getApplication().getResources().getString(StringResourceIds.title_connecting));
        }
        updateStatus(getDeviceDisplayName(), getStatusMessage(), true);


        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
            simReady = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        }

        boolean simReady2 = simReady;
        boolean mobileDataOn = false;
        // mobile_data is read from Settings.Global on API 17 and up and from Settings.Secure
        // before that, counting as on when the setting is absent.
        if (Build.VERSION.SDK_INT >= 17) {
            mobileDataOn = Settings.Global.getInt(getApplication().getContentResolver(), "mobile_data", 1) == 1;
        } else {
            mobileDataOn = Settings.Secure.getInt(getApplication().getContentResolver(), "mobile_data", 1) == 1;
        }

        if (ConnectionManager.isNetworkType(getDeviceType())) {
            // use network
            enableKeepAlive();

            boolean startingWiFi = false;
            boolean noNetwork = false;

            ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            WifiManager wifiManager = (WifiManager) getApplication().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // WiFi is turned on for WiFi devices or when mobile data is off, there is no ready
                // SIM, or no mobile network is available; otherwise WiFi is turned off so mobile
                // data carries the link.
                if (ConnectionManager.isWifiType(getDeviceType()) || !mobileDataOn || !simReady2
                        || mobile == null || !mobile.isAvailable()) {
                    // want WiFi turned on
                    if (mWiFi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        setPendingCommand("WiFi connected to " + wifiManager.getConnectionInfo().getSSID());
                    } else {
                        // turn on Wifi and start to try to connect
                        wifiManager.setWifiEnabled(true);
                        startingWiFi = true;
                    }
                } else {
                    // want Mobile turned on
                    wifiManager.setWifiEnabled(false);
                }
            }

            if (mWiFi != null && mWiFi.isAvailable()) {
                if (ConnectionManager.isMobileType(getDeviceType()) && (!mobileDataOn || !simReady2
                        || mobile == null || !mobile.isAvailable())) {
                    setPendingCommand("Mobile Data not available.\nTrying WiFi connection");
                } else if (mWiFi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    setPendingCommand("WiFi connected to " + wifiManager.getConnectionInfo().getSSID());
                    startingWiFi = false;
                }
            } else if (mobile != null && mobile.isAvailable()
                    && mobile.getDetailedState() == NetworkInfo.DetailedState.CONNECTED && mobileDataOn && simReady2) {
                setPendingCommand("Mobile Data connected.");
            } else {
                setPendingCommand("No Network Connection");
                noNetwork = true;
            }

            // Overrides the status messages set above while WiFi is still turning on.
            if (startingWiFi) {
                setPendingCommand("Turning On Wifi.");
            }

            stopActivityRingtone();
            if (noNetwork) {
                settings.resetReconnectDelay();
                if (ConnectionManager.isMobileType(getDeviceType()) && (!mobileDataOn || !simReady2
                        || mobile == null || !mobile.isAvailable())) {
                    showToast("Mobile Data not available.\nWaiting for WiFi to turn on", ToastPosition.TOP);
                } else {
                    if (ConnectionManager.isWifiType(getDeviceType())) {
                        showToast("Waiting for WiFi to turn on", ToastPosition.TOP);
                    } else {
                        showToast("Waiting for Mobile Data to turn on", ToastPosition.TOP);
                    }
                }
            }

            // Mobile devices get twice the reconnect delay, e.g. 5000 ms becomes 10000 ms; the
            // delay is reset just after.
            if (null == getListener() || getListener().isClosing()) {
                setListener(new TcpConnection(getApplication(), getNotifier(), getRouter(), this,
                        ConnectionManager.isMobileType(getDeviceType()) ? 2L * settings.getReconnectDelay() : settings.getReconnectDelay()));
            }

            settings.resetReconnectDelay();
            if (getListener() != null) {
                getListener().setDeviceName(getDeviceDisplayName());
                getListener().handleText(getDeviceLanguage()); // send menu language
            }

        } else if (ConnectionManager.isSerialType(getDeviceType())) {
            SmsManager sms = SmsManager.getDefault();
            if (sms == null) {
                // no SMS service in this device
                TextFilter.showErrorToast("SMS is not available");
                setPendingCommand("SMS not found\nThis mobile cannot send to SMS pfodDevices.");

            } else {
                // SMS branch, taken when ConnectionManager.isSerialType matches the device type.
                if (null == getListener() || getListener().isClosing()) {
                    setListener(new SmsConnection(getApplication(), getNotifier(), getRouter(), this));
                }
                if (getListener() != null) {
                    getListener().setDeviceName(getDeviceDisplayName());
                    getListener().setSequence(getDeviceChecked());
                    // keep sequence numbers less than 4096
                    int seq = getDeviceChecked() + 1;
                    // e.g. a stored 4095 gives 4096, which wraps to 1, so the stored sequence
                    // stays within 1..4095.
                    if (seq > 0x0fff) {
                        seq = 1;
                    }
                    findDeviceId(getDeviceDisplayName(), seq);
                    getListener().handleText(getDeviceTarget());
                }
            }
        } else if (pfodAppStateService.appMode.isStandalone()) {
            disableKeepAlive();
            NavigationHost currentHost = getCurrentActivity();
            if (currentHost instanceof PfodBaseActivity2) {
                ((PfodBaseActivity2) currentHost).onReadyHook();
            } else {
                restartActivity();
                return;
            }
        } else {
            // try to connect to bluetooth
            if (getBluetoothAdapter() == null) {
                setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
            }
            if (getBluetoothAdapter() == null) {
                // no Bluetooth service in this device
                TextFilter.showErrorToast("Bluetooth is not available");
                setPendingCommand("Bluetooth not found\nThis mobile cannot connnect to Bluetooth pfodDevices.");
            } else {
                if (!getBluetoothAdapter().isEnabled()) {
                    TextFilter.showErrorToast("Bluetooth is not turned on.\nTurn on Bluetooth before connecting.");
                    setPendingCommand("Bluetooth is not turned on.\nTurn on Bluetooth before connecting.");
                    stopActivityRingtone();
                    return;
                } else {
                    // Local types use GattConnectionService; the rest use BluetoothClassicService.
                    if (ConnectionManager.isLocalType(getDeviceType())) {
                        if (null == getListener() || getListener().isClosing()) {
                            setListener(new GattConnectionService(getApplication(), getNotifier(), getRouter(), this));
                        }
                        if (getListener() != null) {
                            getListener().setDeviceName(getDeviceDisplayName());
                            getListener().handleText(getDeviceTarget());
                        }
                    } else {
                        // use classic BT
                        if (null == getListener() || getListener().isClosing()) {
                            setListener(new BluetoothClassicService(getApplication(), getNotifier(), getRouter(), this));
                        }
                        if (getListener() != null) {
                            getListener().setDeviceName(getDeviceDisplayName());
                            getListener().handleText(getDeviceTarget());
                        }
                    }
                }
            }
        }
        stopActivityRingtone();
    }

    /**
     * Calls refreshUi on the current host when it is a PfodBaseActivity2 and does nothing else.
     */
    private void stopActivityRingtone() {
        NavigationHost currentActivity = getCurrentActivity();
        if (currentActivity instanceof PfodBaseActivity2) {
            ((PfodBaseActivity2) currentActivity).refreshUi();
        }
    }


    /**
     * Shows the message, then posts DelegateTask on the main Looper 5000 ms later.
     */
    void showTimedMessage(final String msg) {
        showToast(msg, ToastPosition.BOTTOM);
        new Handler(Looper.getMainLooper()).postDelayed(new DelegateTask(this), 5000);
    }

    public void launchSmsWaiting() {
        Intent intent = new Intent(stateService, SMSwaitingForConnectionViewActivity.class);
        setTaskFlags(intent);
        // The class is registered first, so tracking knows it before the activity starts.
        stateService.addActivityClass(SMSwaitingForConnectionViewActivity.class); // add this in before we actually start it
        stateService.startActivity(intent);
    }

    /**
     * Runs under lock: updateFromMessageKind reads the in-flight command before anything replaces
     * it, the scheduled task is cancelled, and then the message type picks the next step.
     */
    @SuppressLint("UseSparseArrays")
    public void handleMessage(Bundle userData) {
        synchronized (lock) {
            MessageType messageKind = MessageType.fromBundle(userData);
            updateFromMessageKind(messageKind);
            stopScheduledTask();
            switch (messageKind) {
                case MESSAGE_EMPTY_COMMAND: // serves as ACK
                    // An empty reply to the authentication request means the device did not
                    // challenge, so no session key is used and the normal flow resumes.
                    if ((getAuthState() == AuthStage.AUTHENICATION_REQUESTED)) {
                        sessionKey = new byte[0];
                        // not authenicated
                        resetAuthentication();
                        break;
                    }
                    // A plain acknowledgement with nothing in flight requests the current path
                    // again as a NORMAL command.
                    if (!isCurrentMessageActive()) {
                        sendCommand(getStateText(), CmdType.NORMAL, ProtocolVersion.NONE);
                    }
                    break;
                case MESSAGE_UPDATE_MENU:
                    TextFilter.getMsgCmd(userData);
                    // Rewritten as a new menu with refresh 0, so NewMenuViewActivity handles it
                    // like a fresh menu.
                    MessageType.putInto(userData, MessageType.MESSAGE_NEW_MENU); // handled as a new menu
                    TextFilter.setRefreshMs(userData, 0); // no timeout
                    startActivityWithData(NewMenuViewActivity.class, userData);
                    break;
                case MESSAGE_NEW_MENU:
                    startActivityWithData(NewMenuViewActivity.class, userData);
                    break;
                case MESSAGE_MULTISELECT_LIST:
                    startActivityWithData(MultiListSelectionViewActivity.class, userData);
                    break;
                case MESSAGE_SINGLESELECT_LIST:
                    startActivityWithData(SingleListSelectionViewActivity.class, userData);
                    break;
                case MESSAGE_NAVIGATION_MENU:
                    startActivityWithData(NavigationMenuViewActivity.class, userData);
                    break;
                case MESSAGE_TEXT_INPUT:
                    startActivityWithData(TextInputViewActivity.class, userData);
                    break;
                case MESSAGE_NUMERIC_INPUT:
                    startActivityWithData(XSliderViewActivity.class, userData);
                    break;
                case MESSAGE_STREAMING_RAW_DATA: {
                    Class target = StreamingRawDataViewActivity.class;
                    String[] rawDataPlotMax = userData.getStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotMax");
                    String[] rawDataPlotMin = userData.getStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotMin");
                    String[] rawDataPlotUnit = userData.getStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotUnit");
                    String[] rawDataPlotTitles = userData.getStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotTitles");
                    int[] indices = userData.getIntArray("au.com.ralmefen.pfodAppBase.rawDataPlotIndices");
                    int maxDataPoints = userData.getInt("au.com.ralmefen.pfodAppBase.rawDataMaxDataPoints");
                    // The column count picks the plot map slot, so lines with different column
                    // counts are stored apart.
                    int lineLength = indices.length;

                    ensureLineListSize(lineLength);
                    boolean fromLegacy = false;
                    // Above 500 points the slot's map is rebuilt with room for maxDataPoints + 10
                    // entries, e.g. 1000 gives capacity 1346, and maxDataPoints becomes the slot's
                    // line limit.
                    if (maxDataPoints > 500) {
                        fromLegacy = true;
                    }

                    if (fromLegacy) {
                        synchronized (settings.menuItems) {
                            // create fixed size new hash map
                            int mapSize = maxDataPoints + 10;
                            HashMap<Integer, Number[]> item = new HashMap<Integer, Number[]>((mapSize * 4) / 3);
                            // sized for the default 75% load factor so it never needs to grow

                            item.putAll(settings.menuItems.get(lineLength)); // copy existing object to new object
                            settings.menuItems.set(lineLength, item); // replace old object with new object

                            IntervalSettings details = settings.menuDetails.get(lineLength);
                            if (details != null) {
                                details.setDelayMs(maxDataPoints);
                            } else {
                                // This break leaves the switch, so no activity is started when the
                                // slot has no settings.
                                break;
                            }
                        }
                    }
                    target = StreamingRawDataViewActivity.class;
                    if (rawDataPlotTitles.length == 0) {
                        target = StreamingRawDataViewActivity.class;
                    } else {
                        boolean noData = true;
                        // if all plot data is blank use StreamingRawDataViewActivity
                        if (rawDataPlotTitles.length == indices.length && rawDataPlotTitles.length == rawDataPlotMax.length
                                && rawDataPlotTitles.length == rawDataPlotMin.length && rawDataPlotTitles.length == rawDataPlotUnit.length
                        ) {
                            for (int i = 0; i < rawDataPlotTitles.length; i++) {
                                if (rawDataPlotTitles[i] != null && rawDataPlotTitles[i].trim().length() > 0) {
                                    noData = false;
                                    break;
                                } else if (indices[i] != Integer.MAX_VALUE) {
                                    noData = false;
                                    break;
                                } else if (rawDataPlotMax[i] != null && rawDataPlotMax[i].trim().length() > 0) {
                                    noData = false;
                                    break;
                                } else if (rawDataPlotMin[i] != null && rawDataPlotMin[i].trim().length() > 0) {
                                    noData = false;
                                    break;
                                } else if (rawDataPlotUnit[i] != null && rawDataPlotUnit[i].trim().length() > 0) {
                                    noData = false;
                                    break;
                                }
                            }
                            if (!noData) {
                                target = PlotActivity.class;
                            } else {
                                target = StreamingRawDataViewActivity.class;
                            }
                        } else {
                            target = StreamingRawDataViewActivity.class;
                        }
                    }
                    startActivityWithData(target, userData);
                    break;
                }

                case MESSAGE_CHALLENGE_DATA:
                    // In the requested stage an empty challenge starts over and any other one is
                    // answered; in the responded stage a non-empty challenge means the response
                    // was rejected, and an empty one is the acknowledgement. Other stages ignore
                    // this message.
                    if ((getAuthState() == AuthStage.AUTHENICATION_REQUESTED)) {
                        // respond to challenge
                        challengeBytes = new byte[0];
                        String challengeResponse_s = userData.getString("au.com.ralmefen.pfodAppBase.challengeData");
                        if (challengeResponse_s.length() == 0) {
                            // start over
                            resetAuthentication();
                        } else {
                            respondToChallenge(challengeResponse_s);
                        }
                    } else if ((getAuthState() == AuthStage.AUTHENICATION_RESPONDED)) {
                        String newChallenge = userData.getString("au.com.ralmefen.pfodAppBase.challengeData");
                        if (newChallenge.length() != 0) {
                            // bad response to previous challenge, hash invalid
                            String hashFailedText = getApplication().getResources()
                                    .getString(StringResourceIds.title_connection_lost_hash_failed);
                            updateStatus(getDeviceDisplayName(), hashFailedText, false);
                            onHashInvalid();
                            break;
                        }
                        // ACK, authenicated
                        sessionKey = challengeBytes;
                        hashCounter = 0L;
                        resetAuthentication();
                    }
                    break;
                case MESSAGE_CLOSE_APP: {
                    String msg = userData.getString("au.com.ralmefen.pfodAppBase.close_app_msg");
                    if (msg == null) {
                        msg = getDeviceDisplayName() + "\n" + "Connnection Closed";
                    } else {
                        msg = msg.trim();
                    }
                    // The closing text is posted to the main Looper through StringDispatchTask.
                    final String endMsg = msg;

                    new Handler(Looper.getMainLooper()).post(new StringDispatchTask(this, endMsg));
                    break;
                }
                case MESSAGE_V2_NEW_MENU:
                    // Promotes any parsed menu first, so the activity gets the menu matching this
                    // message.
                    promoteMenu();
                    startMenuActivity(V2_NewMenuViewActivity.class, userData, currentMenu);
                    break;
                case MESSAGE_V2_MENU_UPDATE:
                    promoteMenu();
                    startMenuActivity(V2_NewMenuViewActivity.class, userData, currentMenu);
                    break;
                case MESSAGE_V2_IMAGE_LOAD:
                    break; // do nothing
                default:
                    // Any other message type requests the root "." menu.
                    sendCommand(".", CmdType.NORMAL, ProtocolVersion.NONE);
            } // end switch
        }
    }

    /**
     * True during an interrupt, after close, while a reconnect is pending, while the state service
     * is connected, or when no menu bundle is held.
     */
    public boolean isConnectionBusy() {
        return (pfodAppStateService.isInterruptRequested()
                || isClosed() || isReconnecting() || isServiceConnected() || menuBundle == null);
    }

    /**
     * @param intent
     */
    private void setTaskFlags(Intent intent) {
        // FLAG_ACTIVITY_NEW_TASK is needed because these activities are started from the service
        // context rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }


    /**
     * @param userData
     * @return false if there is no current activity class
     */
    public boolean startActivityForBundle(Bundle userData) {
        Class activityClass = stateService.getCurrentActivityClass();
        if (activityClass == null) {
            return false; // do nothing
        }
        MessageType.fromBundle(userData);
        CmdType typeKind = CmdType.fromBundle(userData);
        if (userData == null) {
            PowerManager pm = (PowerManager) stateService.getSystemService(Context.POWER_SERVICE);
            if (pm != null && !pm.isScreenOn()) {
                return true; // screen is off, don't start anything
            }
        }
        if (typeKind != CmdType.REFRESH && typeKind != CmdType.KEEPALIVE) {
            Intent intent = new Intent(stateService, activityClass);
            setTaskFlags(intent);
            if (userData != null) {
                intent.putExtras(userData);
            }
            stateService.startActivity(intent);
        }
        return true;
    }

    /**
     * Restarts the given class with the close extra set, asking that activity to close itself.
     */
    private void startCloseActivity(Class activityClass) {
        Intent intent = new Intent(stateService, activityClass);
        setTaskFlags(intent);
        intent.putExtra("au.com.ralmefen.pfodActity.close", true);
        stateService.startActivity(intent);
    }


    /**
     * Stores the bundle for the new activity to read through getMenuBundle. When another class is
     * showing, the new class is added to and removed from tracking and the old one gets a close
     * intent, before the new one is started.
     */
    public void startActivityWithData(Class activityClass, Bundle userData) {
        if (userData != null) {
            menuBundle = new SettingsHolder(userData);
        }

        // When a different activity class is showing, it is sent a close intent before the new
        // activity is started.
        Class currentClass = stateService.getPreviousActivityClass();
        if (currentClass != null && currentClass != activityClass) {
            // needs to be closed first
            stateService.addActivityClass(activityClass);
            stateService.removeActivityClass(activityClass);
            startCloseActivity(currentClass);
        }
        Intent intent = new Intent(stateService, activityClass);
        setTaskFlags(intent);
        stateService.startActivity(intent);
    }

    /**
     * Same as startActivityWithData, except the menu is also attached to the bundle holder, and
     * only when userData is non-null.
     */
    public void startMenuActivity(Class activityClass, Bundle userData, Menu2 menu) {
        if (userData != null) {
            menuBundle = new SettingsHolder(userData);
            menuBundle.setMenuState(menu);
        }

        Class currentClass = stateService.getPreviousActivityClass();
        if (currentClass != null && currentClass != activityClass) {
            // needs to be closed first
            stateService.addActivityClass(activityClass);
            stateService.removeActivityClass(activityClass);
            startCloseActivity(currentClass);
        }
        Intent intent = new Intent(stateService, activityClass);
        setTaskFlags(intent);
        stateService.startActivity(intent);
    }

    /**
     * Ends an authentication round: marks the stage AUTHENICATED, zeroes the counter, clears the
     * display mode, re-enables the buttons and requests the root menu.
     */
    private void resetAuthentication() {
        setAuthState(AuthStage.AUTHENICATED);
        hashCounter = 0L;
        getPendingMessage();
        clearPendingState();
        markActivityRefresh(); // allow next event
        sendCommand(".", CmdType.BACK_PRESSED, ProtocolVersion.NONE);
    }


    public void cancelScheduled() {
        synchronized (lock) {
            stopScheduledTask();
        }
    }

    public boolean hasScheduledTask() {
        synchronized (lock) {
            return scheduledTask != null;
        }
    }

    /**
     * Replaces any task; a null task or a delay of zero or less leaves nothing scheduled. The
     * scheduler has one thread, so tasks never run in parallel.
     */
    public void scheduleTask(DelayedTask task) {
        synchronized (lock) {
            stopScheduledTask();
            if (task != null) {
                long nextDelayMs;
                nextDelayMs = task.getDelayMs();
                if (nextDelayMs > 0) {
                    scheduledTask = scheduler.schedule(task, nextDelayMs, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    public void stopScheduledTask() {
        synchronized (lock) {
            if (scheduledTask != null) {
                // cancel(true) interrupts the task if it is already running.
                scheduledTask.cancel(true);
                scheduledTask = null;
            }
        }
    }

    public String getStateText() {
        synchronized (lock) {
            return settings.getPath();
        }
    }

    private void storeLastCommand(String lastCmd) {
        synchronized (lock) {
            settings.pushPath(lastCmd);
        }
    }

    /**
     * A BACK_PRESSED in flight just becomes currentCommand. A NORMAL command with a different body
     * that got a real reply, not an empty command or a menu update, pushes the old currentCommand
     * onto the path, e.g. "." is pushed when "A" opens a new menu.
     */
    public void updateFromMessageKind(MessageType messageKind) {
        if (currentMessage.getType() == CmdType.BACK_PRESSED) {
            currentCommand = currentMessage.getCmdBody();
        } else if ((currentMessage.getType() == CmdType.NORMAL && (messageKind != MessageType.MESSAGE_EMPTY_COMMAND))
                && (messageKind != MessageType.MESSAGE_V2_MENU_UPDATE)
                && (messageKind != MessageType.MESSAGE_UPDATE_MENU)
                && (!currentMessage.getCmdBody().equals(currentCommand))) {
            // is a sub menu
            storeLastCommand(currentCommand);
        }

    }

    public void replaceCurrentMessage(Command msg) {
        synchronized (lock) {
            pulseKeepAlive();
            setCurrentMessage(msg);
        }
    }

    private void setCurrentMessage(Command msg) {
        currentMessage = msg;
    }


    /**
     * "." resets the path to just "."; REFRESH or an unchanged body does nothing; BACK_PRESSED
     * only moves currentCommand; any other command pushes the old one, e.g. current "A" and
     * pending "B" push "A" and make "B" current.
     */
    public void updateNavigation(Command pendingMessage) {
        if (pendingMessage == null || pendingMessage.isEmpty()) {
            return;
        }
        if (pendingMessage.getCmdBody().equals(".")) {
            settings.clearPath();
            settings.pushPath(".");
            currentCommand = ".";
            return;
        }
        if (pendingMessage.getType() != CmdType.REFRESH && (!currentCommand.equals(pendingMessage.getCmdBody()))) {
            if (pendingMessage.getType() == CmdType.BACK_PRESSED) {
                currentCommand = pendingMessage.getCmdBody();
            } else {
                storeLastCommand(currentCommand);
                currentCommand = pendingMessage.getCmdBody();
            }
        }
    }

    private void resetInputState() {
        synchronized (bufferLock) {
            crLfPending = false;
            rawLength = 0;
            rawScanPos = 0;
            asciiLength = 0;
            charLength = 0;
        }
    }

    /**
     * True right after a CR was stored as LF, so a following LF is dropped rather than ending an
     * empty line.
     */
    private boolean crLfPending = false;

    @SuppressLint("UseSparseArrays")
    public void appendInput(byte b) {
        Number[] datas = null;
        synchronized (bufferLock) {
            if (asciiLength >= textMaxSize - 1) {
                System.arraycopy(asciiBuffer, textStepSize, asciiBuffer, 0, asciiLength - textStepSize);
                asciiLength -= textStepSize;
            }
            if (charLength >= textMaxSize - 1) {
                System.arraycopy(charBuffer, textStepSize, charBuffer, 0, charLength - textStepSize);
                charLength -= textStepSize;
            }
            if (rawLength >= rawMaxSize - 1) {
                System.arraycopy(rawBuffer, rawStepSize, rawBuffer, 0, rawLength - rawStepSize);
                rawLength -= rawStepSize;
                rawScanPos -= rawStepSize;
                if (rawScanPos < 0) {
                    rawScanPos = 0;
                }
            }

            if (rawWriter != null) {
                rawWriter.writeByte(b);
            }
            if (crLfPending && b == '\n') {
                crLfPending = false;
            } else {
                if (b == '\r') {
                    crLfPending = true;
                    b = '\n';
                } else {
                    crLfPending = false;
                }
                asciiBuffer[asciiLength++] = b;
                charBuffer[charLength++] = (char) b;
                rawBuffer[rawLength++] = b;

                if (b == '\n') {
                    datas = CsvNumericParser.parseLine(rawBuffer, rawScanPos, rawLength - 1);
                    // The next scan starts at this newline, so the bounds passed to parseLine
                    // include the preceding line break.
                    rawScanPos = rawLength - 1; // for start of next scan
                }
            }

        }
        // handle items processing outside of bufferLock
        synchronized (settings.menuItems) {
            if (datas != null) {
                ensureLineListSize(datas.length);
                // have a new completed line
                HashMap<Integer, Number[]> item = settings.menuItems.get(datas.length);
                IntervalSettings details = settings.menuDetails.get(datas.length);
                if (details != null) {
                    int nxt = details.getCount();
                    Integer first = details.getRetries();
                    item.put(nxt, datas);
                    while ((nxt - first) > details.getDelayMs()) { // discard oldest lines beyond the limit
                        item.remove(details.getRetries());
                        details.setRetries(++first);
                    }
                    details.setCount(details.getCount() + 1);
                }
            }
        }
    }

    @SuppressLint("UseSparseArrays")
    private void ensureLineListSize(int itemCount) {
        synchronized (settings.menuItems) {
            if (settings.menuItems.size() < itemCount + 1) {
                for (int i = settings.menuItems.size(); i <= itemCount; i++) {
                    settings.menuItems.add(null);  // fill out list for missing line Counts
                    settings.menuDetails.add(null);
                }
            }
            if (settings.menuItems.get(itemCount) == null) {
                HashMap<Integer, Number[]> value = new HashMap<Integer, Number[]>(680);
                settings.menuItems.set(itemCount, value); // replace null record for this line Count
            }
            if (settings.menuDetails.get(itemCount) == null) {
                IntervalSettings value = new IntervalSettings();
                settings.menuDetails.set(itemCount, value); // replace null record for this line Count
            }
        }
    }


    /**
     * Shows settings' receive buffer under settings' own lock, not this class's bufferLock.
     */
    public void showStatusText(TextView inputTextView) {
        synchronized (settings.bufferLock) {
            inputTextView.setText(settings.receiveBuffer, 0, settings.bufferLength);
        }
    }

    public void showInputText(TextView inputTextView) {
        synchronized (bufferLock) {
            inputTextView.setText(charBuffer, 0, charLength);
        }
    }


    public Command pollCommand() {
        synchronized (lock) {
            return commandQueue.pop();
        }
    }

    public Command peekCommand() {
        return commandQueue.peek();
    }

    public void clearCommands() {
        commandQueue.clear();
    }

    /**
     * True when the queue is empty or holds no pending command.
     */
    public boolean isAwaitingReply() {
        synchronized (lock) {
            return commandQueue.isEmpty() || !commandQueue.hasPendingCmd();
        }
    }

    public boolean enqueueCommand(Command cmd) {
        synchronized (lock) {
            return commandQueue.enqueue(cmd);
        }
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * True when the in-flight command is a core type or the queue still holds commands.
     */
    public boolean hasOutstandingWork() {
        synchronized (lock) {
            return currentMessage.getType().isCoreCmd() || commandQueue.hasQueuedCmd();
        }
    }

    public boolean isCurrentMessageActive() {
        synchronized (lock) {
            return !currentMessage.isEmpty();
        }
    }

    /**
     * A keep-alive in flight does not count as a sendable message.
     */
    public boolean isCurrentMessageSendable() {
        synchronized (lock) {
            return !(currentMessage.isEmpty() || (currentMessage.getType() == CmdType.KEEPALIVE));
        }
    }

    public boolean isRefreshMessage() {
        synchronized (lock) {
            return currentMessage.getType() == CmdType.REFRESH;
        }
    }

    @Override
    public Command getSettings() {
        synchronized (lock) {
            return currentMessage;
        }
    }

    public boolean isPartialSliderMessage() {
        synchronized (lock) {
            return currentMessage.getType() == CmdType.PARTIAL_SLIDER;
        }
    }

    public void setPartialSliderShown(boolean shown) {
        synchronized (lock) {
            partialSliderShown = shown;
        }
    }

    public boolean isSliderOpen() {
        synchronized (lock) {
            return sliderOpen;
        }
    }

    public void setSliderOpen(boolean open) {
        synchronized (lock) {
            sliderOpen = open;
        }
    }


    public boolean isSuspendedSlider() {
        synchronized (lock) {
            return suspendedSlider;
        }
    }


    /**
     * Suspending drops the in-flight message so the next command can go, hides the partial slider
     * and marks the slider open; clearing only resets the flag.
     */
    public void setSuspendedSlider(boolean suspendedSlider) {
        synchronized (lock) {
            this.suspendedSlider = suspendedSlider;
            if (suspendedSlider) {
                setCurrentMessage(Command.EMPTY);
                setPartialSliderShown(false);
                setSliderOpen(true);
            }
        }
    }

    public SettingsHolder getMenuBundle() {
        synchronized (lock) {
            return menuBundle;
        }
    }

    public ValidationResult getMessageValidity() {
        return messageValidity;
    }

    public void setMessageValidity(ValidationResult messageValidity2) {
        messageValidity = messageValidity2;
    }

    /**
     * In this class closing is set only by closeConnection and connected only by
     * handleAuthentication; neither is reset here.
     */
    private volatile boolean closing = false;
    private volatile boolean connected = false;


    public ConnectionHandler getNotifier() {
        return notifier;
    }

    private final ConnectionHandler notifier;

    private ScheduledThreadPoolExecutor scheduler;


    private final Application appContext;

    public String getPendingCommand() {
        return pendingCommand;
    }

    public void setPendingCommand(String pendingCommand) {
        this.pendingCommand = pendingCommand;
    }

    public String getDeviceDisplayName() {
        return settings.getConnectionName() == null ? getDeviceAddress() : settings.getConnectionName();
    }


    @Override
    public Application getApplication() {
        return appContext;
    }


    public void suppressUi() {
        suppressUi = true;
    }

    public void unsuppressUi() {
        suppressUi = false;
    }

    /**
     * Highest line count already announced by notifyPlotData; reset to zero when a progress task
     * is created.
     */
    private int lastProgress = 0;


    private TimerTask createProgressTask(final int max) {
        lastProgress = 0;
        return new IntDispatchTimerTask(this, max);
    }

    Timer connectTimer = null;
    TimerTask connectTask = null;

    /**
     * Starting does nothing if a timer already runs; otherwise IntDispatchTimerTask runs every 500
     * ms after 50 ms. Stopping cancels and drops both task and timer, so a later start builds new
     * ones.
     */
    public void setProgressTimer(boolean mode, int max) {
        if (mode == true) {
            if (connectTimer == null) {
                connectTimer = new Timer();
                connectTask = createProgressTask(max);
                connectTimer.schedule(connectTask, 50, 500);
            }
        } else {
            // turn off
            if (connectTask != null) {
                connectTask.cancel();
            }
            connectTask = null;

            if (connectTimer != null) {
                connectTimer.cancel();
            }
            connectTimer = null;
        }
    }

    public void appendByte(byte b) {
        appendInput(b);
    }


    final void broadcastAppendRawData() {
        localBroadcastManager.sendBroadcast(appendRawDataIntent);
    }

    /**
     * msgId picks a plot slot; ids of zero or below, out of range, or without settings are
     * ignored, and the broadcast goes out only when that slot's count has grown since the last
     * one.
     */
    void notifyPlotData(int msgId) {
        int currProgress;
        synchronized (settings.menuItems) {
            if ((msgId <= 0) || (msgId >= settings.menuDetails.size())) {
                return;
            }
            IntervalSettings activeItem = settings.menuDetails.get(msgId);
            if (activeItem == null) {
                return;
            }
            currProgress = activeItem.getCount();
        }
        if (lastProgress < currProgress) {
            lastProgress = currProgress;
            localBroadcastManager.sendBroadcast(newPlotDataIntent);
        }
    }

    /* Exception handling methods */


    public void onTimeout() {
        settings.enableAutoReconnect(); // try again
        synchronized (lock) {
            showToast("Timed out waiting for response from\n  " + settings.getConnectionName(), ToastPosition.BOTTOM);
            disconnect();
        }
    }

    /**
     * Disconnects first; the toast says retrying only when canRetryConnect allows it, and a
     * Refreshable host is asked to refresh.
     */
    public void onConnectFailed() {
        synchronized (lock) {
            disconnect();
            if (canRetryConnect()) {
                showToast("Unable to connect to\n  " + settings.getConnectionName() + "\nretrying", ToastPosition.TOP);
            } else {
                showToast("Unable to connect to\n  " + settings.getConnectionName(), ToastPosition.TOP);
            }
            NavigationHost currentHost = getCurrentActivity();
            if (currentHost instanceof Refreshable) {
                ((Refreshable) currentHost).refresh();
            }
        }
    }


    /**
     * called on error receiving data from the device
     */
    public void onConnectionLost() {
        synchronized (lock) {
            disconnect();
            showToast("Lost connection to\n  " + settings.getConnectionName(), ToastPosition.BOTTOM);
            NavigationHost currentHost = getCurrentActivity();
            if (currentHost instanceof Refreshable) {
                ((Refreshable) currentHost).refresh();
            }
        }
    }

    /**
     * If auto reconnect was off it is turned on and retries allowed; if it was already on, retries
     * are blocked, so canRetryConnect returns false.
     */
    public void onHashInvalid() {
        synchronized (lock) {
            disconnect();
            showToast("Invalid Incoming message hash from\n  " + settings.getConnectionName(), ToastPosition.BOTTOM);
            if (!settings.isAutoReconnect()) {
                retryAllowed = true;
                settings.enableAutoReconnect(); // try again
            } else {
                retryAllowed = false;
            }
        }
    }

    /**
     * Stored through setConnectionInfo; getStatusMessage reads the same value back.
     */
    public void setConnectionName(String name) {
        settings.setConnectionInfo(name);
    }

    public String getStatusMessage() {
        return settings.getConnectionInfo();
    }

    public String getConnectionTitle() {
        return connectionTitle;
    }

    public void markActivityRefresh() {
        synchronized (lock) {
            NavigationHost currentActivity = getCurrentActivity();
            // Any non-null host passes this test, so it only guards against having no activity.
            if (currentActivity instanceof NavigationHost) {
                currentActivity.setButtonsEnabled(true);
            }
        }
    }

    /**
     * Stores title, status and visibility before touching the UI, so attachActivity can replay
     * them onto an activity that attaches later.
     */
    public void updateStatus(String title, String status, boolean connected) {
        setConnectionName(status);
        connectionTitle = title;
        setStatusVisible(connected);
        synchronized (lock) {
            NavigationHost currentActivity = getCurrentActivity();
            if (!(currentActivity instanceof NavigationHost)) {
                return;
            }
            NavigationHost connectionActivity = currentActivity;
            connectionActivity.setTitleText("" + title);
            connectionActivity.showMessage("" + status);
            connectionActivity.showProgress(false, isStatusVisible());
        }
    }

    private volatile boolean statusVisible = false;

    public boolean isStatusVisible() {
        return statusVisible;
    }

    public void setStatusVisible(boolean statusVisible) {
        this.statusVisible = statusVisible;
    }


    /**
     * Cancelling taskTimer stops keep-alive ticks; the raw writer is closed under bufferLock,
     * showing messages only when the service is connected or an interrupt is requested.
     */
    private void shutdownConnection() {
        boolean showMessages = true;
        synchronized (lock) {
            showMessages = isServiceConnected() || pfodAppStateService.isInterruptRequested();
            if (taskTimer != null) {
                taskTimer.cancel();
                taskTimer = null;
            }
            cancelRingtone();
        }
        synchronized (bufferLock) {
            if (rawWriter != null) {
                rawWriter.close(showMessages);
                rawWriter = null;
            }
        }
        closeListenerSession();
    }

    private void closeListenerSession() {
        getSession().pauseWifi();
    }


    /**
     * Marks the state service connected before shutting down, which makes isConnectionBusy true
     * and blocks keep-alives and retries.
     */
    public void stopServiceAndClose() {
        stateService.setConnected(true);
        shutdownConnection();
    }


    public boolean isServiceConnected() {
        return stateService.isConnected();
    }

    Timer statusTimer = null;
    TimerTask statusTask = null;

    /**
     * Same start and stop pattern as setProgressTimer, running StateCheckTimerTask every 500 ms
     * after 50 ms.
     */
    public void setStatusTimer(boolean mode) {
        if (mode == true) {
            if (statusTimer == null) {
                statusTimer = new Timer();
                statusTask = createStatusTask();
                statusTimer.schedule(statusTask, 50, 500);
            }
        } else {
            // turn off
            if (statusTask != null) {
                statusTask.cancel();
            }
            statusTask = null;
            if (statusTimer != null) {
                statusTimer.cancel();
            }
            statusTimer = null;
        }
    }

    private TimerTask createStatusTask() {
        return new StateCheckTimerTask(this);
    }


    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public void setBluetoothAdapter(BluetoothAdapter bluetoothAdapter) {
        this.bluetoothAdapter = bluetoothAdapter;
    }

    public String getDeviceTarget() {
        return settings.getConnectionAddress();
    }

    /**
     * @return
     */
    public String getDeviceType() {
        // The device type string is stored in settings' menu name field and is compared by the
        // ConnectionManager type tests.
        return settings.getMenuName();
    }

    public boolean isSerialType() {
        // Uses the Bluetooth type test; isSmsType below uses ConnectionManager.isSerialType, the
        // same test connect(boolean) uses for its SMS branch.
        return ConnectionManager.isBluetoothType(settings.getMenuName());
    }

    public boolean isSmsType() {
        return ConnectionManager.isSerialType(settings.getMenuName());
    }

    public boolean isNetworkType() {
        return ConnectionManager.isWifiType(settings.getMenuName()) || ConnectionManager.isMobileType(settings.getMenuName());
    }

    /**
     * Only network and Bluetooth-type devices retry, and only while the service is not connected,
     * retries are allowed, no close is in progress and no interrupt is requested.
     */
    public boolean canRetryConnect() {
        return
                (isNetworkType() || isSerialType())
                        && (!isServiceConnected()
                        && retryAllowed
                        && !isClosing()
                        && !pfodAppStateService.isInterruptRequested());
    }

    public String getDeviceLanguage() {
        return settings.getMenuAlias();
    }

    public int getDeviceTimeout() {
        return settings.getMenuId();
    }

    /**
     * Reads the same stored field as getDeviceTimeout; connect(boolean) uses it as the SMS
     * sequence number.
     */
    public int getDeviceChecked() {
        return settings.getMenuId();
    }

    public void setDeviceChecked(int deviceChecked) {
        settings.setMenuId(deviceChecked);
    }



    // implements AppHost

    @Override
    public String getName() {
        return settings.getConnectionDisplayName();
    }

    @Override
    public byte[] getKey() {
        return sessionKey;
    }

    @Override
    public boolean isReady() {
        return settings.isMenuLoaded();
    }

    /**
     * True only while the authentication request waits for a challenge.
     */
    @Override
    public boolean isSecure() {
        return (authState == AuthStage.AUTHENICATION_REQUESTED);
    }

    public AuthStage getAuthState() {
        return authState;
    }

    private void setAuthState(AuthStage authState) {
        this.authState = authState;
    }


    /**
     * Passes false when auto reconnect is on and true otherwise.
     */
    public void refreshRawWriter() {
        boolean offUnlessError = true;
        synchronized (lock) {
            if (settings.isAutoReconnect()) {
                offUnlessError = false;
            }
        }
        startRawWriter(offUnlessError);
    }

    /**
     * Creates a writer only when messages are shown and none exists, giving it the text already in
     * asciiBuffer; a writer that cannot write is dropped, leaving rawWriter null.
     */
    public void startRawWriter(boolean offUnlessError) {
        synchronized (bufferLock) {
            if (settings.isShowMessages()) {
                if (rawWriter == null) {
                    rawWriter = new RawDataWriter(getDeviceDisplayName(), asciiBuffer, asciiLength, this);
                    if (!rawWriter.isWriting()) {
                        rawWriter = null; // no ext storage
                    }
                    if (rawWriter != null) {
                        rawWriter.showSaveStatus(false);
                    }
                }
            }
        }
    }

    private boolean forceRefresh = false;

    public void markForceRefresh() {
        forceRefresh = true;
    }

    /**
     * One-shot: returns the flag and clears it, so only the first caller after markForceRefresh
     * sees true.
     */
    public boolean consumeForceRefresh() {
        boolean result = forceRefresh;
        forceRefresh = false;
        return result;
    }

    private boolean singleDevice = false;

    /**
     * Also sets singleDevice when exactly one connection is stored; the database is closed in
     * finally.
     */
    public int getDeviceCount() {
        int counted = 0;
        ConnectionManager deviceDatabase = null;
        try {
            deviceDatabase = createDeviceDatabase();
            if (deviceDatabase != null) {
                counted = deviceDatabase.getConnectionCount();
            }
        } finally {
            if (deviceDatabase != null) {
                deviceDatabase.closeDatabase();
            }
        }
        singleDevice = (counted == 1);
        return counted;

    }


    public boolean hasSmsNumber() {
        // Needs an SMS-type device and a non-empty menu header, which holds the number.
        return isSmsType() && (settings.getMenuHeader().length() > 0);

    }

    public String getDeviceDescription() {
        return settings.getMenuPrompt();
    }

    public ConnectionState getConnectionState() {
        return settings.getConnectionState();
    }

    public void setConnectionState(ConnectionState state) {
        settings.setConnectionState(state);
    }

    @Override
    public void showToast(String msg, ToastPosition position) {
        stateService.showToast(msg, position);
    }

    public void showErrorToast(String msg, ToastPosition position) {
        stateService.postStateChange(msg, position);
    }


    public int getSendDelay() {
        return settings.getPollInterval();
    }


    public Command getPendingMessage() {
        return settings.getDisplayMode();
    }

    public void clearPendingState() {
        settings.resetDisplayMode();
    }

    /**
     * Stores the command as the display mode without sending it; handleAuthentication uses this to
     * queue a root request.
     */
    public void sendCommandType(String command, CmdType type) {
        Command cmd = new Command(command, type);
        settings.setDisplayMode(cmd);
    }

    /**
     * Saves the encoded menu in settings under its background command and suffix, and parks it
     * until promoteMenu makes it current.
     */
    public void attachMenu(Menu2 menu) {
        synchronized (menuLock) {
            settings.updateMenu(menu.getBackground().getCmdBody(), menu.getSuffix(), menu.encode());
            pendingMenu = menu;
        }
    }

    /**
     * Keeps the previous current menu when none is pending, and always clears the pending slot.
     */
    private void promoteMenu() {
        synchronized (menuLock) {
            if (pendingMenu != null) {
                currentMenu = pendingMenu;
            }
            pendingMenu = null;
        }
    }

    /**
     * Promotes any pending menu first; with no menu at all a placeholder titled "Menu not found!"
     * is returned rather than null.
     */
    public Menu2 getCurrentMenu() {
        synchronized (menuLock) {
            promoteMenu();
            if (currentMenu == null) {
                return new Menu2(null, "Menu not found!", 0, "", null, "");
            }
            return currentMenu;
        }
    }

    // for pfodParser routing
    public void setRawDataSink(PfodParser parser) {
        rawDataSink = parser;
    }

    public PfodParser getRawDataSink() {
        return rawDataSink;
    }

    /** for router **/
    private final PfodServiceHandler router;

    public PfodServiceHandler getRouter() {
        return router;
    }

}
