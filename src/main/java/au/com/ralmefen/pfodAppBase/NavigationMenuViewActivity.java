/*
 * Shows a device-supplied navigation menu as a list under a coloured, optionally flashing prompt,
 * and turns row taps and slider moves into commands sent back through the shared
 * ConnectionController. handleServiceReady builds the views from the menu saved in
 * deviceConnection and calls fillData. dispatchBundle then handles incoming menu, update and
 * empty-reply bundles: it replaces or patches navigationMenu, reschedules the periodic refresh and
 * posts the view update to the main thread. Nearly every method first fetches the controller from
 * getAppState and calls onDismiss and stops if it is null. When SMS confirmation is on, a row
 * choice is stored in the pending fields and confirmDialog is shown instead of sending at once.
 */
package au.com.ralmefen.pfodAppBase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;
import au.com.ralmefen.pfodAppBase.ActivitySupport.Command;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanner;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RefreshRunnable;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RenderCache;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StateConstants;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ToastPosition;
import au.com.ralmefen.pfodAppBase.comms.MessageType;
import au.com.ralmefen.pfodAppBase.menu.MenuData;
import au.com.ralmefen.pfodAppBase.menu.MenuMessage;

public class NavigationMenuViewActivity extends PfodBaseActivity implements SelectableListView {

    /**
     * Rows are indexed by row id into its texts and cmds arrays. Its count field is reused to
     * cache the current prompt colour.
     */
    private MenuData menuData;
    /**
     * The msgCmd of this menu decides which incoming navigation menu bundles belong to this
     * screen. Its menuId decides whether a periodic refresh is scheduled: 0 cancels it, any other
     * value schedules it.
     */
    MenuMessage navigationMenu;
    TextView menuPrompt;
    RelativeLayout menuLayout;

    private MenuRowAdapter menuAdapter;
    private ListView menuListView;
    /**
     * Built by getContentRoot in onResume, so isItemSelected and selectItem depend on onResume
     * having run before they show it.
     */
    private AlertDialog confirmDialog;
    private Animation promptAnimation;

    private ScrollView promptScroll;

    private String disabledText = "";
    volatile int pendingFlagK = 0;
    volatile int maxItemHeight = 0;
    volatile int pendingFlagM = 0;
    volatile int screenHeight = 0;
    protected String address = "";

    /**
     * Cached result of isConfirmSend. While true, choices are held in the pending fields and
     * confirmDialog is shown instead of sending.
     */
    boolean confirmSend = false;
    /**
     * These record the row, and for sliders the value, at the moment the confirmation dialog is
     * shown. pendingSliderFlag is true only when the choice came from selectItem.
     */
    long pendingItemId = 0;
    int pendingSliderValue = 0;
    boolean pendingSliderFlag = false;

    /**
     * Field initialisers run at construction, so both listeners exist before onResume builds the
     * dialog that uses them.
     */
    DialogInterface.OnCancelListener cancelListener = new NavigationMenuCancelListener(this);
    DialogInterface.OnClickListener clickListener = new NavigationMenuDialogListener(this);

    /**
     * Runs UI setup only when the controller reports that the current message can be sent.
     */
    @Override
    public void attachView(ViewGroup toolbarContainer) {
        ConnectionController localState = getAppState();
        if (localState == null) {
            onDismiss();
            return;
        }
        if (localState.isCurrentMessageSendable()) {
            onUiSetup();
        }
    }

