/*
 * Shows the menu a connected device sends as a list under a coloured title prompt, keeps it
 * current as new message bundles arrive, and sends the chosen row's command back.
 * handleServiceReady builds the screen from the stored settings through fillData and then
 * schedules or cancels a periodic RefreshRunnable depending on the menu id. dispatchBundle sorts
 * incoming bundles into new-menu, update, empty and slider cases, redraws through runnables posted
 * to the main looper, and returns false when the caller should leave this screen. The row
 * callbacks look up commands in menuData and set the connection's busy flag under its lock. When
 * confirmSend is set, they open the confirmation dialog built in onResume instead of sending.
 */
package au.com.ralmefen.pfodAppBase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanner;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RefreshRunnable;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RenderCache;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StateConstants;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ToastPosition;
import au.com.ralmefen.pfodAppBase.comms.MessageType;
import au.com.ralmefen.pfodAppBase.menu.MenuData;
import au.com.ralmefen.pfodAppBase.menu.MenuMessage;

public class NewMenuViewActivity extends PfodBaseActivity implements SelectableListView {

	/**
	 * Gates every Log.d call in this class; it is static, so it is shared by all instances.
	 */
	static protected boolean debugLog = false;
	protected String menuName = "";

	private AlertDialog confirmDialog;
	/**
	 * When true, the selection callbacks only open the confirmation dialog; it is recomputed from
	 * isConfirmSend on each fillData and after each direct send.
	 */
	boolean confirmSend = false;
	/**
	 * Pending selection, recorded just before the confirmation dialog is shown; isSliderCommand
	 * tells whether sliderValue belongs to it.
	 */
	long selectedIndex = 0;
	int sliderValue = 0;
	boolean isSliderCommand = false;

	private MenuAdapter menuAdapter;

	/**
	 * Both listeners are given this activity and are attached to the dialog that getContentRoot
	 * builds.
	 */
	DialogInterface.OnClickListener clickListener = new MenuDialogClickListener(this);

	DialogInterface.OnCancelListener cancelListener = new MenuCancelListener(this);

	private TextView promptView;
	private RelativeLayout menuRoot;

	private ListView menuList;

	private Animation flashAnimation;

	private MenuData menuData;

	private String disabledMessage = "";

	/**
	 * Current menu message; its command is compared with incoming new menus, and a menu id of 0
	 * means no periodic refresh is scheduled.
	 */
	MenuMessage menuCommand;

	/**
	 * With no connection state the screen is dismissed; otherwise onUiSetup runs only while the
	 * current message is still sendable.
	 */
	@Override
	public void attachView(ViewGroup contentRoot) {
		ConnectionController localState = getAppState();
		if (localState == null) {
			onDismiss();
			return;
		}
		if (localState.isCurrentMessageSendable()) {
			if (debugLog)
				Log.d(getSimpleClassName(), "disableViewWaitingForResponse().");
			onUiSetup();
		}
	}

	/**
	 * Returns false when the base class is not ready or there is no connection state, so none of
	 * the view fields are set in those cases.
	 */
	@Override
	protected synchronized boolean handleServiceReady() {
		if (super.handleServiceReady()) {
			ConnectionController localState = getAppState();
			if (localState == null) {
				onDismiss();
				return false;
			}
			menuName = localState.getDeviceDisplayName();
			// Must run before the findViewById lookups, because the prompt and root views come
			// from this layout.
			setupContentView(LayoutIds.newmenu_list, false);
			promptView = (TextView) findViewById(ViewIds.menu_prompt);
			menuRoot = (RelativeLayout) findViewById(ViewIds.relative);
			menuCommand = deviceConnection.getSettings();
			menuList = this.getListView();
			menuList.setScrollbarFadingEnabled(false);

			disabledMessage = getString(StringResourceIds.newmenu_activity_menu_disabled);
			// isRefresh and the partial flag are both false, so fillData rebuilds the whole list
			// unless the connection itself reports a partial slider message.
			fillData(menuCommand.getBundle(), false, false);
			// A menu id of 0 cancels any scheduled refresh; any other id schedules a
			// RefreshRunnable for this menu's command.
			if (menuCommand.getMenuId() == 0) {
				localState.cancelScheduled();
			} else {
				localState.scheduleTask(new RefreshRunnable(menuCommand.getMsgCmd(), menuCommand.getMenuId(), localState, this.getSimpleClassName()));
			}
			// Busy is cleared only after the menu and the refresh schedule are in place.
			localState.setBusy(false);
			enableViewsDelayed();
			return true;
		}
		return false;
	}

