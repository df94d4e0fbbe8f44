/*
 * Receives parsed device messages through the PfodLinkListener callbacks and turns each one into a
 * Bundle tagged with a MessageType. Each bundle goes to the host activity or, failing that, to the
 * service message handler. Every message callback except sendByte first calls markConnected and
 * then consumeBytes(startIndex), so raw bytes ahead of the message are flushed before the UI is
 * told. Image messages are also rendered here into mutable bitmaps, built from cached files and
 * rectangular update regions. Connection state changes go through ConnectionState.nextState and
 * are reported to uiHandler. Outgoing bytes pass through writeLock to the ConnectedThread, with
 * sequence advancing for SMS connections.
 */
package au.com.ralmefen.pfodAppBase.comms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ProtocolHandler;
import au.com.ralmefen.pfodAppBase.ActivitySupport.PfodFileWriter;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StreamCallback;
import au.com.ralmefen.pfodAppBase.ActivitySupport.PfodLinkListener;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionState;
import au.com.ralmefen.pfodAppBase.ActivitySupport.AppHost;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RenderCache;
import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;
import au.com.ralmefen.pfodAppBase.ActivitySupport.Command;
import au.com.ralmefen.pfodAppBase.ActivitySupport.Colour;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StyledTextCache;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionData;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectedThread;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ImageDataType;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ImageTypeData;
import au.com.ralmefen.pfodAppBase.menu.Menu2;
import au.com.ralmefen.pfodAppBase.menu.MenuRow;
import au.com.ralmefen.pfodAppBase.NavigationHost;
import au.com.ralmefen.pfodAppBase.TextFilter;

import java.io.File;
import java.util.ArrayList;

/**
 * Base class for a connection to a device.
 * Passes the parsed device messages on to the UI as bundles and tracks the connection state.
 */
public abstract class DeviceConnection implements PfodLinkListener {

    private String cachedName = null;
    /**
     * The simple name of the runtime class is computed on the first call and reused afterwards, so
     * a subclass reports its own name rather than DeviceConnection.
     */
    public String getClassName(){
        if (cachedName == null) {
            cachedName = this.getClass().getSimpleName();
        }
        return cachedName;
    }

    /**
     * reportResponse appends this text to the session when a message started but its closing brace
     * never arrived (messageSize > 0); noResponseError is appended instead when messageSize is
     * zero or less.
     */
    public final char[] closingMissingError = ("\n!!! Error: Closing } is missing. !!!").toCharArray();
    public final char[] noResponseError = ("\n!!! Error: No response. !!!").toCharArray();
    /**
     * Raw bytes shared with subclasses; consumeBytes locks on this array while it reads it
     * together with bytesPending and then resets bytesPending to 0.
     */
    public byte[] readBuffer = new byte[3090]; // bytes received but not yet passed on
    public int bytesPending = 0;  // number of bytes in readBuffer
    protected Context context = null;
    protected NavigationHost activity = null;
    /**
     * While suspended is true, setConnectionState ignores every request; isClosing reports true
     * when either suspended or closing is set.
     */
    protected volatile boolean suspended = false;
    protected volatile boolean closing = false;
    public final Handler uiHandler;
    public PfodParser protocol;
    public final ConnectionController connectionModel;
    private String deviceName = ""; // Device Name
    /**
     * Current message sequence; setSequence also resets ackWindow to 1 and ackCount to 0, and
     * writeBytes checks those two against fixed limits to decide when to advance the sequence.
     */
    private int sequence = 1;
    private volatile int ackCount = 0;
    private volatile int ackWindow = 1;
    private Object stateLock = new Object();
    private byte[] emptyBytes = new byte[0];
    /**
     * Assigned outside this class and may be null; methods copy it into a local before the null
     * check so the same reference is both checked and used.
     */
    protected ConnectedThread msgSender;

    protected final PfodServiceHandler messageHandler;
    /**
     * Wires the receive path: the parser is built on the controller, reports its results back to
     * this object, and is registered as the controller's raw data sink, so received bytes flow
     * controller, then parser, then the send callbacks here.
     */
    public DeviceConnection(Context context, Handler uiHandler,
                            PfodServiceHandler messageHandler, ConnectionController connectionModel) {
        this.messageHandler = messageHandler; // used to send messages to UI
        this.uiHandler = uiHandler;
        protocol = new PfodParser(connectionModel);
        protocol.setMessageHandler(this);
        this.connectionModel = connectionModel;
        connectionModel.setRawDataSink(protocol);
        this.context = context;
    }

    /**
     * Resets the ack window and count, then hands the new sequence to the sender's input stream
     * callback and protocol handler when a sender exists; with no sender only the local fields
     * change.
     */
    public void setSequence(int sequence) {
        this.sequence = sequence;
        setAckWindow(1);
        setAckCount(0);
        ConnectedThread msgSender = this.msgSender; // ensure thread safe since msgSender can be null
        if (msgSender != null) {
            StreamCallback streamCallback = msgSender.getInputStream();
            if (streamCallback != null) {
                streamCallback.setMessageRef(sequence);
            }
            ProtocolHandler protocol = msgSender.getProtocol();
            if (protocol != null) {
                protocol.resetSequence(sequence);
            }
        }
    }