    /**
     * Returns true when the bundle was handled here and false to leave it to the caller. A
     * navigation menu whose msgCmd matches replaces navigationMenu. A menu update patches either
     * the title alone (partial slider) or the whole menu, and declines BACK_PRESSED. An
     * empty-command reply only refreshes progress and the schedule. Slider replies with any other
     * message type are consumed without touching the menu. For example, MESSAGE_UPDATE_MENU with
     * PARTIAL_SLIDER calls updateTitle and posts a prompt-only update.
     */
    @Override
    public boolean dispatchBundle(Bundle msg, boolean gettingForeground) {
        boolean consumed = false;
        MessageType msgType = MessageType.fromBundle(msg);
        if (debugLogging) Log.d(getSimpleClassName(), "processedMsg  msgType:" + msgType);

        ConnectionController localState = getAppState();
        if (localState == null) {
            onDismiss();
            // A missing controller still counts as handled, so the caller does not process the
            // bundle further.
            return true;
        }


        // Every incoming bundle goes to deviceConnection first, even ones this method then declines.
        deviceConnection.setBundle(msg);

        CmdType result = CmdType.fromBundle(msg);

        // Any other combination, such as an unrelated message type with a NORMAL command type,
        // skips the whole block and returns false.
        if (msgType == MessageType.MESSAGE_NAVIGATION_MENU || msgType == MessageType.MESSAGE_EMPTY_COMMAND
        || msgType == MessageType.MESSAGE_UPDATE_MENU || result == CmdType.PARTIAL_SLIDER
        || result == CmdType.LAST_SLIDER_CMD) {

            consumed = true;
            // A REFRESH that arrives while no reply is awaited only updates the progress display.
            // The same REFRESH while a reply is awaited falls through to the full menu comparison.
            boolean waitingForPartialSliderResponse = localState.isAwaitingReply();

            if (debugLogging)
                Log.d(getSimpleClassName(), "cmdType=" + result + "  msgType:" + msgType);

            if (msgType == MessageType.MESSAGE_NAVIGATION_MENU) {
                if (!waitingForPartialSliderResponse && result == CmdType.REFRESH) {
                    showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());
                } else if (result == CmdType.PARTIAL_SLIDER) {
                    if (result == CmdType.LAST_SLIDER_CMD) {
                        if (debugLogging)
                            Log.d(getSimpleClassName(), "MESSAGE_NAVIGATION_MENU lastPartialSliderResponse true clear waiting and return.");
                    }
                    if (debugLogging)
                        Log.d(getSimpleClassName(), "MESSAGE_NAVIGATION_MENU waitingForPartialSliderResponse clear waiting and return.");
                    showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());
                } else {
                    // A bundle without its own command string falls back to the device name, so it
                    // matches only a menu whose msgCmd equals that name.
                    String msgCmd = msg.getString("au.com.ralmefen.pfodAppBase.msgCmd");
                    if (msgCmd == null) {
                        msgCmd = localState.getDeviceName();
                    }
                    if (!navigationMenu.getMsgCmd().equals(msgCmd)) {// update not for this menu
                        if (debugLogging)
                            Log.d(getSimpleClassName(), " new navigation menu cmd " + navigationMenu.getMsgCmd() + " push " + navigationMenu.getMsgCmd() + " and close window.");
                        // Declining lets the caller deal with a menu that belongs to a different
                        // command.
                        consumed = false;
                    } else { // menu command matches
                        // update navigationMenu
                        navigationMenu = new MenuMessage(msg, ".");
                        // Stored back so that later reads of deviceConnection's settings, as in
                        // handleServiceReady, see the newest menu.
                        deviceConnection.setSettings(navigationMenu);
                        if (debugLogging)
                            Log.d(getSimpleClassName(), " refresh of navigation menu cmd " + navigationMenu.getMsgCmd() + " update existing menu");
                        showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());

                        // A menuId of 0 turns auto-refresh off. Any other id schedules a
                        // RefreshRunnable built from this menu's command and id.
                        if (navigationMenu.getMenuId() == 0) {
                            localState.cancelScheduled();
                        } else {
                            localState.scheduleTask(new RefreshRunnable(navigationMenu.getMsgCmd(), navigationMenu.getMenuId(), localState, getSimpleClassName()));
                        }
                        // Android views may only be changed on the main thread, so the redraw is
                        // posted there and this method can run on any thread.
                        new Handler(Looper.getMainLooper()).post(new NavigationMenuUpdateRunnable(this, gettingForeground));

                        enableViewsDelayed();
                    }

                }
            } else if (msgType == MessageType.MESSAGE_UPDATE_MENU) {
                // A back-press update is declined and left to the caller.
                if (result != CmdType.BACK_PRESSED) {
                    if (debugLogging)
                        Log.d(getSimpleClassName(), " Update of menu cmd " + navigationMenu.getMsgCmd());
                    if (debugLogging) Log.d(getSimpleClassName(), " using data " + msg);
                    if (result == CmdType.PARTIAL_SLIDER) {
                        if (result == CmdType.PARTIAL_SLIDER)
                            if (debugLogging)
                                Log.d(getSimpleClassName(), "MESSAGE_UPDATE_MENU lastPartialSliderResponse true clear waiting and return.");
                        if (debugLogging)
                            Log.d(getSimpleClassName(), "MESSAGE_UPDATE_MENU waitingForPartialSliderResponse updateMenuPromptOnly.");
                        navigationMenu.updateTitle(msg);
                    } else {
                        if (debugLogging) Log.d(getSimpleClassName(), "MESSAGE_UPDATE_MENU updateMenu.");
                        navigationMenu.updateMenu(msg);
                    }
                    // True only for a partial slider, so the posted runnable redraws just the
                    // prompt and leaves the list rows alone.
                    boolean menuPromptOnly = (result == CmdType.PARTIAL_SLIDER);
                    showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());

                    if (navigationMenu.getMenuId() == 0) {
                        localState.cancelScheduled();
                    } else {
                        localState.scheduleTask(new RefreshRunnable(navigationMenu.getMsgCmd(), navigationMenu.getMenuId(), localState, getSimpleClassName()));
                    }
                    new Handler(Looper.getMainLooper()).post(new NavigationMenuFullUpdateRunnable(this, gettingForeground, menuPromptOnly));
                    enableViewsDelayed();
                } else {
                    consumed = false;
                }
            } else if (msgType == MessageType.MESSAGE_EMPTY_COMMAND) {//empty command response
                if (debugLogging) Log.d(getSimpleClassName(), " Empty msg returned for menu cmd ");
                // Slider replies here only log. The reply is still treated as an empty response
                // and falls through to the progress and schedule refresh below.
                if (result == CmdType.PARTIAL_SLIDER || result == CmdType.LAST_SLIDER_CMD) {
                    if (result == CmdType.PARTIAL_SLIDER)
                        if (debugLogging)
                            Log.d(getSimpleClassName(), "MESSAGE_EMPTY_COMMAND lastPartialSliderResponse true clear waiting and return.");
                    if (debugLogging)
                        Log.d(getSimpleClassName(), "MESSAGE_EMPTY_COMMAND waitingForPartialSliderResponse clear waiting and return.");
                }
                showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());
                if (navigationMenu.getMenuId() == 0) {
                    localState.cancelScheduled();
                } else {
                    localState.scheduleTask(new RefreshRunnable(navigationMenu.getMsgCmd(), navigationMenu.getMenuId(), localState, getSimpleClassName()));
                }
                enableViewsDelayed();
            } else {
                // This branch is reached only when the type is none of the three menu types but
                // the result is a slider reply. Such a reply is consumed after refreshing
                // progress.
                if (result == CmdType.PARTIAL_SLIDER || result == CmdType.LAST_SLIDER_CMD) {
                    if (result == CmdType.PARTIAL_SLIDER)
                        if (debugLogging)
                            Log.d(getSimpleClassName(), "MESSAGE_UPDATE_MENU lastPartialSliderResponse true clear waiting and return.");
                    // not a menu msg consume and ignore
                    if (debugLogging)
                        Log.d(getSimpleClassName(), "NOT a menu msg waitingForPartialSliderResponse clear waiting and ignore.");
                    showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());
                    consumed = true;
                } else {
                    consumed = false;
                }
            }
        }
        return consumed;
    }


    /**
     * Does its work only after the superclass reports the service ready. It inflates the layout,
     * finds the prompt views and attaches the layout listener before fillData, loads the saved
     * menu, sets up the refresh schedule and clears busy.
     */
    @Override
    protected synchronized boolean handleServiceReady() {
        if (super.handleServiceReady()) {
            ConnectionController localState = getAppState();
            if (localState == null) {
                onDismiss();
                return false;
            }
            address = localState.getDeviceDisplayName();
            setupContentView(LayoutIds.newmenu_list, false);
            promptScroll = (ScrollView) findViewById(ViewIds.menu_prompt_scroll);

            menuPrompt = (TextView) findViewById(ViewIds.menu_prompt);
            menuLayout = (RelativeLayout) findViewById(ViewIds.relative);
            menuLayout.getViewTreeObserver().addOnGlobalLayoutListener(new NavigationMenuLayoutListener(this));

            navigationMenu = deviceConnection.getSettings();
            menuListView = getListView();
            menuListView.setScrollbarFadingEnabled(false);
            // Shown as an error toast when a chosen row's text is blank.
            disabledText = getString(StringResourceIds.newmenu_activity_menu_disabled);
            fillData(navigationMenu.getBundle(), false, false);
            if (navigationMenu.getMenuId() == 0) {
                localState.cancelScheduled();
            } else {
                localState.scheduleTask(new RefreshRunnable(navigationMenu.getMsgCmd(), navigationMenu.getMenuId(), localState, getSimpleClassName()));
            }

            // Clearing busy here means later fillData calls with writeLogEntry true are not
            // skipped.
            localState.setBusy(false);
            return true;
        } else return false;
    }

    /**
     * Either redraws only the prompt (a partial slider message or menuPromptOnly) or rebuilds
     * menuData and the adapter while keeping the scroll position. It returns early without changes
     * when the controller is busy and writeLogEntry is true.
     */
    public void fillData(Bundle msg, boolean writeLogEntry, boolean menuPromptOnly) {
        ConnectionController localState = getAppState();
        if (localState == null) {
            onDismiss();
            return;
        }
        localState.updateNavigation(Command.fromBundle(msg));
        // Re-read on every fill, so a change in the SMS setting takes effect at the next menu
        // update.
        confirmSend = isConfirmSend();

        if (debugLogging) Log.d(getSimpleClassName(), "fillData called refresh:" + writeLogEntry
                + " partialResponse:" + menuPromptOnly + " localState.isBusy():" + localState.isBusy());
        if (localState.isBusy() && writeLogEntry) {
            if (debugLogging) Log.d(getSimpleClassName(), "fillData called but just return");
            return;
        }
        if (localState.isPartialSliderMessage() || menuPromptOnly) {
            // if just updating prompt msg, leave everything else unchanged
            menuPrompt.setMaxHeight(menuPrompt.getHeight());
            menuPrompt.setMinHeight(menuPrompt.getHeight());
            RowState rowState = RenderCache
                    .renderLine(msg.getString("au.com.ralmefen.pfodAppBase.newMenuTitle"));
            int rowColor = rowState.getColor();
            if (rowState.useDefaultColor()) {
                rowColor = StateConstants.tertiaryState.getColourNo();
            }
            // ORing with 0xff000000 forces full opacity, e.g. 0x336699 becomes 0xff336699.
            menuPrompt.setBackgroundColor(rowColor | 0xff000000);
            menuLayout.setBackgroundColor(rowColor | 0xff000000);

            // This path writes into the existing menuData, so a full fill must already have
            // created it.
            menuData.count = rowColor;

            menuPrompt.setTextColor(StateConstants.secondaryState.getColourNo() | 0xff000000);
            menuPrompt.setText(MarkupSpanner.applyBlackWhiteColor(rowState.getText(), rowColor));
            if (rowState.isFlashing()) {
                // The flash animation is reloaded and restarted on every prompt redraw that asks
                // for flashing.
                promptAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.flash);
                menuPrompt.startAnimation(promptAnimation);
            } else {
                menuPrompt.clearAnimation();
            }

        } else {
            // rebuild the list, keeping the scroll position
            menuPrompt.setMaxHeight(Integer.MAX_VALUE);
            menuPrompt.setMinHeight(0);
            ListView lv = getListView();
            // Index and pixel offset of the first visible row are captured before the adapter is
            // replaced.
            int i = lv.getFirstVisiblePosition();
            View row = lv.getChildAt(0);
            int top = (row == null) ? 0 : row.getTop();
            // If the first row is partly scrolled off, the next row is anchored instead, e.g. row
            // 3 at top -20 with row 4 at 40 restores row 4 at 40.
            if ((top < 0) && (lv.getChildAt(1) != null)) {
                i = i + 1;
                top = lv.getChildAt(1).getTop();
            }

            menuData = new MenuData(msg);
            // Takes a snapshot of the new data, which refreshMenuList later brings back through
            // restoreCurrent.
            menuData.saveCurrent();

            RowState rowState = RenderCache
                    .renderLine(msg.getString("au.com.ralmefen.pfodAppBase.newMenuTitle"));
            int rowColor = rowState.getColor();
            if (rowState.useDefaultColor()) {
                rowColor = StateConstants.tertiaryState.getColourNo();
            }

            menuPrompt.setBackgroundColor(rowColor | 0xff000000);
            menuLayout.setBackgroundColor(rowColor | 0xff000000);
            menuData.count = rowColor; // caches rowColor
            localState.cancelRingtone();

            resetProgressCount();
            // An empty prompt collapses to zero height and stops any flashing.
            if (rowState.isEmpty()) {
                menuPrompt.setMaxHeight(0);
                menuPrompt.clearAnimation();
            } else {
                menuPrompt.setMaxHeight(Integer.MAX_VALUE);
                menuPrompt.setTextColor(StateConstants.secondaryState.getColourNo() | 0xff000000);
                menuPrompt.setText(MarkupSpanner.applyBlackWhiteColor(rowState.getText(), rowColor));

                if (rowState.isFlashing()) {
                    promptAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.flash);
                    menuPrompt.startAnimation(promptAnimation);
                } else {
                    // do the following to stop the flashing if running
                    menuPrompt.clearAnimation();
                }
                countIfConnected(rowState);
            }

            menuAdapter = new MenuRowAdapter(this, menuData);
            getListView().setAdapter(menuAdapter);
            // Filled only once, from the metrics captured in onCreate.
            if (screenHeight == 0) screenHeight = displayMetrics.heightPixels;
            // Height of the first row plus two thirds of the second, e.g. 90 and 60 give 90 + 40 =
            // 130.
            maxItemHeight = menuAdapter.getFirstRowHeight() + (menuAdapter.getSecondRowHeight() * 2) / 3;
            // Restores the scroll position captured above now that the new adapter is in place.
            getListView().setSelectionFromTop(i, top);
            localState.setRawDataSink(localState.getRawDataSink());
            resetProgressCount();
        }
    }


    /**
     * Needs handleServiceReady to have set promptScroll first.
     */
    void setMenuPromptHeight(int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) promptScroll.getLayoutParams();
        layoutParams.height = height;
        promptScroll.setLayoutParams(layoutParams);
    }

    /**
     * Busy is set to the given value under the controller's lock. Disabling also reschedules or
     * cancels the refresh, so the busy flag and the schedule change together.
     */
    @Override
    public void setEditable(boolean enabled) {
        ConnectionController localState = getAppState();
        if (localState == null) {
            onDismiss();
            return;
        }
        synchronized (localState.getLock()) {
            localState.setBusy(enabled);
            if (!enabled && navigationMenu != null) {
                if (navigationMenu.getMenuId() == 0) {
                    localState.cancelScheduled();
                } else {
                    localState.scheduleTask(new RefreshRunnable(navigationMenu.getMsgCmd(), navigationMenu.getMenuId(), localState, getSimpleClassName()));
                }
            }
        }
    }

    /**
     * True when the controller has an SMS number, which makes every send wait for confirmation.
     */
    protected boolean isConfirmSend() {
        ConnectionController localState = getAppState();
        if (localState == null) {
            onDismiss();
            return false;
        }
        boolean smsCmds = localState.hasSmsNumber();
        if (debugLogging) Log.d(getSimpleClassName(), " isConfirmSend returning " + smsCmds);
        return smsCmds;
    }

    /**
     * When confirmation is needed, the row is stored, the dialog is shown, the selection is
     * cleared and false is returned. Otherwise busy is set under the lock and the row's command is
     * posted as NORMAL. A row with blank text is refused with a toast and busy is reset.
     */
    @Override
    public boolean isItemSelected(long rowId) {
        ConnectionController localState = getAppState();
        if (localState == null) {
            onDismiss();
            return false;
        }
        if (confirmSend) {
            pendingItemId = rowId;
            pendingSliderFlag = false;
            confirmDialog.setMessage(getResources().getString(StringResourceIds.send_sms_message_to) + address);
            confirmDialog.show();
            clearSelection();
            return false;
        } else {
            // Refreshed before sending, so a newly added SMS number applies to the next tap.
            confirmSend = isConfirmSend();
            synchronized (localState.getLock()) {
                localState.setBusy(true);
                // rowId is cast to int and must index within menuData's texts and cmds arrays.
                if (menuData.texts[(int) rowId].trim().length() == 0) {
                    localState.setBusy(false);
                    localState.showErrorToast(disabledText, ToastPosition.BOTTOM);
                    return false;
                } else {

                    postCloseMessage(menuData.cmds[(int) rowId], CmdType.NORMAL);
                    return true; // consumed
                }
            }
        }
    }

    /**
     * Binding is not supported on this menu screen; it always reports false.
     */
    @Override
    public boolean bindItem(long rowId, Command command) {
        return false;
    }


    /**
     * Handles a slider's final value. The command and value are joined with a backtick, e.g.
     * command x and value 42 give "x`42", and sent as LAST_SLIDER_CMD. When confirmation is
     * needed, the row and value are stored and the dialog is shown instead.
     */
    @Override
    public boolean selectItem(long rowId, int value) {
        ConnectionController localState = getAppState();
        if (localState == null) {
            onDismiss();
            return false;
        }
        if (confirmSend) {
            pendingItemId = rowId;
            pendingSliderValue = value;
            pendingSliderFlag = true;
            confirmDialog.setMessage(getResources().getString(StringResourceIds.send_sms_message_to) + address);
            confirmDialog.show();
            clearSelection();
            return false;
        } else {
            confirmSend = isConfirmSend();
            synchronized (localState.getLock()) {
                localState.setBusy(true);
                if (menuData.texts[(int) rowId].trim().length() == 0) {
                    localState.setBusy(false);
                    localState.showErrorToast(disabledText, ToastPosition.BOTTOM);
                    return false;
                } else {
                    String sendMsg = menuData.cmds[(int) rowId] + "`" + value;
                    if (debugLogging)
                        Log.d(getSimpleClassName(), "send slider msg setting waitingForPartialSliderResponse:false " + sendMsg);
                    postCloseMessage(sendMsg, CmdType.LAST_SLIDER_CMD);
                    return true; // consumed
                }
            }
        }
    }

    /**
     * Sends intermediate slider values as partial commands without setting busy. Nothing is sent,
     * and no dialog is shown, while confirmation is needed.
     */
    @Override
    public boolean deselectItem(long rowId, int value) {
        ConnectionController localState = getAppState();
        if (localState == null) {
            onDismiss();
            return false;
        }

        if (confirmSend) {
            return false;
        } else {
            synchronized (localState.getLock()) {
                if (menuData.texts[(int) rowId].trim().length() == 0) {
                    localState.showErrorToast(disabledText, ToastPosition.BOTTOM);
                    return false;
                } else {
                    String sendMsg = menuData.cmds[(int) rowId] + "`" + value;
                    localState.sendPartialSlider(sendMsg);
                    return true; // consumed
                }
            }
        }

    }

    @Override
    public void notifyDataChanged() {
        return; // nothing to do for menu activity
    }

    @Override
    public boolean isAttached() {
        return false;
    }

    /**
     * Brings back the snapshot taken in fillData and redraws. Requires fillData to have created
     * menuData and menuAdapter.
     */
    final void refreshMenuList() {
        menuData.restoreCurrent();
        menuAdapter.notifyDataSetChanged();
        getListView().invalidate();
        enableViewsDelayed();
    }

    /**
     * Builds a cancelable Yes/No dialog. Both buttons go to clickListener, and dismissing with
     * back goes to cancelListener.
     */
    public AlertDialog getContentRoot() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getResources().getString(StringResourceIds.send_sms_message))
                .setCancelable(true)
                .setPositiveButton("Yes", clickListener)
                .setNegativeButton("No", clickListener)
                .setOnCancelListener(cancelListener);

        AlertDialog dialog = alertBuilder.create();
        return dialog;
    }

    /**
     * Static, so all instances share it. onCreate fills it and fillData reads heightPixels from
     * it.
     */
    static DisplayMetrics displayMetrics = new DisplayMetrics();
    protected static boolean debugLogging = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (debugLogging) Log.d(getSimpleClassName(), "+++ ON CREATE +++ THIS:" + this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (debugLogging) Log.d(getSimpleClassName(), "+++ ON RESUME +++ THIS:" + this);
        // Rebuilt on every resume, so confirmDialog exists before any row selection.
        confirmDialog = getContentRoot();
    }
}