	/**
	 * Returns true when the bundle was handled here, and also after dismissing for missing state.
	 * Returns false for other message types, for a back-pressed update, or for a new menu with a
	 * different command.
	 */
	@Override
	public boolean dispatchBundle(Bundle bundle, boolean statusOnly) {
		MessageType msgType = MessageType.fromBundle(bundle);
		if (debugLog)
			Log.d(getSimpleClassName(), "processedMsg " + " msgType:" + msgType);
		ConnectionController localState = this.getAppState();
		if (localState == null) {
			onDismiss();
			return true;
		}
		// The bundle is stored on the connection before it is classified, so it is recorded even
		// when this method returns false.
		deviceConnection.setBundle(bundle);
		boolean validMenuMsg = false;
		CmdType cmdType = CmdType.fromBundle(bundle);

		if (msgType == MessageType.MESSAGE_NEW_MENU || msgType == MessageType.MESSAGE_EMPTY_COMMAND || msgType == MessageType.MESSAGE_UPDATE_MENU || cmdType == CmdType.PARTIAL_SLIDER || cmdType == CmdType.LAST_SLIDER_CMD) {
			validMenuMsg = true;
			boolean isBusy = localState.isAwaitingReply();
			if (debugLog)
				Log.d(getSimpleClassName(), "cmdType=" + cmdType + "  msgType:" + msgType);
			if (msgType == MessageType.MESSAGE_NEW_MENU) {
				// A REFRESH new menu that arrives while no reply is awaited only updates the
				// progress display; the list is left as it is.
				if (!isBusy && cmdType == CmdType.REFRESH) {
					showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());
					return true;
				}
				// Slider responses never rebuild the menu here.
				if (cmdType == CmdType.PARTIAL_SLIDER) {
					if (debugLog && (cmdType == CmdType.PARTIAL_SLIDER))
						Log.d(getSimpleClassName(), "MESSAGE_NEW_MENU lastPartialSliderResponse true clear waiting and return.");
					if (debugLog)
						Log.d(getSimpleClassName(), "MESSAGE_NEW_MENU waitingForPartialSliderResponse clear waiting and return.");
					showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());
					return true;
				}
				String newCmd = bundle.getString("au.com.ralmefen.pfodAppBase.msgCmd");
				// With no command in the bundle, the device name is used; so if the current menu's
				// command equals the device name, such a bundle counts as a refresh of this menu.
				String newMenuCmd = (newCmd == null ? localState.getDeviceName() : newCmd);
				String oldMenuCmd = menuCommand.getMsgCmd();
				if (!oldMenuCmd.equals(newMenuCmd)) {
					if (debugLog)
						Log.d(getSimpleClassName(), " new menu cmd " + menuCommand.getMsgCmd() + " push " + menuCommand.getMsgCmd() + " and close window.");
					return false; // new menu that is different, close window, push navigation to new window
				}
				// refresh of current menu
				menuCommand = new MenuMessage(bundle, ".");
				// Saving the settings means a later handleServiceReady rebuilds from this newer
				// message.
				deviceConnection.setSettings(menuCommand);
				if (debugLog)
					Log.d(getSimpleClassName(), " refresh of menu cmd " + menuCommand.getMsgCmd() + " update existing menu");
				showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());
				if (menuCommand.getMenuId() == 0) {
					localState.cancelScheduled();
				} else {
					localState.scheduleTask(new RefreshRunnable(menuCommand.getMsgCmd(), menuCommand.getMenuId(), localState, this
							.getSimpleClassName()));
				}
				// The redraw is skipped only for a REFRESH that arrives while busy. For example,
				// busy with REFRESH posts nothing, while busy with NORMAL still posts
				// MenuRefreshRunnable.
				if (!localState.isBusy() || cmdType != CmdType.REFRESH) {
					new Handler(Looper.getMainLooper()).post(new MenuRefreshRunnable(this, cmdType));
				}
				enableViewsDelayed();
			}
			else if (msgType == MessageType.MESSAGE_UPDATE_MENU) {
				// A back-pressed update is not handled here, so the caller takes over.
				if (cmdType == CmdType.BACK_PRESSED)
					return false;
				// update existing menu
				if (debugLog)
					Log.d(getSimpleClassName(), " Update of menu cmd " + menuCommand.getMsgCmd());
				if (debugLog)
					Log.d(getSimpleClassName(), " using data " + bundle);
				// A partial slider update changes only the title; any other update merges the
				// whole menu.
				if (cmdType == CmdType.PARTIAL_SLIDER) {
					if (debugLog && (cmdType == CmdType.PARTIAL_SLIDER))
						Log.d(getSimpleClassName(), "MESSAGE_UPDATE_MENU lastPartialSliderResponse true clear waiting and return.");
					if (debugLog)
						Log.d(getSimpleClassName(), "MESSAGE_UPDATE_MENU waitingForPartialSliderResponse updateMenuPromptOnly.");
					this.menuCommand.updateTitle(bundle);
				} else {
					if (debugLog)
						Log.d(getSimpleClassName(), "MESSAGE_UPDATE_MENU updateMenu.");
					this.menuCommand.updateMenu(bundle);
				}
				showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());
				if (menuCommand.getMenuId() == 0) {
					localState.cancelScheduled();
				} else {
					localState.scheduleTask(new RefreshRunnable(menuCommand.getMsgCmd(), menuCommand.getMenuId(), localState, this.getSimpleClassName()));
				}
				if (!localState.isBusy() || cmdType != CmdType.REFRESH) {
					new Handler(Looper.getMainLooper()).post(new MenuRedrawRunnable(this, cmdType));
				}
				enableViewsDelayed();
			}
			else if (msgType == MessageType.MESSAGE_EMPTY_COMMAND) {
				if (debugLog)
					Log.d(getSimpleClassName(), " Empty msg returned for menu cmd ");
				// For slider responses this branch only logs; the progress display and the refresh
				// schedule below are updated for every empty command.
				if (cmdType == CmdType.PARTIAL_SLIDER || cmdType == CmdType.LAST_SLIDER_CMD) {
					if (debugLog && (cmdType == CmdType.PARTIAL_SLIDER))
						Log.d(getSimpleClassName(), "MESSAGE_EMPTY_COMMAND lastPartialSliderResponse true clear waiting and return.");
					if (debugLog)
						Log.d(getSimpleClassName(), "MESSAGE_EMPTY_COMMAND waitingForPartialSliderResponse clear waiting and return.");
				}
				showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());
				if (menuCommand.getMenuId() == 0) {
					localState.cancelScheduled();
				} else {
					localState.scheduleTask(new RefreshRunnable(menuCommand.getMsgCmd(), menuCommand.getMenuId(), localState, this
							.getSimpleClassName()));
				}
				enableViewsDelayed();
			}
			else if (cmdType == CmdType.PARTIAL_SLIDER || cmdType == CmdType.LAST_SLIDER_CMD) {
				// not a menu msg
				if (debugLog && (cmdType == CmdType.PARTIAL_SLIDER))
					Log.d(getSimpleClassName(), "MESSAGE_UPDATE_MENU lastPartialSliderResponse true clear waiting and return.");
				if (debugLog)
					Log.d(getSimpleClassName(), "NOT a menu msg waitingForPartialSliderResponse clear waiting and ignore.");
				// A slider response with any other message type only updates progress and is still
				// reported as handled.
				showProgress(localState.hasOutstandingWork(), localState.isStatusVisible());
			}
		}
		return validMenuMsg;
	}

	/**
	 * Has three outcomes: a refresh while busy changes nothing, a slider message restyles only the
	 * title, and anything else rebuilds the list. Navigation and confirmSend are updated in every
	 * case, even when nothing is redrawn.
	 */
	public void fillData(Bundle bundle, boolean isRefresh, final boolean isPartialSliderMessage) {
		ConnectionController localState = getAppState();
		if (localState == null) {
			onDismiss();
			return;
		}
		Command lastCommand = Command.fromBundle(bundle);
		localState.updateNavigation(lastCommand);
		confirmSend = isConfirmSend();
		if (debugLog)
			Log.d(getSimpleClassName(), "fillData called refresh:" + isRefresh + " partialResponse:" + isPartialSliderMessage + " localState.isIgnoreRefresh():" + localState.isBusy());
		if (localState.isBusy() && isRefresh) {
			// skip this change
			if (debugLog)
				Log.d(getSimpleClassName(), "fillData called but just return");
		}
		else if (localState.isPartialSliderMessage() || isPartialSliderMessage) {
			// sliders only refresh title
			this.promptView.setMaxHeight(promptView.getHeight());
			// Pinning both the minimum and maximum height to the current height stops the prompt
			// from resizing when the slider title text changes length.
			this.promptView.setMinHeight(promptView.getHeight());
			RowState titleState = RenderCache.renderLine(bundle.getString("au.com.ralmefen.pfodAppBase.newMenuTitle"));
			int rowBackground = titleState.getColor();
			if (titleState.useDefaultColor()) {
				rowBackground = StateConstants.tertiaryState.getColourNo();
			}
			// ORing with 0xff000000 forces full opacity; for example 0x336699 becomes 0xff336699.
			promptView.setBackgroundColor((0xff000000 | rowBackground));
			menuRoot.setBackgroundColor((0xff000000 | rowBackground));
			menuData.count = rowBackground;

			promptView.setTextColor(0xff000000 | StateConstants.secondaryState.getColourNo());
			promptView.setText(MarkupSpanner.applyBlackWhiteColor(titleState.getText(), rowBackground));
			// A flashing title reloads and restarts the flash animation; otherwise any running
			// animation is cleared.
			if (titleState.isFlashing()) {
				flashAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), AnimRes.flash);
				promptView.startAnimation(flashAnimation);
			} else {
				promptView.clearAnimation();
			}
		}
		else {
			// Lifts the height pin that the slider branch may have set.
			this.promptView.setMaxHeight(Integer.MAX_VALUE);
			this.promptView.setMinHeight(0);
			ListView listView;
			int scroll_y;
			int li;
			int lj;
			View vj;
			View vi;
			listView = getListView();
			// keep the current scroll position across the rebuild
			li = listView.getFirstVisiblePosition();
			vj = listView.getChildAt(0);
			vi = vj;
			// The first child's top offset is negative when the row is partly scrolled off. In
			// that case the next row and its offset are used instead, so the restore aligns to a
			// fully visible row. For example, position 5 at top -20 with the next child at 40
			// gives li 6 and scroll_y 40.
			scroll_y = (vi == null) ? 0 : vi.getTop();
			if (scroll_y < 0) {
				vj = listView.getChildAt(1);
				if (vj != null) {
					lj = vj.getTop();
					li++;
					scroll_y = lj;
				}
			}
			menuData = new MenuData(bundle);
			// Snapshot of the freshly built data, which refreshMenu brings back with
			// restoreCurrent.
			menuData.saveCurrent();
			RowState titleState = RenderCache.renderLine(bundle.getString("au.com.ralmefen.pfodAppBase.newMenuTitle"));
			int bgrBase = titleState.getColor();
			if (titleState.useDefaultColor()) {
				bgrBase = StateConstants.tertiaryState.getColourNo();
			}
			promptView.setBackgroundColor((0xff000000 | bgrBase));

			menuRoot.setBackgroundColor((0xff000000 | bgrBase));
			menuData.count = bgrBase;

			localState.cancelRingtone();
			// progressCount is reset before the title is rendered, so the value passed to
			// startRingtone reflects only this rebuild; it is reset again afterwards.
			resetProgressCount();
			// An empty title collapses the prompt to zero height and stops any flashing.
			if (titleState.isEmpty()) {
				this.promptView.setMaxHeight(0);
				promptView.clearAnimation();
			} else {
				this.promptView.setMaxHeight(Integer.MAX_VALUE);
				promptView.setTextColor(0xff000000 | StateConstants.secondaryState.getColourNo());
				promptView.setText(MarkupSpanner.applyBlackWhiteColor(titleState.getText(), bgrBase));
				if (titleState.isFlashing()) {
					flashAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), AnimRes.flash);
					promptView.startAnimation(flashAnimation);
				} else {
					promptView.clearAnimation();
				}

				countIfConnected(titleState);
			}
			menuAdapter = new MenuAdapter(this, menuData);
			this.getListView().setAdapter(menuAdapter);
			// Restores the scroll position captured before the new adapter replaced the old one.
			this.getListView().setSelectionFromTop(li, scroll_y);
			localState.startRingtone(progressCount);
			resetProgressCount();
		}
	}

	@Override
	public void setEditable(boolean setEditable) {
		ConnectionController localState = getAppState();
		if (localState == null) {
			onDismiss();
			return;
		}
		synchronized (localState.getLock()) {
			localState.setBusy(setEditable);
			if (!setEditable) {
				if (menuCommand != null) {
					if (menuCommand.getMenuId() == 0) {
						localState.cancelScheduled();
					} else {
						localState.scheduleTask(new RefreshRunnable(menuCommand.getMsgCmd(), menuCommand.getMenuId(), localState, this.getSimpleClassName()));
					}
				}
			}
		}
	}

	/**
	 * Confirmation is required exactly when the connection has an SMS number; without state it
	 * dismisses and returns false.
	 */
	protected boolean isConfirmSend() {
		ConnectionController localState = getAppState();
		if (localState == null) {
			onDismiss();
			return false;
		}
		boolean isConfirm = localState.hasSmsNumber();
		if (debugLog)
			Log.d(getSimpleClassName(), " isConfirmSend returning " + isConfirm);
		return isConfirm;
	}

	/**
	 * When confirmation is on, the position is stored, the dialog is shown and false is returned
	 * without sending. confirmDialog is created in onResume, so this relies on that having run.
	 */
	@Override
	public boolean isItemSelected(long position) {
		ConnectionController localState = getAppState();
		if (localState == null) {
			onDismiss();
			return false;
		}
		if (confirmSend) {
			selectedIndex = position;
			isSliderCommand = false;
			confirmDialog.setMessage(new StringBuilder(getResources().getString(StringResourceIds.send_sms_message_to)).append(menuName).toString());
			confirmDialog.show();
			clearSelection();
			return false;
		}
		confirmSend = isConfirmSend();
		synchronized (localState.getLock()) {
			localState.setBusy(true);
			// A row whose text is blank is treated as disabled: busy is cleared again and an error
			// toast is shown.
			if (menuData.texts[(int) position].trim().length() == 0) {
				localState.setBusy(false);
				localState.showErrorToast(disabledMessage, ToastPosition.BOTTOM);
				return false;
			}
			postCloseMessage(menuData.cmds[(int) position], CmdType.NORMAL);
		}
		return true;
	}

	/**
	 * These SelectableListView members are inert here: bindItem and isAttached always return false
	 * and notifyDataChanged does nothing.
	 */
	@Override
	public boolean bindItem(long l, Command command) {
		return false;
	}

	@Override
	public boolean isAttached() {
		return false;
	}

	@Override
	public void notifyDataChanged() {
	}

	/**
	 * Sends the final slider value as the row command, a backtick and the value, marked
	 * LAST_SLIDER_CMD; for example, command A with value 42 sends A`42.
	 */
	@Override
	public boolean selectItem(long position, int sliderValue) {
		ConnectionController localState = getAppState();
		if (localState == null) {
			onDismiss();
			return false;
		}
		if (confirmSend) {
			selectedIndex = position;
			this.sliderValue = sliderValue;
			isSliderCommand = true;
			confirmDialog.setMessage(new StringBuilder(getResources().getString(StringResourceIds.send_sms_message_to)).append(menuName).toString());
			confirmDialog.show();
			clearSelection();
			return false;
		}
		confirmSend = isConfirmSend();
		synchronized (localState.getLock()) {
			localState.setBusy(true);
			if (menuData.texts[(int) position].trim().length() == 0) {
				localState.setBusy(false);
				localState.showErrorToast(disabledMessage, ToastPosition.BOTTOM);
				return false;
			}
			String cmd = menuData.cmds[(int) position];
			StringBuilder sb = new StringBuilder(cmd);
			sb.append('`').append(sliderValue);
			cmd = sb.toString();
			if (debugLog) Log.d(getSimpleClassName(), "send slider msg setting waitingForPartialSliderResponse:false " + cmd);
			postCloseMessage(cmd, CmdType.LAST_SLIDER_CMD);
		}
		return true;
	}

	/**
	 * Sends intermediate slider values while dragging; unlike selectItem it never sets busy, and
	 * it does nothing at all while confirmation is on.
	 */
	@Override
	public boolean deselectItem(long position, int sliderValue) {
		ConnectionController localState = getAppState();
		if (localState == null) {
			onDismiss();
			return false;
		}
		if (confirmSend) {
			return false; // do not do anything if confirmSend is on
		}
		synchronized (localState.getLock()) {
			if (menuData.texts[(int) position].trim().length() == 0) {
				localState.showErrorToast(disabledMessage, ToastPosition.BOTTOM);
				return false;
			}
			String cmd = menuData.cmds[(int) position];
			StringBuilder sb = new StringBuilder(cmd);
			sb.append('`').append(sliderValue);
			cmd = sb.toString();
			localState.sendPartialSlider(cmd); //sends cmd`sliderValue
		}
		return true;
	}

	/**
	 * Brings back the data saved by saveCurrent in fillData, then redraws the existing adapter
	 * without rebuilding it.
	 */
	final void refreshMenu() {
		menuData.restoreCurrent();
		menuAdapter.notifyDataSetChanged();
		getListView().invalidate();
		enableViewsDelayed();
	}

	/**
	 * Builds a cancelable Yes/No dialog in which both buttons share one click listener.
	 */
	public AlertDialog getContentRoot() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(StringResourceIds.send_sms_message)).setCancelable(true).setPositiveButton("Yes",
				clickListener).setNegativeButton("No", clickListener).setOnCancelListener(cancelListener);
		return builder.create();
	}

	/**
	 * The dialog is rebuilt on every resume, so it always belongs to the current window.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (debugLog) Log.d(getSimpleClassName(), "+++ ON RESUME +++ THIS:" + this);
		confirmDialog = getContentRoot();
	}

}
