/*
 * Shows a menu supplied by the device as a scrollable list with a coloured prompt, and turns row
 * taps, drags and slider moves into commands sent through the shared ConnectionController.
 * Incoming bundles arrive through dispatchBundle, which updates deviceConnection's menu state and
 * posts redraw, refresh and image tasks onto the main thread. fillData2 then rebuilds the
 * MenuState and NewMenuAdapter or, for slider replies, updates only the prompt. handleRefresh2
 * keeps a periodic RefreshTask in step with the menu's refresh number, and setupToolbar requests
 * images for rows that need them. When isConfirmSend reports an SMS number, a selection is held in
 * the pending fields and a confirmation dialog, built in onResume, is shown instead of sending.
 * The drawingPaused and stopDrawingRequested flags stop image requests between isAttached and
 * completeStopDrawing.
 */
package au.com.ralmefen.pfodAppBase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;
import au.com.ralmefen.pfodAppBase.ActivitySupport.Command;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanBuilder;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RefreshTask;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StateConstants;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StyledText;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StyledTextCache;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;
import au.com.ralmefen.pfodAppBase.DrawingSupport.V2_ListView;
import au.com.ralmefen.pfodAppBase.menu.ImageRowAdapter;
import au.com.ralmefen.pfodAppBase.menu.Menu2;
import au.com.ralmefen.pfodAppBase.menu.MenuItem2;
import au.com.ralmefen.pfodAppBase.menu.MenuRowSource;
import au.com.ralmefen.pfodAppBase.menu.MenuState;
import au.com.ralmefen.pfodAppBase.comms.MessageType;

/**
 * The activity providing the menu view
 */
public class V2_NewMenuViewActivity extends PfodBaseActivity implements SelectableListView {

    /**
     * Gates every debug Log.d call in this class; it is static, so changing it affects all
     * instances at once.
     */
    protected static boolean loggingEnabled = false;

    /**
     * Shared by all instances; handleServiceReady refills it from the default display each time it
     * runs.
     */
    static DisplayMetrics displayMetrics = new DisplayMetrics();

    private TextView menuPromptView;
    private RelativeLayout rootLayout;
    private ListView listView2;
    private NewMenuAdapter menuAdapter;
    /**
     * Row state for the menu on screen. It is null until fillData2 builds it, and clearMenuArrays
     * drops it when a different or newly visible menu arrives or the activity stops.
     */
    private MenuState menuArrays;

    /**
     * Colour scheme of the last menu drawn by the full path of fillData2; null until the first
     * full redraw.
     */
    private Integer backgroundColor = null; // for new menu
    /**
     * Starts as a fixed Menu2 built here, so menu is not null before the device's menu is read.
     * handleServiceReady and dispatchBundle replace it with deviceConnection's menu state, which
     * can be null. volatile makes each new reference visible to other threads.
     */
    volatile Menu2 menu = new Menu2(null, "Menu not found!",  0,  "",  null, "");

    /**
     * Device display name set in handleServiceReady and appended to the confirmation message.
     */
    protected String destination = "";
    /**
     * When true, the next selection, drag or slider command is held in the pending fields and the
     * dialog is shown instead of sending. It is recomputed from isConfirmSend in fillData2 and
     * after each direct send.
     */
    boolean confirmPending = false;
    /**
     * Describes the command held while the dialog is open. isItemSelected stores an id with an
     * empty command and the slider flag false; bindItem and sendSliderCmd store the command and
     * set the slider flag.
     */
    long pendingCmdId = 0;
    Command pendingCmd = Command.EMPTY;
    boolean pendingSendFlag = false;
    boolean pendingSliderFlag = false;

    /**
     * Created in onResume; every confirm path calls setMessage and show on it, so those paths
     * expect onResume to have run first.
     */
    private AlertDialog confirmDialog;

    /**
     * While true, setupToolbar sends no image load requests. isAttached sets it and
     * completeStopDrawing clears it.
     */
    private boolean drawingPaused = false;
    /**
     * Set by notifyDataChanged; completeStopDrawing only does its work while this is true.
     */
    boolean stopDrawingRequested = false;

    /**
     * Both listeners receive this activity when the fields are initialised. createConfirmDialog
     * attaches them, and clickListener serves both the Yes and No buttons.
     */
    DialogInterface.OnCancelListener cancelListener = new V2MenuCancelListener(this);
    DialogInterface.OnClickListener clickListener = new V2MenuDialogClickListener(this);