    public int getSequence() {
        return sequence;
    }

    public void setAckWindow(int ackWindow) {
        this.ackWindow = ackWindow;
    }

    public int getAckWindow() {
        return ackWindow;
    }

    public void setAckCount(int ackCount) {
        this.ackCount = ackCount;
    }

    public int getAckCount() {
        return ackCount;
    }

    public Context getContext() {
        return context;
    }

    /**
     * A host is stored only when TextFilter.isSimpleBaseActivity returns false; otherwise the
     * previous value, possibly null, stays, and sendMessage then falls back to
     * connectionModel.startActivityForBundle.
     */
    public void setActivity(NavigationHost activity){
        // Hosts for which TextFilter.isDbActivity is true are never kept. The cast throws
        // ClassCastException for a NavigationHost that is not an Activity.
        if (!TextFilter.isSimpleBaseActivity((Activity)activity)) {
            this.activity = activity;
        }
    }

    @Override
    public void sendCurrentCommand(int startIndex) {
       // The settings command is the request that produced this response, so its body and CmdType
       // go into the bundle sent to the UI.
       Command cmd = connectionModel.getSettings();
       CmdType cmdType = cmd.getType();
       markConnected();

        consumeBytes(startIndex);
        // Image load commands are not sent as an empty command: when the service is connected the
        // pending sync is resent, otherwise an image load message is built with checkForFile set.
        if (CmdType.isLoadImageCmd(cmdType)) {
            if (connectionModel.isServiceConnected() ) {
                connectionModel.resendIfPendingSync();
            } else {
                // open the image
                loadImage(cmd.getParsedName(), cmd, true);
            }
        } else {
            // Any other command type produces MESSAGE_EMPTY_COMMAND, which carries the settings
            // command body and type with no extra data.
            Bundle msg = new Bundle();
            MessageType.putInto(msg, MessageType.MESSAGE_EMPTY_COMMAND);
            msg.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd.getCmdBody());
            CmdType.putInBundle(msg, cmd.getType());
            sendMessage(msg);
        }
    }

    private void loadImage(String cmdBody, Command cmd, boolean checkForFile) {
        // The cached image file is looked up only for LOAD_IMAGE_INITIAL when called from
        // sendCurrentCommand; calls from sendImage pass false and skip this lookup.
        if (cmd.getType() == CmdType.LOAD_IMAGE_INITIAL && checkForFile) {
            String imageFileName = ConnectionData.getImageFileName(cmdBody);
            if (imageFileName != null) {
                synchronized (imageFileName) {
                    PfodFileWriter.cacheFile(imageFileName).exists();
                }
            }
        }
        connectionModel.getSession().closeNewImageFile(cmdBody); // so ready to start a new image
        // The UI receives MESSAGE_V2_IMAGE_LOAD with the image's own command body in msgCmd,
        // paired with the CmdType from the settings command.
        Bundle msg = new Bundle();
        MessageType.putInto(msg, MessageType.MESSAGE_V2_IMAGE_LOAD);
        msg.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmdBody);
        CmdType.putInBundle(msg, cmd.getType());
        sendMessage(msg);
    }

    @Override
    public void sendImage(ImageTypeData image, int startIndex) {
        Command cmd = connectionModel.getSettings();
        markConnected();

        consumeBytes(startIndex);
        // While the service is connected the image data is not drawn; only the pending sync is
        // resent.
        if (connectionModel.isServiceConnected()) {
            connectionModel.resendIfPendingSync();
            return; // drop it
        }

        // A message that is not an image load is merged with the cached bitmap and its update
        // regions, saved to the image file, and then announced to the UI through loadImage.
        if (!image.isImageLoad()) {
            String trimmedCmd = image.getTrimmedCmd();
            connectionModel.getSession().requestImage(trimmedCmd, false);
            connectionModel.getSession().appendImageData(image);
            Bitmap bitmap = loadBitmap(trimmedCmd);
            image.setBitmap(bitmap);
            drawLayers(image); // updates the bitmap
            connectionModel.getSession().addToImageFile(image);
            loadImage(trimmedCmd, cmd, false);
            return;
        }
        // draw image

        boolean updateImageDone = image.isMoreDataToCome();
        // Starting from isMoreDataToCome, a raw data chunk with no bytes clears the flag so the
        // code falls through to loadImage instead of scheduling further work.
        if (image.getType() == ImageDataType.RAW_DATA) {
            if (image.getImageDataLength() <= 0) {
                updateImageDone = false;
            }
        }
        // On the first chunk, drawing images start from a new blank bitmap (DWG_DATA) or from the
        // cached file, or a blank bitmap when no cache exists; raw data chunks are only appended.
        if (image.isFirstBytes()) {
            connectionModel.getSession().appendImageData(image);
            if (image.getType() == ImageDataType.RAW_DATA) {
                // nothing to do
            } else {
                if (image.getType() == ImageDataType.DWG_DATA) {
                    ensureBitmap(image);
                } else {
                    // load existing bitmap as independent bitmap
                    Bitmap bitmap = loadBitmap(image.getTrimmedCmd());
                    image.setBitmap(bitmap);
                    if (image.getBitmap() == null) {
                        ensureBitmap(image); // create new blank one
                    }
                }
                // draw everything
                updateImageDone &= drawLayers(image);
            }
            connectionModel.getSession().addToImageFile(image);
        } else {
            if (image.getType() == ImageDataType.RAW_DATA) {
                // nothing to do
            } else {
                // Later chunks reload the temporary image file when it exists; if it does not, the
                // bitmap stays as it is and drawLayers may return false, which sends the image
                // load message.
                String imageTrimmedCmd = image.getTrimmedCmd();
                File file = ConnectionData.getImageFile(imageTrimmedCmd);
                if (file.exists()) {
                    ConnectionData.loadExistingTempFile(image);
                    if (image.getBitmap() == null) {
                        ensureBitmap(image); // create new blank one
                    }
                }
                updateImageDone &= drawLayers(image);
            }
            connectionModel.getSession().addToImageFile(image);
        }
        // A false flag hands the image to the UI now; otherwise the rest of the image is processed
        // later by an ImageRestTask posted to the main looper.
        if (updateImageDone == false) {
            loadImage(image.getTrimmedCmd(), cmd, false);
        } else {
            // Raw data resumes after the bytes just read, for example serial 100 with 20 bytes
            // gives 120; drawing data uses the serial minus one, so 100 gives 99.
            long nextDrawCmdSerial = image.getType() == ImageDataType.RAW_DATA ? image.getCmdSerial() + image.getImageDataLength() : image.getCmdSerial() - 1;
            connectionModel.resendIfPendingSync();
            new Handler(Looper.getMainLooper()).post(new ImageRestTask(this, image, nextDrawCmdSerial));
        }
    }

    /**
     * Creates a blank bitmap filled with the image's default colour if the image has none.
     */
    private void ensureBitmap(ImageTypeData image) {
        Integer width = image.getCols();
        Integer height = image.getRows();
        // When either dimension is unknown the current bitmap is dropped and the cached row and
        // column counts are used instead, so a new blank bitmap is created at the cached size.
        if (width == null || height == null) {
            image.setBitmap(null);
            height = image.getCachedRows();
            width = image.getCachedCols();
        }
        // A bitmap is created only when both sizes are non-zero and none exists, so an image that
        // already has a bitmap keeps it.
        if (width != 0 && height != 0 && image.getBitmap() == null) {
            // load blank image
            Bitmap image1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            image1.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            // The colour number is forced fully opaque by setting the alpha byte; for example
            // 0x00ff00 becomes 0xff00ff00.
            int defaultColour = 0xff000000 | image.getDefaultColour().getColourNo();
            image1.eraseColor(defaultColour);
            image.setBitmap(image1);
        }
    }

    /**
     * Returns a mutable ARGB_8888 copy of the cached image for this command, or null when the file
     * name is null, the file is missing or empty, or decoding fails.
     */
    private Bitmap loadBitmap(String trimmedCmd) {
        String imageFileName = ConnectionData.getImageFileName(trimmedCmd);
        if (imageFileName != null) {
            Bitmap imagemap = null; // return null if we failed
            // Locks on the file name string so threads using the same String object do not read
            // and write the cache file at the same time.
            synchronized (imageFileName) {
                File file = PfodFileWriter.cacheFile(imageFileName);
                if (file.exists() && file.length() != 0) {
                    // read bitmap from file
                    imagemap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (imagemap != null) {
                        // The copy is mutable so that fillRegion can later call setPixel on it.
                        imagemap = imagemap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                }
            }
            return imagemap;
        }
        return null;
    }

    /**
     *
     * @param image
     * @return true if the updates were drawn into the bitmap
     */
    private boolean drawLayers(ImageTypeData image) {
        boolean result = true;
        ImageUpdateItem updateHead = image.getUpdateHead();
        // Returns false when there is nothing to draw or no usable bitmap, which callers treat as
        // the image not being updated.
        if (updateHead == null) return false;  // no updates
        // fill bitmap with updates
        Bitmap bitmap = image.getBitmap();
        if (bitmap == null) return false;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) return false;
        ImageUpdateItem node = updateHead;
        // Regions are painted in list order, so a later region overwrites pixels of an earlier one
        // where they overlap.
        while (node != null) {
            fillRegion(bitmap, height, width, node, image.getDefaultColour());
            node = node.getNext();
        }
        return result;
    }

    private void fillRegion(Bitmap bitmap, int height, int width, ImageUpdateItem node, Colour defaultColour) {
        Colour n = node.getColour();
        if (n == null) {
            n = defaultColour; // default to parsed image default colour
        }
        // A region with no colour of its own uses the image default colour, made opaque the same
        // way as in ensureBitmap.
        int colourNo = 0xff000000 | n.getColourNo();  // ensure opaque
        // The region is clipped to the bitmap: for row 5 with 10 rows on a 12-row bitmap, xStart
        // is 5 and xStop is min(15, 12) = 12, so rows 5 to 11 are filled; columns are clipped the
        // same way.
        int xStart = Math.min(node.getRow(), height);
        int xStop = Math.min(xStart + node.getRows(), height);
        int yStart = Math.min(node.getCol(), width);
        int yStop = Math.min(yStart + node.getCols(), width);
        for (int x = xStart; x < xStop; x++) {
            for (int y = yStart; y < yStop; y++) {
                // Here x runs over rows and y over columns, so y is passed as the bitmap's
                // horizontal coordinate and x as its vertical one.
                bitmap.setPixel(y, x, colourNo);
            }
        }
    }

    @Override
    public void sendMenuUpdate(Menu2 menu, int startIndex) {
       markConnected();
        consumeBytes(startIndex);
        Bundle msg = new Bundle();
        MessageType.putInto(msg, MessageType.MESSAGE_V2_MENU_UPDATE);
       // The copy, not the caller's menu, gets a background built from the menu's own background
       // body with the settings CmdType; the caller's menu is left unchanged.
       Menu2 tmp = menu.copy();
       Command cmd = connectionModel.getSettings();
        Command otaCmd = tmp.getBackground();
        Command fromSettings = new Command(otaCmd.getCmdBody(),cmd.getType());
        tmp.setBackground(fromSettings);

        // msgCmd carries the original menu's background body, while the CmdType comes from the
        // settings command.
        msg.putString("au.com.ralmefen.pfodAppBase.msgCmd", menu.getBackground().getCmdBody());
        CmdType.putInBundle(msg, cmd.getType());
        msg.putBoolean("au.com.ralmefen.pfodAppBase.msgAutoRefresh", connectionModel.isRefreshMessage());
        StyledTextCache.buildStyled(menu.getDisplayName());
        connectionModel.attachMenu(tmp);
        sendMessage(msg);
    }

    @Override
    public void sendMenu(Menu2 menu, int startIndex) {
       markConnected();
        consumeBytes(startIndex);
        Bundle msg = new Bundle();
        MessageType.putInto(msg, MessageType.MESSAGE_V2_NEW_MENU);
        Command cmd = connectionModel.getSettings();
        // override the menu's background with the settings cmd
        menu.setBackground(cmd);
        // The background is overridden on the caller's menu before copying, so both the menu
        // passed in and the copy attached to the controller carry the settings command.
        Menu2 tmp = menu.copy();
        msg.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd.getCmdBody());
        CmdType.putInBundle(msg, cmd.getType());
        msg.putBoolean("au.com.ralmefen.pfodAppBase.msgAutoRefresh", connectionModel.isRefreshMessage());
        StyledTextCache.buildStyled(menu.getDisplayName());
        connectionModel.attachMenu(tmp);
        sendMessage(msg);
    }

    public void onConnectionFailed() {
        setConnectionState(ConnectionState.STATE_CONNECTION_FAILED);
    }

    /**
     * Called at the start of each message callback, so the first parsed reply completes an SMS
     * connection; the change still goes through setConnectionState and nextState.
     */
    protected void markConnected() {
        // only clears STATE_SMS_CONNECTING to STATE_CONNECTED
        ConnectionState connectionState = connectionModel.getConnectionState();
        if (connectionState == ConnectionState.STATE_SMS_CONNECTING) {
            setConnectionState(ConnectionState.STATE_CONNECTED);
        }
    }

    // states are advanced via ConnectionState.nextState, not set directly
    public void setConnectionState(ConnectionState proposedState) {
        // A suspended connection neither changes the controller's state nor notifies the UI.
        if (suspended) {
            return;
        }
        ConnectionState curState = connectionModel.getConnectionState();
        // nextState decides the resulting state from the current and proposed ones, so the stored
        // state can differ from the one requested; the UI is notified only when the stored state
        // changes.
        ConnectionState connectionState = ConnectionState.nextState(curState, proposedState);
        if (connectionModel.getConnectionState() != connectionState) {
            connectionModel.setConnectionState(connectionState);
            if (!suspended) { // double check
                // The message's arg1 carries proposedState's ordinal, with arg2 unused at -1.
                uiHandler.obtainMessage(MessageType.MESSAGE_STATE_CHANGE.ordinal(), proposedState.ordinal(), -1).sendToTarget();
            }
        }
    }

    /**
     * @return the Device Name, "Device Name Not Set" if not set
     */
    public String getDeviceName() {
        // Only a null name gives the placeholder text; the initial empty name is returned as it
        // is.
        return deviceName == null? "Device Name Not Set":deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Pending bytes are flushed with messageSize 0, so they all go to the session and none reach
     * the UI as a message.
     */
    public void connectionLost() {
        consumeBytes(0); // don't lose any partial message
        setConnectionState(ConnectionState.STATE_CONNECTION_LOST);
    }

    @Override
    public void onHashFailed(int deviceHash) {
        // As in connectionLost, buffered bytes are passed to the session before the state is
        // changed.
        consumeBytes(0); // don't lose any partial menu
        setConnectionState(ConnectionState.STATE_CONNECTION_HASH_FAILED);
    }

    @Override
    public void onMessageTimeout() {
        consumeBytes(0); // don't lose any partial menu
        setConnectionState(ConnectionState.STATE_CONNECTION_MSG_TIMEOUT);
    }

    /**
     * Delivery order: a stored host gets the bundle through restoreState; with no host the
     * controller tries to start an activity for it; if either refuses, the bundle goes to
     * messageHandler.
     */
    private void sendMessage(Bundle msg) {
        NavigationHost activity = this.activity;
        // When the controller took the bundle, pending commands are resent and the current
        // activity, if any, is told whether to show progress.
        if (activity == null) {
            Bundle bundleToSend = msg;
            boolean sent = connectionModel.startActivityForBundle(bundleToSend);
            if (sent) {
                connectionModel.resendIfPending();
                NavigationHost ca = ConnectionController.getCurrentActivity();
                if (ca != null) {
                    ca.showProgress(connectionModel.hasOutstandingWork(), connectionModel.isStatusVisible());
                }
            }
            else {
                // The Message's what is the type int stored by MessageType.putInto, or -1 when the
                // bundle has no type.
                messageHandler.obtainMessage(bundleToSend.getInt("au.com.ralmefen.pfodAppBase.msgType", -1), bundleToSend).sendToTarget();
            }
        }
        else {
            // restoreState returning true means the host used the bundle; then pending commands
            // are resent and progress is updated on that host.
            boolean sent = activity.restoreState(msg);
            if (sent == false) {
                messageHandler.obtainMessage(msg.getInt("au.com.ralmefen.pfodAppBase.msgType", -1), msg).sendToTarget();
            } else {
                connectionModel.resendIfPending();
                activity.showProgress(connectionModel.hasOutstandingWork(), connectionModel.isStatusVisible());
            }
        }
    }

    @Override
    public void sendNewMenu(String newScreen, MenuRow menuItem, int valueTextSize, int startIndex) {
       markConnected();
        // A null title is stored as empty text so the UI never reads a null title.
        if (newScreen == null) {
            newScreen = "";
        }
        // Integer.MAX_VALUE is mapped to 0 before being stored through TextFilter.setRefreshMs.
        if (valueTextSize == Integer.MAX_VALUE) {
            valueTextSize = 0;
        }
        consumeBytes(startIndex);
        Bundle currentState = new Bundle();
        MessageType.putInto(currentState, MessageType.MESSAGE_NEW_MENU);
        Command cmd = connectionModel.getSettings();
        currentState.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd.getCmdBody());
        CmdType.putInBundle(currentState, cmd.getType());
        currentState.putBoolean("au.com.ralmefen.pfodAppBase.msgAutoRefresh", connectionModel.isRefreshMessage());
        TextFilter.setRefreshMs(currentState, valueTextSize);
        currentState.putString("au.com.ralmefen.pfodAppBase.newMenuTitle", newScreen);
        RenderCache.renderLine(newScreen);
        MenuRow.storeRows(menuItem, currentState);

        sendMessage(currentState);
    }

    @Override
    public void sendNavigationMenu(MenuRow menuItem, String newScreen, int valueTextSize, int startIndex) {
       markConnected();
        if (newScreen == null) {
            newScreen = "";
        }
        if (valueTextSize == Integer.MAX_VALUE) {
            valueTextSize = 0;
        }

        consumeBytes(startIndex);
        Bundle currentState = new Bundle();
        MessageType.putInto(currentState, MessageType.MESSAGE_NAVIGATION_MENU);
        currentState.putBoolean("au.com.ralmefen.pfodAppBase.msgAutoRefresh", connectionModel.isRefreshMessage());
        Command cmd = connectionModel.getSettings();
        currentState.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd.getCmdBody());
        CmdType.putInBundle(currentState, cmd.getType());
        TextFilter.setRefreshMs(currentState, valueTextSize);
        currentState.putString("au.com.ralmefen.pfodAppBase.newMenuTitle", newScreen);
        RenderCache.renderLine(newScreen);
        MenuRow.storeRows(menuItem, currentState);

        sendMessage(currentState);
    }

    @Override
    public void sendUpdateMenu(String newScreen, MenuRow menuItem, int valueTextSize, int startIndex) {
       markConnected();
        consumeBytes(startIndex);
        Bundle update = new Bundle();
        MessageType.putInto(update, MessageType.MESSAGE_UPDATE_MENU);
        Command cmd = connectionModel.getSettings();
        update.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd.getCmdBody());
        CmdType.putInBundle(update, cmd.getType());

        update.putBoolean("au.com.ralmefen.pfodAppBase.msgAutoRefresh", connectionModel.isRefreshMessage());
        // Unlike sendNewMenu, neither the size nor the title is normalised here, so
        // Integer.MAX_VALUE and a null title are passed on as they are; a null title only skips
        // renderLine.
        TextFilter.setRefreshMs(update, valueTextSize);
        update.putString("au.com.ralmefen.pfodAppBase.newMenuTitle", newScreen);
        if (newScreen != null) {
            RenderCache.renderLine(newScreen);
        }
        MenuRow.storeRows(menuItem, update);

        sendMessage(update);
    }

    @Override
    public void sendNumericInput(String numericInputCmd, String type, int minValue, int oldValue, int maxValue, double multiplier, boolean adjustable, double offset, String unit, int startIndex) {
       markConnected();
        consumeBytes(startIndex);
        // Null type and unit become empty text, so the bundle strings and the renderLine calls
        // never get null.
        if (type == null) {
            type = "";
        }
        if (unit == null) {
            unit = "";
        }
        Bundle msg = new Bundle();
        MessageType.putInto(msg, MessageType.MESSAGE_NUMERIC_INPUT);
        Command cmd = connectionModel.getSettings();
        msg.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd.getCmdBody());
        CmdType.putInBundle(msg, cmd.getType());
        msg.putString("au.com.ralmefen.pfodAppBase.numericInputCmd", numericInputCmd);
        msg.putString("au.com.ralmefen.pfodAppBase.numericInputPrompt", type);
        RenderCache.renderLine(type);
        msg.putInt("au.com.ralmefen.pfodAppBase.numericInputMax", maxValue);
        msg.putInt("au.com.ralmefen.pfodAppBase.numericInputCurrent", oldValue);
        msg.putInt("au.com.ralmefen.pfodAppBase.numericInputMin", minValue);
        msg.putDouble("au.com.ralmefen.pfodAppBase.numericInputScale", multiplier);
        // The adjustable flag is stored under the key numericAddPlusSign and the type under
        // numericInputPrompt; the receiving screen reads these keys.
        msg.putBoolean("au.com.ralmefen.pfodAppBase.numericAddPlusSign", adjustable);
        msg.putDouble("au.com.ralmefen.pfodAppBase.numericInputOffset", offset);
        msg.putString("au.com.ralmefen.pfodAppBase.numericInputUnit", unit);
        // The unit is rendered with a leading bar, for example unit mV gives "|mV".
        RenderCache.renderLine("|" + unit);
        sendMessage(msg);
    }

    @Override
    public void sendTextInput(String numericInputCmd, String prompt, int maxValue, String oldValue, int startIndex) {
        markConnected();
        consumeBytes(startIndex);
        if (prompt == null) {
            prompt = "";
        }
        Bundle msg = new Bundle();
        MessageType.putInto(msg, MessageType.MESSAGE_TEXT_INPUT);
        Command cmd = connectionModel.getSettings();
        msg.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd.getCmdBody());
        CmdType.putInBundle(msg, cmd.getType());
        // The device command is stored under textInputCmd and the previous text under
        // textInputText; oldValue is stored even when null.
        msg.putString("au.com.ralmefen.pfodAppBase.textInputCmd", numericInputCmd);
        msg.putInt("au.com.ralmefen.pfodAppBase.numericInputMax", maxValue);
        msg.putString("au.com.ralmefen.pfodAppBase.textInputPrompt", prompt);
        RenderCache.renderLine(prompt);
        msg.putString("au.com.ralmefen.pfodAppBase.textInputText", oldValue);
        sendMessage(msg);
    }

    @Override
    public void sendSingleSelect(String cmd, ArrayList<String> items, String prompt, ArrayList<Integer> selected, int startIndex) {
       markConnected();
        consumeBytes(startIndex);
        if (prompt == null) {
            prompt = "";
        }
        Bundle msg = new Bundle();
        MessageType.putInto(msg, MessageType.MESSAGE_SINGLESELECT_LIST);
        // The items are copied into a new list, and each copy entry is rendered once before being
        // stored.
        ArrayList<String> menuItems = new ArrayList<String>(items.size());
        menuItems.addAll(items);
        for (String item : menuItems) {
            RenderCache.renderLine("" + item);
        }
        // Only the first selected index is used, and 0 is used when the list is empty; for example
        // [2, 4] selects 2.
        int sel = 0;
        if (selected.size() != 0) {
            Integer index = selected.get(0);
            sel = index;
        }

        Command settingscmd = connectionModel.getSettings();
        msg.putString("au.com.ralmefen.pfodAppBase.msgCmd", settingscmd.getCmdBody());
        CmdType.putInBundle(msg, settingscmd.getType());
        msg.putString("au.com.ralmefen.pfodAppBase.singleselectCmd", cmd);
        msg.putString("au.com.ralmefen.pfodAppBase.singleselectPrompt", prompt);
        RenderCache.renderLine(prompt);
        msg.putStringArrayList("au.com.ralmefen.pfodAppBase.singleselectItems", menuItems);
        msg.putInt("au.com.ralmefen.pfodAppBase.singleSelected", sel);
        sendMessage(msg);
    }

    @Override
    public void sendMultiSelect(String cmd, ArrayList<String> items, String prompt, ArrayList<Integer> selected, int startIndex) {
       markConnected();
        consumeBytes(startIndex);
        if (prompt == null) {
            prompt = "";
        }
        Bundle msg = new Bundle();
        MessageType.putInto(msg, MessageType.MESSAGE_MULTISELECT_LIST);
        ArrayList<String> menuItems = new ArrayList<String>(items.size());
        menuItems.addAll(items);
        for (String item : menuItems) {
            RenderCache.renderLine("" + item);
        }
        // Selections are kept in order; for example with 3 items, [0, 5, -1, 2] becomes [0, 2].
        ArrayList<Integer> initSelected = new ArrayList<Integer>(selected.size());
        for (Integer index : selected) {
            // skip out of range indices
            if (index >= 0 && index < items.size()) {
                initSelected.add(index);
            }
        }
        Command settingscmd = connectionModel.getSettings();
        msg.putString("au.com.ralmefen.pfodAppBase.msgCmd", settingscmd.getCmdBody());
        CmdType.putInBundle(msg, settingscmd.getType());
        msg.putString("au.com.ralmefen.pfodAppBase.multiselectCmd", cmd);
        msg.putString("au.com.ralmefen.pfodAppBase.multiselectPrompt", prompt);
        RenderCache.renderLine(prompt);
        msg.putStringArrayList("au.com.ralmefen.pfodAppBase.multiselectItems", menuItems);
        msg.putIntegerArrayList("au.com.ralmefen.pfodAppBase.multiselectSelected", initSelected);
        sendMessage(msg);
    }

    @Override
    public void sendCloseApp(String msgForDialog, int startIndex) {
        markConnected();
        consumeBytes(startIndex);
        if (msgForDialog == null) {
            msgForDialog = "";
        }
        Bundle msg = new Bundle();
        MessageType.putInto(msg, MessageType.MESSAGE_CLOSE_APP);
        Command cmd = connectionModel.getSettings();
        msg.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd.getCmdBody());
        CmdType.putInBundle(msg, cmd.getType());
        msg.putString("au.com.ralmefen.pfodAppBase.close_app_msg", msgForDialog);
        RenderCache.renderLine(msgForDialog);
        sendMessage(msg);
    }

    @Override
    public void sendRawData(String progress, ArrayList<Integer> plotIndexes, int maxDataPoints, ArrayList<String> plotMax, ArrayList<String> plotMin, ArrayList<String> plotUnits, ArrayList<String> plotTitles, int startIndex) {
        markConnected();
        consumeBytes(startIndex);
        if (progress == null) {
            progress = "";
        }
        // should have same number of values in all ArrayLists
        int[] indices = new int[plotIndexes.size()];
        String[] max = new String[plotMax.size()];
        String[] min = new String[plotMin.size()];
        String[] unit = new String[plotUnits.size()];
        String[] title = new String[plotTitles.size()];
        // The loop runs once per plot index, so each other list needs at least that many entries
        // or get throws IndexOutOfBoundsException, and entries past that count in a longer list
        // stay null in the arrays; null strings become empty text.
        for (int i=0; i < indices.length; i++)
        {
            indices[i] =  plotIndexes.get(i);
            String tmp = plotMax.get(i);
            if (tmp == null) {
                tmp = "";
            }
            max[i] = tmp;
            tmp = plotMin.get(i);
            if (tmp == null) {
                tmp = "";
            }
            min[i] = tmp;
            tmp = plotUnits.get(i);
            if (tmp == null) {
                tmp = "";
            }
            unit[i] = tmp;
            tmp = plotTitles.get(i);
            if (tmp == null) {
                tmp = "";
            }
            title[i] = tmp;
        }
        Bundle msg = new Bundle();
        MessageType.putInto(msg, MessageType.MESSAGE_STREAMING_RAW_DATA);
        Command cmd = connectionModel.getSettings();
        msg.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd.getCmdBody());
        CmdType.putInBundle(msg, cmd.getType());
        msg.putIntArray("au.com.ralmefen.pfodAppBase.rawDataPlotIndices", indices);
        msg.putInt("au.com.ralmefen.pfodAppBase.rawDataMaxDataPoints", maxDataPoints);
        msg.putStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotMax", max);
        msg.putStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotMin", min);
        msg.putStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotUnit", unit);
        msg.putStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotTitles", title);
        msg.putString("au.com.ralmefen.pfodAppBase.rawDataTitle", progress);
        RenderCache.renderLine(progress);
        sendMessage(msg);
    }

    @Override
    public void sendChallenge(String challengeKey, int startIndex) {
       markConnected();
        consumeBytes(startIndex);
        Bundle msg = new Bundle();
        MessageType.putInto(msg, MessageType.MESSAGE_CHALLENGE_DATA);
        // Challenges use the fixed command body "_" and AUTHENICATION_CMD instead of the settings
        // command.
        msg.putString("au.com.ralmefen.pfodAppBase.msgCmd", "_");
        CmdType.putInBundle(msg, CmdType.AUTHENICATION_CMD);
        msg.putString("au.com.ralmefen.pfodAppBase.challengeData", challengeKey);
        sendMessage(msg);
    }

    @Override
    public void sendByte(byte value) {
        // Single bytes go straight to the controller without flushing the read buffer or marking
        // the connection.
        connectionModel.appendByte(value);
    }

    public void setProtocolValue(int charTimeout) {
        // The character timeout is passed to the parser built in the constructor.
        protocol.setCharTimeout(charTimeout);
    }

    public boolean isClosing() {
        return closing || suspended;
    }

    /**
     * Subclasses implement this to react once their link is ready.
     */
    public abstract void onReady();

    public void disconnect() {
        // closing is set first so isClosing already reports true while the state changes and
        // before StopTask runs.
        closing = true;
        setConnectionState(ConnectionState.STATE_CONNECTION_NONE);
        // The no-argument Handler binds to the calling thread's Looper, so disconnect must be
        // called on a thread that has one or the Handler constructor throws.
        new Handler().post(new StopTask(this));
    }

    /**
     * Returns the controller typed as AppHost.
     */
    public AppHost getConnectionModel() { return connectionModel;}

    public void sendBytes(byte[] bytes) {

        // Bytes are delivered only while connected or SMS connecting; unlike writeBytes, no
        // sequence is advanced and the parser is not reset to wait for a new start.
        synchronized (writeLock) {
            ConnectionState connectionState = connectionModel.getConnectionState();
            if (connectionState == ConnectionState.STATE_CONNECTED || connectionModel.getConnectionState() == ConnectionState.STATE_SMS_CONNECTING) {
                // Buffered received bytes are flushed before sending so they are not mixed with
                // the reply to this send.
                consumeBytes(0); // don't lose any partial menu
                ConnectedThread msgSender = this.msgSender;
                if (msgSender != null) {
                    msgSender.deliverBytes(bytes);
                }
            }
        }
    }

    /**
     * Serialises sendBytes and writeBytes so the state check, the flush and the send of one call
     * are not interleaved with another call's.
     */
    private Object writeLock = new Object();

    /**
     * Advances the device counter within 1 to 4095, wrapping 4095 to 1, makes it the new sequence,
     * then looks up the device id with the next value; for example 4095 gives sequence 1 and
     * lookup with 2.
     */
    private void advanceSequence() {
        int deviceChecked = connectionModel.getDeviceChecked();
        deviceChecked++;
        if (deviceChecked > 4095) {
            deviceChecked = 1;
        }
        connectionModel.setDeviceChecked(deviceChecked);
        setSequence(deviceChecked);
        // The counter is read again after setSequence, then incremented and wrapped the same way,
        // without storing the result.
        deviceChecked = connectionModel.getDeviceChecked();
        deviceChecked++;
        if (deviceChecked > 4095) {
            deviceChecked = 1;
        }
        String deviceDisplayName = connectionModel.getDeviceDisplayName();
        connectionModel.findDeviceId(deviceDisplayName, deviceChecked);
    }

    public void writeBytes(byte[] bytes) {
        synchronized (writeLock) {
            if (connectionModel.isSmsType()) {
                // On SMS connections the sequence is advanced when the ack window passes 4085,
                // when the ack count passes 4091, and for every pfod message, so one call can
                // advance it up to three times.
                if (getAckWindow() > 4085) {
                    advanceSequence();
                }
                if (getAckCount() > 4091) {
                    advanceSequence();
                }
                if (TextFilter.isPfodMessage(bytes)) {
                    advanceSequence();
                }
            }
            ConnectionState connectionState = connectionModel.getConnectionState();
            if (connectionState == ConnectionState.STATE_CONNECTED || connectionModel.getConnectionState() == ConnectionState.STATE_SMS_CONNECTING) {
                    consumeBytes(0); // don't lose any partial menu
                    ConnectedThread msgSender = this.msgSender;
                    // The parser is told to wait for the start of a new reply before the bytes go
                    // out, so the reply is parsed from its beginning.
                    protocol.setWaitForStart2();
                    if (msgSender != null) {
                        msgSender.sendBytes(bytes);
                    }
                }
        }
    }

    @Override
    public void reportResponse(int messageSize) {
        // The error text is appended under the session's buffer lock so it is not interleaved with
        // other text written to the session.
        synchronized (connectionModel.getSession().bufferLock) {
            if (messageSize > 0) {
                connectionModel.getSession().appendChars(closingMissingError, closingMissingError.length);
            } else {
                connectionModel.getSession().appendChars(noResponseError, noResponseError.length);
            }
        }
        // The received partial message is then flushed: its last messageSize bytes go to the UI,
        // any bytes ahead of it to the session.
        consumeBytes(messageSize);
    }

    /**
     * Passes on the pending bytes: all but the last messageSize go to the session one by one,
     * the last messageSize bytes are sent to the UI as one message.
     */
    public void consumeBytes(int messageSize) {
        // Negative counts are treated as zero, and with both zero nothing happens and bytesPending
        // is left at 0.
        synchronized (readBuffer) {
            if (bytesPending <= 0) {
                bytesPending = 0;
            }
            if (messageSize <= 0) {
                messageSize = 0;
            }
            if (!(bytesPending == 0 && messageSize == 0)) {
                // if anything to do
                int notSending = bytesPending - messageSize;

                // Example: 10 pending bytes and messageSize 4 give notSending 6, so bytes 0 to 5
                // go to the session one by one and bytes 6 to 9 form the message.
                if (notSending < 0) {
                    notSending = 0;
                }
                for (int i = 0; i < notSending; i++) {
                    connectionModel.getSession().writeWifiByte(readBuffer[i]);
                }

                // copy message up to end, but not past bytesPending
                int end = notSending + messageSize;
                // With messageSize larger than bytesPending, for example 15 with 10 pending,
                // notSending is 0 and end is clipped from 15 to 10, so all pending bytes form the
                // message.
                if (messageSize > 0) {
                    if (end > bytesPending) {
                        end = bytesPending;
                    }
                    // The session returns the message bytes with its end marker added, and they
                    // are posted to uiHandler as MESSAGE_READ.
                    byte[] tmp = connectionModel.getSession().sendWithEndMarker(readBuffer, notSending, end);
                    uiHandler.obtainMessage(MessageType.MESSAGE_READ.ordinal(), tmp).sendToTarget();
                }

                // All pending bytes have been passed on, so the buffer is treated as empty for the
                // next read.
                bytesPending = 0;
            }
        }
    }

    /**
     * Subclasses implement this to handle text passed to them as a String.
     */
    abstract public void handleText(String txt);

}