    /**
     * @return true if processedMsg
     */
    @Override
    public boolean dispatchBundle(Bundle bundle, boolean fromOnStart) {
        // Starts true, so a missing app state and every image-load message are reported as
        // processed.
        boolean processedMsg = true;

        MessageType msgTypeEnum = MessageType.fromBundle(bundle);

        if (loggingEnabled) Log.d(getSimpleClassName(), "processedMsg  msgType:" + msgTypeEnum);
        ConnectionController localState = getAppState();
        // With no connection state there is nothing to draw, so the activity is dismissed, yet the
        // message still counts as handled.
        if (localState == null) {
            onDismiss();
            return processedMsg;
        }

        // Image-load replies only redraw rows. They return before deviceConnection.setBundle and never reach
        // the menu handling below.
        if (msgTypeEnum == MessageType.MESSAGE_V2_IMAGE_LOAD) {
            boolean imageFound = false;
            // The command text carried by the reply is compared with each image row's load
            // command.
            String loadMsg = TextFilter.getMsgCmd(bundle);
            if (menuArrays != null) {
                // Walks the row listeners registered on the current MenuState. When menuArrays is
                // null no row is redrawn, but the deferred refresh below is still posted.
                for (MenuRowSource rowViewItem : menuArrays.getListeners()) {
                    if (loggingEnabled)
                        Log.d(getSimpleClassName(), "MESSAGE_V2_IMAGE_LOAD for " + rowViewItem + " rowViewItem.getMode():" + rowViewItem.getMode());
                    // Only rows whose mode has the trailing flag are treated as image rows; the
                    // cast to ImageRowAdapter relies on this check.
                    if (rowViewItem.getMode().isTrailingFlag()) {
                        // this rowViewItem shows an image
                        ImageRowAdapter imageRowViewItem = (ImageRowAdapter) rowViewItem;
                        int i = imageRowViewItem.getIndex();
                        MenuItem2 item = menuArrays.getItem(i);
                        if (loadMsg.equals(item.getLoadCmd())) {
                            // A touched row is not reloaded in place. A DrawingRefreshTask is
                            // posted for it instead, and it does not set imageFound.
                            if (imageRowViewItem.isTouched()) {
                                // redraw this row later on the UI thread
                                Handler handler = new Handler(Looper.getMainLooper());
                                final DrawingRefreshTask drawingTask = new DrawingRefreshTask(this, imageRowViewItem);
                                handler.post(drawingTask);

                            } else {
                                imageRowViewItem.reloadImage();
                                imageFound = true;
                            }
                        }
                    }
                }
                // One RefreshListViewTask is posted however many rows were reloaded.
                if (imageFound) {
                    if (loggingEnabled)
                        Log.d(getSimpleClassName(), "processedMsg found viewRow with loadCmd:" + loadMsg);

                    Handler handler = new Handler(Looper.getMainLooper());
                    final RefreshListViewTask refreshTask = new RefreshListViewTask(this);
                    handler.post(refreshTask);
                }
            }
            // Posted for every image-load message, whether or not any row matched.
            postDeferredRefresh();
            return processedMsg;
        }
        // Every other message updates deviceConnection, even one that the filter below then rejects.
        deviceConnection.setBundle(bundle);
        // The command type is read from the bundle separately from the message type; the relevance
        // test below accepts slider command types whatever the message type is.
        CmdType cmdType = CmdType.fromBundle(bundle);
        // see if this msg is relevant to us
        if ((msgTypeEnum == MessageType.MESSAGE_V2_NEW_MENU)
                || (msgTypeEnum == MessageType.MESSAGE_EMPTY_COMMAND)
                || (msgTypeEnum == MessageType.MESSAGE_V2_MENU_UPDATE)
                || (cmdType == CmdType.PARTIAL_SLIDER)
                || (cmdType == CmdType.LAST_SLIDER_CMD)) {
            // message is for this menu
        } else {
            processedMsg = false;
            return processedMsg;
        }

        // Only a new or updated menu copies the controller's current menu into deviceConnection.
        // Empty-command and slider replies keep the menu state that is already held.
        if ((msgTypeEnum == MessageType.MESSAGE_V2_NEW_MENU)
                || (msgTypeEnum == MessageType.MESSAGE_V2_MENU_UPDATE)) {
            Menu2 menu2 = localState.getCurrentMenu();
            deviceConnection.setMenuState(menu2);
        }
        // menu is reread for every accepted message. If it is null, the message is reported as
        // unprocessed and nothing is redrawn.
        menu = deviceConnection.getMenuState();
        if (menu == null) {
            processedMsg = false;
            return processedMsg;
        }

        // Reschedules or cancels the periodic refresh for the menu just read, before any branch
        // below runs.
        handleRefresh2();
        // While a reply is still awaited the refresh is not treated as automatic; only the REFRESH
        // case below reads this value.
        boolean autoRefresh = !localState.isAwaitingReply();
        if (loggingEnabled)
            Log.d(getSimpleClassName(), "cmdType=" + cmdType + "  msgType:"+msgTypeEnum);
        if (msgTypeEnum == MessageType.MESSAGE_V2_NEW_MENU) {
            // A periodic refresh reply with no reply outstanding only updates progress and posts a
            // deferred refresh; the list is not redrawn.
            if (autoRefresh && (cmdType == CmdType.REFRESH)) {
                showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());
                this.postDeferredRefresh();
            } else if (cmdType == CmdType.PARTIAL_SLIDER) {
                if ((cmdType == CmdType.PARTIAL_SLIDER) && loggingEnabled) {
                    Log.d(getSimpleClassName(), "MESSAGE_NEW_MENU lastPartialSliderResponse true clear waiting and return.");
                }
                if (loggingEnabled)
                    Log.d(getSimpleClassName(), "MESSAGE_NEW_MENU waitingForPartialSliderResponse clear waiting and return.");
                showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());
                postDeferredRefresh();
            } else {

                bundle.getString("au.com.ralmefen.pfodAppBase.msgCmd");
                if (loggingEnabled)
                    Log.d(getSimpleClassName(), " refresh of menu cmd " + menu.getBackground().getCmdBody() + " update existing menu");
                showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());
                handleRefresh2(); // enable auto refresh if needed
                Handler handler = new Handler(Looper.getMainLooper());
                // Every other new-menu reply, including a REFRESH that arrives while a reply is
                // awaited, is redrawn on the main thread by MenuRefreshTask, which is given the
                // command type.
                final MenuRefreshTask refreshMenuTask = new MenuRefreshTask(this, localState, cmdType);
                handler.post(refreshMenuTask);
                enableViewsDelayed();
                postDeferredRefresh();
            }
        } else if (msgTypeEnum == MessageType.MESSAGE_V2_MENU_UPDATE) {
            // A menu update tied to a back press is reported as unprocessed and changes nothing
            // here.
            if (cmdType == CmdType.BACK_PRESSED) {
                processedMsg = false;
                return processedMsg;
            }
            Menu2 menu2 = menu;
            if (loggingEnabled)
                Log.d(getSimpleClassName(), " Update of menu cmd " + menu2.getBackground().getCmdBody());
            if (loggingEnabled) Log.d(getSimpleClassName(), " using data " + bundle);
            // The slider test only changes the log text. Every update other than a back press is
            // redrawn the same way, by MenuRedrawTask.
            if (cmdType == CmdType.PARTIAL_SLIDER) {
                if ((cmdType == CmdType.PARTIAL_SLIDER) && loggingEnabled)  {
                    Log.d(getSimpleClassName(), "MESSAGE_UPDATE_MENU lastPartialSliderResponse true clear waiting and return.");
                }
                if (loggingEnabled)
                    Log.d(getSimpleClassName(), "MESSAGE_UPDATE_MENU waitingForPartialSliderResponse updateMenuPromptOnly.");
            } else {
                if (loggingEnabled) Log.d(getSimpleClassName(), "MESSAGE_UPDATE_MENU updateMenu.");
            }

            showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());
            Handler handler = new Handler(Looper.getMainLooper());
            final MenuRedrawTask refreshMenuTask = new MenuRedrawTask(this, localState, cmdType);
            handler.post(refreshMenuTask);

            enableViewsDelayed();
            postDeferredRefresh();

        } else if (msgTypeEnum == MessageType.MESSAGE_EMPTY_COMMAND) {
            if (loggingEnabled)
                Log.d(getSimpleClassName(), " Empty msg returned for menu cmd ");
            // Slider replies and plain empty replies are handled alike apart from logging.
            if ((cmdType == CmdType.PARTIAL_SLIDER) || (cmdType == CmdType.LAST_SLIDER_CMD)) {
                if ((cmdType == CmdType.PARTIAL_SLIDER) && loggingEnabled)  {
                    Log.d(getSimpleClassName(), "MESSAGE_EMPTY_COMMAND lastPartialSliderResponse true clear waiting and return.");
                }
                if (loggingEnabled)
                    Log.d(getSimpleClassName(), "MESSAGE_EMPTY_COMMAND waitingForPartialSliderResponse clear waiting and return.");
            }
            // An empty reply changes no rows. It updates progress, reschedules the refresh and
            // re-enables the views, and it calls completeStopDrawing directly instead of posting
            // it.
            showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());
            handleRefresh2();
            enableViewsDelayed();
            completeStopDrawing();

        } else if ((cmdType == CmdType.PARTIAL_SLIDER) || (cmdType == CmdType.LAST_SLIDER_CMD)) {
            if ((cmdType == CmdType.PARTIAL_SLIDER) && loggingEnabled)  {
                Log.d(getSimpleClassName(), "MESSAGE_UPDATE_MENU lastPartialSliderResponse true clear waiting and return.");
            }
            if (loggingEnabled)
                Log.d(getSimpleClassName(), "NOT a menu msg waitingForPartialSliderResponse clear waiting and ignore.");
            showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());
            postDeferredRefresh();
        } else {
            processedMsg = false;
        }

        return processedMsg;
    }

    /**
     * Queues a CompleteStopDrawingTask for this activity on the main looper, so it runs after the
     * current dispatch has returned.
     */
    private void postDeferredRefresh() {
        Handler handler = new Handler(Looper.getMainLooper());
        final CompleteStopDrawingTask postAdapter = new CompleteStopDrawingTask(this);
        handler.post(postAdapter);
    }

    @Override
    public void attachView(ViewGroup viewGroup) {
        // Dismisses when there is no connection state; otherwise calls onUiSetup only while the
        // current message can still be sent. onUiSetup does nothing in this class.
        ConnectionController localState = getAppState();
                if (localState == null) {
                    onDismiss();
                    return;
                }
                boolean isNotShutdown = localState.isCurrentMessageSendable();
        if (isNotShutdown) {
            onUiSetup();
        }

    }

    @Override
    protected void onUiSetup() {
        // do nothing here
    }

    /**
     * Clears the busy flag and starts the periodic refresh only if no task is scheduled yet; a
     * task that is already running is left alone.
     */
    private void startRefresh2() {
        ConnectionController localState = getAppState();
        if (localState != null) {
            localState.setBusy(false);
            if (localState.hasScheduledTask()) {
                if (loggingEnabled) Log.d(getSimpleClassName(), "startRefresh() refresh running ");
            } else {
                // start or re-start refresh, if set
                handleRefresh2();
            }
        }
    }

    /**
     * Uses the menu's number as the refresh setting. A value of 0 cancels any scheduled refresh,
     * and any other value, for example 5, schedules a RefreshTask that resends the menu's
     * background command body with 5.
     */
    private void handleRefresh2() {
        ConnectionController localState = getAppState();
        if ((localState != null) && (menu != null)) {
            if (loggingEnabled)
                Log.d(getSimpleClassName(), "handleRefresh() refreshRate:" + menu.getNumber() + " menuCmd: " + menu.getBackground());
            if (menu.getNumber() == 0) {
                localState.cancelScheduled();
            } else {
                localState.scheduleTask(new RefreshTask(menu.getBackground().getCmdBody(), menu.getNumber(), localState, getSimpleClassName()));
            }
        }
    }

    /**
     * Casts the inherited list view to V2_ListView; setupToolbar and refreshListView rely on the
     * layout supplying that type.
     */
    protected V2_ListView getContentRoot() {
        return (V2_ListView) super.getListView();
    }

    @Override
    protected synchronized boolean handleServiceReady() {
        boolean serviceReady = false;
        // The metrics are read before the base setup, so the shared field is updated whether or
        // not the service turns out to be ready.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        serviceReady = super.handleServiceReady();
        if (serviceReady) {
            ConnectionController localState = getAppState();
            if (localState == null) {
                onDismiss();
                return false;
            }
            destination = localState.getDeviceDisplayName();
            // setupContentView must run first, because findViewById and getListView below return
            // views from this layout.
            setupContentView(LayoutIds.v2_menu_list, false);
            menuPromptView = (TextView) findViewById(ViewIds.menu_prompt);
            rootLayout = (RelativeLayout) findViewById(ViewIds.relative);
            // May be null here; fillData2 then returns early and handleRefresh2 does nothing.
            menu = deviceConnection.getMenuState();

            listView2 = getListView(); // setupContentView(LayoutIds.v2_menu_list, false) must be called first
            if (listView2 instanceof V2_ListView) {
                ((V2_ListView) listView2).setOnTouchReleasedListener(this);
            }
            listView2.setScrollbarFadingEnabled(false);
            if (loggingEnabled)
                Log.d(getSimpleClassName(), "postOnResume calling fillData() clearing adapter and newMenuArrays");
            // Dropping the adapter and the row state makes fillData2 build a fresh MenuState and
            // set a new NewMenuAdapter on the list.
            menuAdapter = null;
            clearMenuArrays();
            // Called as a full fill with autoRefresh false, so the busy early return in fillData2
            // cannot be taken.
            fillData2(menu, false, false, false);
            handleRefresh2();
            // busy is cleared after the fill and refresh scheduling; fillData2 only skips work on
            // busy when autoRefresh is true.
            localState.setBusy(false);

        }

        return serviceReady;
    }

    /**
     * The old MenuState notifies its row listeners before the reference is dropped, so rows stop
     * being tied to state that is discarded.
     */
    private void clearMenuArrays() {
        if (menuArrays != null) {
            menuArrays.notifyListeners();
        }
        menuArrays = null;
    }

    /**
     * Draws aMenu into the prompt and list. newMenu and autoRefresh only decide whether to skip
     * the redraw; partialUpdate, or a partial slider message on the controller, chooses the
     * prompt-only path.
     */
    public void fillData2(Menu2 aMenu, boolean newMenu, boolean autoRefresh, boolean partialUpdate) {
        ConnectionController localState = getAppState();
        if (localState == null) {
            onDismiss();
            return;
        }

        // A null menu changes nothing, not even navigation or image requests.
        if (aMenu == null) {
            return;
        }
        // Navigation is updated from the menu's background command before any of the row state is
        // changed.
        localState.updateNavigation(aMenu.getBackground());
        // A background command body that differs from the current state's title marks a different
        // menu, so its rows are rebuilt from scratch.
        if ((menuArrays != null) && !aMenu.getBackground().getCmdBody().equals(menuArrays.getTitle())) {
            // different menu, clear newMenuArrays
            clearMenuArrays();
        }
        // A menu reporting isVisible also forces a new adapter and a new row state, even when the
        // command is the same.
        if (aMenu.isVisible()) {
            if (loggingEnabled) Log.d(getSimpleClassName(), "fillData isNewMenu");
            menuAdapter = null;
            clearMenuArrays();
        } else {
            if (loggingEnabled) Log.d(getSimpleClassName(), "fillData NOT newMenu");
        }
        confirmPending = isConfirmSend();
        if (loggingEnabled)
            Log.d(getSimpleClassName(), "fillData called refresh:" + autoRefresh + " partialResponse:" + partialUpdate + " localState.isIgnoreRefresh():" + localState.isBusy());

        // Image load requests go out before the early return below, so they are sent even when the
        // redraw is skipped.
        setupToolbar(localState);

        // Automatic refreshes are dropped while busy is set or newMenu is true. For example, busy
        // with autoRefresh true returns here, while busy with autoRefresh false still redraws.
        if ((localState.isBusy() || newMenu) && autoRefresh) {
            if (loggingEnabled) Log.d(getSimpleClassName(), "fillData called but just return");
            return;
        }
        // The prompt-only path: row values are copied into the existing state, and the adapter,
        // the scroll position and the ringtone are left alone.
        if (localState.isPartialSliderMessage() || partialUpdate) {// responding to a partialUpdate
            if (menuArrays == null) {
                menuArrays = new MenuState(aMenu);
                menuAdapter = null;
            }
            // Pinning the minimum and maximum height to the current height keeps the prompt from
            // resizing while its text changes during a slider drag.
            menuPromptView.setMaxHeight(menuPromptView.getHeight());
            menuPromptView.setMinHeight(menuPromptView.getHeight());
            StyledText styledPrompt = StyledTextCache.buildStyled(aMenu.getDisplayName());
            // The menu's index is used as the colour scheme, with the tertiary state colour as the
            // fallback when the menu has none.
            Integer colorSchemeInt = aMenu.getIndex();
            if (colorSchemeInt == null) {
                colorSchemeInt = StateConstants.tertiaryState.getColourNo();
            }
            // OR-ing with 0xff000000 sets the alpha byte to fully opaque; for example, 0x336699
            // becomes 0xff336699.
            menuPromptView.setBackgroundColor(colorSchemeInt | 0xff000000);
            rootLayout.setBackgroundColor(colorSchemeInt | 0xff000000);
            menuArrays.colorScheme = colorSchemeInt;
            menuArrays.copyValues(aMenu);
            menuPromptView.setTextColor(ColorUtils.blackOrWhiteFor(colorSchemeInt.intValue()) | 0xff000000);

            SpannableStringBuilder promptSp = buildMenuText(aMenu, styledPrompt, colorSchemeInt);
            menuPromptView.setText(promptSp);
        } else {
            if (menuArrays == null) {
                menuArrays = new MenuState(aMenu);
                menuAdapter = null;
                if (loggingEnabled) Log.d(getSimpleClassName(), "fillData make newMenuArrays");
            } else {
                menuArrays.reload(aMenu);
                if (loggingEnabled) Log.d(getSimpleClassName(), "fillData update newMenuArrays");
            }
            // Takes the snapshot that refreshAdapter later puts back through restoreValues.
            menuArrays.saveValues();

            // Removes any height pin that an earlier partial update put on the prompt.
            menuPromptView.setMaxHeight(Integer.MAX_VALUE);
            menuPromptView.setMinHeight(0);

            // keep the scroll position of the list
            ListView listView1 = getListView();
            // Saves the scroll position as the first visible row plus the top of its view. For
            // example, with row 3 first, child 0 at top -20 and child 1 at top 40, the list is
            // restored to row 4 at 40.
            int lastSelectedIndex = listView1.getFirstVisiblePosition();
            View v = listView1.getChildAt(0);
            int offset = (v == null)
                    ? 0
                    : (v.getTop());
            if ((offset < 0) && (listView1.getChildAt(1) != null)) {
                lastSelectedIndex++;
                offset = listView1.getChildAt(1).getTop();
            }

            StyledText stylePrompt = StyledTextCache.buildStyled(aMenu.getDisplayName());
            Integer colorSchemeInt = aMenu.getIndex();
            if (colorSchemeInt == null) {
                colorSchemeInt = StateConstants.tertiaryState.getColourNo();
            }
            // The first full redraw only records the scheme. Later redraws notify the row
            // listeners and record the new value when the scheme is seen as changed.
            if (backgroundColor == null) {
                backgroundColor = colorSchemeInt;
            } else {
                // see if colorSchemeInt is different from last displayed menu
                if (colorSchemeInt != backgroundColor) {
                    menuArrays.notifyListeners();
                    backgroundColor = colorSchemeInt;
                }
            }
            menuPromptView.setBackgroundColor(colorSchemeInt | 0xff000000);
            rootLayout.setBackgroundColor(colorSchemeInt | 0xff000000);
            menuArrays.colorScheme = colorSchemeInt;
            // Any running ringtone is stopped and the progress count reset, so that only this
            // menu's @ flag adds to the count passed to startRingtone below.
            localState.cancelRingtone();
            resetProgressCount();

            menuPromptView.setMaxHeight(Integer.MAX_VALUE);
            menuPromptView.setTextColor(ColorUtils.blackOrWhiteFor(colorSchemeInt.intValue()) | 0xff000000);


            SpannableStringBuilder promptSp = buildMenuText(aMenu, stylePrompt, colorSchemeInt);
            // A blank prompt or the minus flag hides the prompt by giving it zero height; its text
            // is then left unchanged.
            if (stylePrompt.getText().toString().trim().length() == 0 || aMenu.hasMinusFlag()) {
                menuPromptView.setMaxHeight(0); // hide prompt
            } else {
                menuPromptView.setText(promptSp);
            }
            if (aMenu.hasAtFlag()) {
                progressCount++;// force beep by increasing count of progress
            }

            if (aMenu.hasPlusFlag()) {
                // flash menu promptText
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.flash);
                menuPromptView.startAnimation(animation);
            } else {
                menuPromptView.clearAnimation();
            }

            // A new adapter is built only after the row state was reset; otherwise the existing
            // adapter is pointed at the reloaded state.
            if (menuAdapter == null) {
                menuAdapter = new NewMenuAdapter(this, menuArrays);
                if (loggingEnabled) Log.d(getSimpleClassName(), "fillData make adapter");
                getListView().setAdapter(menuAdapter);
            } else {
                menuAdapter.loadMenu(menuArrays);
                if (loggingEnabled) Log.d(getSimpleClassName(), "fillData update adapter");
            }
            // The list is refreshed before the saved position is applied, so that the position
            // refers to the new rows.
            refreshListView();
            getListView().setSelectionFromTop(lastSelectedIndex, offset);

            localState.startRingtone(progressCount);
            resetProgressCount();
        }
    }

    final void refreshListView() {
        V2_ListView listViewV2 = getContentRoot();
        if (listViewV2 != null) {
            listViewV2.refresh();
        }

    }

    /**
     * Each non-empty extra is inserted at index 0, so the last insert ends up first. With prompt
     * P, suffix S, background error E and image error I, the result reads I, E, S, P. Each getter
     * must return a non-null string.
     */
    private SpannableStringBuilder buildMenuText(Menu2 aMenu,
                                                 StyledText promptText, Integer colorSchemeInt) {
        SpannableStringBuilder promptSp = MarkupSpanBuilder.applyThemeColor(promptText.getText(), colorSchemeInt.intValue());
        String suffix = aMenu.getSuffix();
        if (suffix.length() > 0) {
            promptSp.insert(0, suffix);
        }
        String menuErrors = aMenu.getBackgroundError();
        if (menuErrors.length() > 0) {
            promptSp.insert(0, menuErrors);
        }
        String imgMenuErrors = aMenu.getImageScalingErrors();
        if (imgMenuErrors.length() > 0) {
            promptSp.insert(0, imgMenuErrors);
        }
        return promptSp;
    }

    /**
     * Walks the menu's linked item list and requests images. It skips everything while
     * drawingPaused is set, and only requests for trailing-flag items marked for update while the
     * list is not touched.
     */
    private void setupToolbar(ConnectionController localState) {
        // send load cmds for images that need updating
        if ((menu != null) && !drawingPaused) {
            MenuItem2 menuItem = menu.getFirstItem();
            while (menuItem != null) {
                if (loggingEnabled)
                    Log.d(getSimpleClassName(), "checkForImagesToLoad : " + menuItem.dump());
                if (menuItem.getSubType().isTrailingFlag() && menuItem.isUpdateImage() && (getContentRoot().isNotTouched())) {
                    String loadCmd = menuItem.getLoadCmd();
                    if (loadCmd != null) {
                        if (loggingEnabled)
                            Log.d(getSimpleClassName(), "checkForImagesToLoad found loadCmd: " + loadCmd);
                        // A request that is accepted also posts an ImageLoadTask on the main
                        // thread; a request that is refused posts nothing.
                        boolean loadAdded = localState.getSession().requestImage(loadCmd, true);
                        if (loadAdded) {
                            // msg has been added
                            Handler handler = new Handler(Looper.getMainLooper());
                            final ImageLoadTask loadTask = new ImageLoadTask(this, localState, loadCmd);
                            handler.post(loadTask);
                        }
                    }
                }
                // The update flag is cleared on every visited item, whether or not a request was
                // sent, so an item skipped because the list was touched is not requested again
                // until its flag is set anew.
                menuItem.clearImageFlag();
                menuItem = menuItem.getNext();
            }
        }
    }

    /**
     * Sets busy to the given value under the controller's lock. Ending editing also reschedules
     * the periodic refresh for the current menu.
     */
    @Override
    public void setEditable(boolean editable) {
        ConnectionController localState = getAppState();
        if (localState == null) {
            onDismiss();
            return;
        }
        synchronized (localState.getLock()) {
            localState.setBusy(editable);
            if (!editable) {
                if (menu != null) {
                    handleRefresh2();
                }
            }
        }
    }

    /**
     * Confirmation is required exactly when the controller has an SMS number.
     */
    protected boolean isConfirmSend() {
        ConnectionController localState = getAppState();
        if (localState == null) {
            onDismiss();
            return false;
        }
        boolean hasSmsNumber = localState.hasSmsNumber(); // if hasSmsNumber then always confirm
        if (loggingEnabled)
            Log.d(getSimpleClassName(), " isConfirmSend returning " + hasSmsNumber);
        return hasSmsNumber;
    }

    /**
     * Sends the tapped row's command, or, while confirmation is pending, holds the id and shows
     * the dialog instead. It returns true only when a row was found and its command posted.
     */
    @Override
    public boolean isItemSelected(long id) {
        boolean validSelection = false;
        ConnectionController localState = getAppState();
        if (localState == null) {
            onDismiss();
            return false;
        }
        if (confirmPending) {
            pendingCmdId = id;
            pendingSendFlag = false;
            pendingSliderFlag = false;
            pendingCmd = Command.EMPTY;
            confirmDialog.setMessage(getResources().getString(StringResourceIds.send_sms_message_to) + destination);
            confirmDialog.show();
            clearSelection();
        } else {
            // The value set here applies to the next selection, not to this one.
            confirmPending = isConfirmSend();
            synchronized (localState.getLock()) {
                if (loggingEnabled) Log.d(getSimpleClassName(), "sendCmd " + id);
                localState.setBusy(true);
                // The id is narrowed to int to index the rows. An id with no row returns false,
                // though busy has already been set to true.
                MenuItem2 menuItem = menuArrays.getItem((int) id);
                if (menuItem == null) {
                    validSelection = false;
                } else {
                    String cmdBody = menuItem.getCommand();
                    if (loggingEnabled)
                        Log.d(getSimpleClassName(), "send Cmd " + cmdBody);
                    postCloseMessage(cmdBody, CmdType.NORMAL);
                    validSelection = true;
                }
            }
        }
        return validSelection;
    }

    /**
     * Refuses while the session has open image files; otherwise pauses image requests and clears
     * any earlier stop request before returning true.
     */
    @Override
    public boolean isAttached() {
        ConnectionController localState = getAppState();
        if (localState == null) {
            onDismiss();
            return false;
        }
        if (localState.getSession().hasOpenImageFiles()) {
            return false;
        }
        // else
        drawingPaused = true;
        stopDrawingRequested = false;
        return true;
    }

    /**
     * Only records the request; completeStopDrawing acts on it later.
     */
    @Override
    public void notifyDataChanged() {
        if (loggingEnabled)
            Log.d(getSimpleClassName(), "stopDrawing ");
        stopDrawingRequested = true;
    }


    /**
     * Resumes image requests and the periodic refresh after a stop was requested. It does so only
     * when no current message is active and the controller is awaiting a reply; otherwise the
     * flags stay set for a later call.
     */
    final void completeStopDrawing() {
        if (stopDrawingRequested) {
            ConnectionController localState = getAppState();
            if (localState == null) {
                onDismiss();
                return;
            }
            if (localState.isCurrentMessageActive()) {
                if (loggingEnabled)
                    Log.d(getSimpleClassName(), "completeStopDrawing Have pending cmds return!!");
                return;
            }
            boolean awaitingReply = localState.isAwaitingReply();
            if (!awaitingReply) {
                if (loggingEnabled)
                    Log.d(getSimpleClassName(), "completeStopDrawing Have queued cmds return!!");
                return;
            }
            if (loggingEnabled)
                Log.d(getSimpleClassName(), "completeStopDrawing ");
            // Both flags are cleared before setupToolbar, because setupToolbar sends nothing while
            // drawingPaused is true.
            stopDrawingRequested = false;
            drawingPaused = false;
            setupToolbar(localState);
            startRefresh2();
        }
    }

    /**
     * Queues a drawing command directly, or holds it for the dialog while confirmation is pending;
     * it returns true only when the command was queued.
     */
    @Override
    public boolean bindItem(long id, Command command) {
        boolean itemTouched = false;
        ConnectionController localState = getAppState();
        if (localState == null) {
            onDismiss();
            return false;
        }

        // While confirmation is pending, DWG_PRESS_MOVE commands are dropped and return false, so
        // a drag does not reopen the dialog on every move.
        if (!confirmPending || (command.getType() != CmdType.DWG_PRESS_MOVE)) {
            // while confirming, ignore further DWG_PRESS_MOVE cmds
            if (confirmPending) {
                pendingCmdId = id;
                pendingCmd = command;
                pendingSendFlag = false;
                pendingSliderFlag = true;
                confirmDialog.setMessage(getResources().getString(StringResourceIds.send_sms_message_to) + destination);
                confirmDialog.show();
                clearSelection();
            } else {
                confirmPending = isConfirmSend();
                if (loggingEnabled) Log.d(getSimpleClassName(), "sendDwgCmd " + id + " cmd:" + command);
                synchronized (localState.getLock()) {
                    localState.setBusy(true);
                    queueMessage(command);
                    itemTouched = true;
                }
            }
        }
        return itemTouched;
    }

    /**
     * Builds the final slider command under the controller's lock; an id with no row returns false
     * and sends nothing.
     */
    @Override
    public boolean selectItem(long id, int sliderVal) {
        boolean cmdSent = false;
        ConnectionController localState = getAppState();
        if (localState == null) {
            onDismiss();
            return false;
        }

        synchronized (localState.getLock()) {
            MenuItem2 item = menuArrays.getItem((int) id);
            if (item != null) {
                String cmdBody = item.getCommand();
                // The slider value is appended after a backquote; for example, command A with
                // value 42 becomes A`42.
                cmdBody = cmdBody + '`' + sliderVal;
                Command sendCommand = new Command(cmdBody, CmdType.LAST_SLIDER_CMD);
                // If getLock returns the same object, the nested synchronized block in
                // sendSliderCmd re-enters it, since Java monitors are reentrant.
                cmdSent = sendSliderCmd(id, sendCommand);
            }
        }
        return cmdSent;
    }

    /**
     * Holds the command and shows the dialog while confirmation is pending; otherwise it sets busy
     * and queues the command, returning true.
     */
    boolean sendSliderCmd(long id, Command command) {
        boolean itemTouched = false;
        ConnectionController localState = getAppState();
        if (localState == null) {
            onDismiss();
            return false;
        }
        if (confirmPending) {
            pendingCmdId = id;
            pendingCmd = command;
            pendingSendFlag = false;
            pendingSliderFlag = true;
            confirmDialog.setMessage(getResources().getString(StringResourceIds.send_sms_message_to) + destination);
            confirmDialog.show();
            clearSelection();
        } else {
            confirmPending = isConfirmSend();
            if (loggingEnabled) Log.d(getSimpleClassName(), "sendSliderCmd " + id);
            synchronized (localState.getLock()) {
                localState.setBusy(true);
                queueMessage(command);
                itemTouched = true;
            }
        }
        return itemTouched;
    }

    /**
     * Sends an intermediate slider value in the same backquote form as selectItem. While
     * confirmation is pending, every partial value is ignored and false is returned.
     */
    @Override
    public boolean deselectItem(long id, int sliderVal) {
        boolean result = false;
        ConnectionController localState = getAppState();
        if (localState == null) {
            onDismiss();
            return false;
        }
        if (confirmPending) {
            // ignore all partial results
        } else {
            synchronized (localState.getLock()) {
                MenuItem2 item = menuArrays.getItem((int) id);
                if (item != null) {
                    String cmdBody = item.getCommand();
                    cmdBody = cmdBody + '`' + sliderVal;
                    // Partial values go straight to sendPartialSlider instead of queueMessage, and
                    // they do not set busy.
                    localState.sendPartialSlider(cmdBody);
                    result = true;
                }
            }
        }
        return result;
    }


    /**
     * Puts back the values saved by fillData2, then redraws the list and re-enables the views; it
     * does nothing when there is no row state.
     */
    final void refreshAdapter() {
        if (menuArrays != null) {
            menuArrays.restoreValues();
            menuAdapter.notifyDataSetChanged();
            getListView().invalidate();
            enableViewsDelayed();
        }
    }

    /**
     * Empty here, although the confirm paths still call it after showing the dialog.
     */
    @Override
    public void clearSelection() {
    }

    public AlertDialog createConfirmDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);

        // The Yes and No buttons share one listener, which tells them apart by the button argument
        // that Android passes to onClick.
        builder.setTitle(getResources().getString(StringResourceIds.send_sms_message)).setCancelable(true).setPositiveButton("Yes", clickListener).setNegativeButton("No", clickListener).setOnCancelListener(cancelListener);

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loggingEnabled)
            Log.d(getSimpleClassName(), "+++ ON RESUME +++ THIS:" + this);
        // A new dialog is built on every resume and replaces the reference held by the confirm
        // paths.
        confirmDialog = createConfirmDialog();
    }


    /**
     * Only enabling is handled here; a call with false changes nothing. The toolbar is enabled but
     * not descended into, and every other nested ViewGroup is enabled recursively.
     */
    @Override
    protected void setChildrenEnabled(boolean enabled, ViewGroup viewGroup) {
        if (enabled) {
            for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                View v = viewGroup.getChildAt(idx);
                if (v == toolbar) {
                    v.setEnabled(true);
                } else {
                    v.setEnabled(enabled);
                    if (v instanceof ViewGroup) {
                        setChildrenEnabled(enabled, (ViewGroup) v);
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        if (loggingEnabled)
            Log.d(getSimpleClassName(), "- ON STOP - finishing:" + isFinishing());
        // Row listeners are released before the base class stops, and the next handleServiceReady
        // builds the row state again.
        clearMenuArrays(); // clear any listeners to rows
        super.onStop();
    }

}
