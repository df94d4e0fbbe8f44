/*
 * Keeps one menu message in its own Bundle. The constructor only accepts new-menu or
 * navigation-menu messages: it clones their row arrays into state, replaces a blank command with
 * fallbackCmd and trims the stored command. Empty or other messages just use fallbackCmd, and only
 * their title is looked at. updateMenu later merges an update bundle into state by matching rows
 * on command, treats sentinel values as "not set", and reports whether anything changed. equals
 * and hashCode identify messages by type, command, row commands, row texts and title.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.os.Bundle;

import au.com.ralmefen.pfodAppBase.TextFilter;
import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;
import au.com.ralmefen.pfodAppBase.comms.MessageType;

import java.util.StringTokenizer;

public class MenuMessage {

	private final String menuName = "pfodMenu";
	private Bundle state = new Bundle();
	/**
	 * Reused as scratch by every updateMenu call: oldData holds the stored menu and newData holds
	 * the update.
	 */
	private MenuData oldData = new MenuData();
	private MenuData newData = new MenuData();
	/**
	 * Either fallbackCmd or the command as received, untrimmed; only the copy stored in state is
	 * trimmed.
	 */
	final private String msgCmd;
	final private String fallbackCmd;

	/**
	 * Ensures that a msgCmd of "" is replaced with fallbackCmd
	 * 
	 * @param what
	 * @param fallbackCmd
	 */
	public MenuMessage(Bundle what, String fallbackCmd) {
		this.fallbackCmd = fallbackCmd;
		// An empty bundle has no title, so updateTitle changes nothing and state stays empty.
		if (what.size() == 0) {
			// trap empty message
			msgCmd = fallbackCmd;
			this.updateTitle(what);
		} else {
			MessageType type = MessageType.fromBundle(what);
			if (type == MessageType.MESSAGE_NEW_MENU
					|| type == MessageType.MESSAGE_NAVIGATION_MENU) {
				// The type is stored first and rewritten at the end after the UPDATE_MENU check.
				MessageType.putInto(state, type);
				String theMsgCmd = TextFilter.getMsgCmd(what);
				// A blank or whitespace-only command, such as "  ", is replaced by fallbackCmd.
				if (theMsgCmd.trim().length() == 0) {
					theMsgCmd = fallbackCmd;
				}
				msgCmd = theMsgCmd;
				CmdType.putInBundle(state, CmdType.fromBundle(what));
				state.putString("au.com.ralmefen.pfodAppBase.msgCmd", msgCmd);
				state.putString("au.com.ralmefen.pfodAppBase.newMenuTitle",
						what.getString("au.com.ralmefen.pfodAppBase.newMenuTitle"));
				// Each array is cloned so later in-place edits by updateMenu do not reach the
				// caller's bundle. clone() is called on every result, so each of these keys must
				// be present in the incoming message.
				state.putStringArray("au.com.ralmefen.pfodAppBase.newMenuCmds", what
						.getStringArray("au.com.ralmefen.pfodAppBase.newMenuCmds").clone());
				state.putStringArray("au.com.ralmefen.pfodAppBase.newMenuTexts", what
						.getStringArray("au.com.ralmefen.pfodAppBase.newMenuTexts").clone());
				state.putIntArray("au.com.ralmefen.pfodAppBase.newMenuCurrent", what
						.getIntArray("au.com.ralmefen.pfodAppBase.newMenuCurrent").clone());
				state.putIntArray("au.com.ralmefen.pfodAppBase.newMenuMax",
						what.getIntArray("au.com.ralmefen.pfodAppBase.newMenuMax").clone());
				state.putIntArray("au.com.ralmefen.pfodAppBase.newMenuMin",
						what.getIntArray("au.com.ralmefen.pfodAppBase.newMenuMin").clone());
				state.putDoubleArray("au.com.ralmefen.pfodAppBase.newMenuScale", what
						.getDoubleArray("au.com.ralmefen.pfodAppBase.newMenuScale").clone());
				state.putStringArray("au.com.ralmefen.pfodAppBase.newMenuScaleValues", what
						.getStringArray("au.com.ralmefen.pfodAppBase.newMenuScaleValues").clone());
				state.putBooleanArray("au.com.ralmefen.pfodAppBase.newMenuAddPlusSigns", what
						.getBooleanArray("au.com.ralmefen.pfodAppBase.newMenuAddPlusSigns").clone());
				state.putDoubleArray("au.com.ralmefen.pfodAppBase.newMenuOffset", what
						.getDoubleArray("au.com.ralmefen.pfodAppBase.newMenuOffset").clone());
				state.putStringArray("au.com.ralmefen.pfodAppBase.newMenuUnit",
						what.getStringArray("au.com.ralmefen.pfodAppBase.newMenuUnit").clone());
				state.putIntArray("au.com.ralmefen.pfodAppBase.newMenuType",
						what.getIntArray("au.com.ralmefen.pfodAppBase.newMenuType").clone());
				TextFilter.setRefreshMs(state, TextFilter.getRefreshMs(what));
				// This local shadows the field; it re-reads the stored command, falls back if it
				// is blank, and trims it before storing.
				String msgCmd = state.getString("au.com.ralmefen.pfodAppBase.msgCmd");
				if (msgCmd == null || msgCmd.trim().length() == 0) {
					msgCmd = fallbackCmd;
				}
				msgCmd = msgCmd.trim();
				state.putString("au.com.ralmefen.pfodAppBase.msgCmd", msgCmd);
				// make sure a UPDATE_MENU is changed to a NEW_MENU
				type = MessageType.fromBundle(state);
				// If the stored type reads as UPDATE_MENU, the refresh value is zeroed and the
				// type is stored as NEW_MENU.
				if (type == MessageType.MESSAGE_UPDATE_MENU) {
					TextFilter.setRefreshMs(state, 0);
					type = MessageType.MESSAGE_NEW_MENU;
				}
				MessageType.putInto(state, type);
			} else {
				// trap messages that are not a new or navigation menu
				msgCmd = fallbackCmd;
				// Any other message type keeps only the title and uses fallbackCmd.
				this.updateTitle(what);
			}
		}
	}

	public int getMsgType() {
		return state.getInt("au.com.ralmefen.pfodAppBase.msgType", -1); // returns -1 if not set
	}

	public Bundle getBundle() {
		return state;
	}

	@Override
	public String toString() {
		return this.getMsgCmd();
	}

	private String[] getCmds() {
		return state.getStringArray("au.com.ralmefen.pfodAppBase.newMenuCmds");
	}

	private String[] getTexts() {
		return state.getStringArray("au.com.ralmefen.pfodAppBase.newMenuTexts");
	}

	public int getMenuId() {
		// Returns the refresh value kept through TextFilter, the same value that updateMenu
		// compares and replaces.
		return TextFilter.getRefreshMs(state);
	}

	public String getTitle() {
		return state.getString("au.com.ralmefen.pfodAppBase.newMenuTitle");
	}

	public String getMsgCmd() {
		return msgCmd;
	}

	@Override
	public int hashCode() {
		// Uses only the command field, which stays consistent with equals because equals requires
		// equal commands.
		return msgCmd.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof MenuMessage)) {
			return false;
		}
		MenuMessage that = (MenuMessage) other;
		// Compares type, command, row commands, row texts and title in that order. Current, min,
		// max, scale, offset and units are not compared, so messages that differ only in values
		// are equal.
		if (this.getMsgType() != that.getMsgType()) {
			return false;
		}
		if (!equalStrings(this.getMsgCmd(), that.getMsgCmd())) {
			return false;
		}
		if (!sameArrays(this.getCmds(), that.getCmds())) {
			return false;
		}
		if (!sameArrays(this.getTexts(), that.getTexts())) {
			return false;
		}
		return equalStrings(this.getTitle(), that.getTitle());
	}

	/**
	 * Changes the title only when the bundle has a non-null one that differs from the stored
	 * title, and returns true in that case.
	 */
	public boolean updateTitle(Bundle bundle) {
		boolean changed = false;
		String newTitle = bundle.getString("au.com.ralmefen.pfodAppBase.newMenuTitle");
		if (newTitle != null) {
			if (!newTitle.equals(state.getString("au.com.ralmefen.pfodAppBase.newMenuTitle"))) {
				state.putString("au.com.ralmefen.pfodAppBase.newMenuTitle", newTitle);
				changed = true;
			}
		}
		return changed;
	}

	public boolean updateMenu(Bundle bundle) {
		boolean changed = false;
		int refreshMs = TextFilter.getRefreshMs(bundle);
		// Integer.MAX_VALUE means the update carries no refresh value, so the stored one is kept.
		if (refreshMs != Integer.MAX_VALUE) {
			changed = changed || (TextFilter.getRefreshMs(state) != refreshMs);
			TextFilter.setRefreshMs(state, refreshMs); 
		}
		if (updateTitle(bundle)) {
			changed = true;
		}
		// oldData is reloaded from state on each call. newData is also reused, so a key missing
		// from this update leaves newData holding that array from the previous call.
		oldData.readBundle(state);
		newData.readBundle(bundle);
		// Rows are matched by command. Each new row is compared with every stored row, so a
		// command with no stored match adds nothing, and duplicate stored commands are all
		// updated.
		for (int i = 0; i < newData.cmds.length; i++) {
			String newCmd = newData.cmds[i];
			for (int j = 0; j < oldData.cmds.length; j++) {
				if (oldData.cmds[j].equals(newCmd)) {
					// now update as necessary
					String newText = newData.texts[i];
					if (newText != null) {
						if (!newText.equals(oldData.texts[j])) {
							oldData.texts[j] = newText;
							changed = true;
						}
					}
					int newCurrent = newData.current[i];
					if (newCurrent != Integer.MAX_VALUE) {
						if (newCurrent != oldData.current[j]) {
							oldData.current[j] = newCurrent;
							changed = true;
						}
					}
					int newMax = newData.max[i];
					if (newMax != Integer.MAX_VALUE) {
						if (newMax != oldData.max[j]) {
							oldData.max[j] = newMax;
							changed = true;
						}
					}
					int newMin = newData.min[i];
					if (newMin != Integer.MAX_VALUE) {
						if (newMin != oldData.min[j]) {
							oldData.min[j] = newMin;
							changed = true;
						}
					}
					// scale is double
					Double newScale = newData.scale[i];
					Double oldScale = oldData.scale[j];
					if (!Double.isNaN(newScale)) {
						if (Double.isNaN(oldScale) || newScale.doubleValue() != oldScale.doubleValue()) { // this
																				// ok
																				// as
																				// newScale
																				// will
																				// be
																				// NaN
																				// if
																				// not
																				// set
																				// by
																				// update
							oldData.scale[j] = newScale;
							oldData.addPlusSigns[j] = newData.addPlusSigns[i];
							changed = true;
						}
					}
					// offset double
					Double newOffset = newData.offset[i];
					Double oldOffset = oldData.offset[j];
					if (!Double.isNaN(newOffset)) {
						if (Double.isNaN(oldOffset) || newOffset.doubleValue() != oldOffset.doubleValue()) { // this
																					// ok
																					// as
																					// newOffset
																					// will
																					// be
																					// NaN
																					// if
																					// not
																					// set
																					// by
																					// update
							oldData.offset[j] = newOffset;
							changed = true;
						}
					}
					// A null unit in the update means no change.
					String newUnit = newData.units[i];
					if (newUnit != null) {
						if (!newUnit.equals(oldData.units[j])) {
							oldData.units[j] = newUnit;
							changed = true;
						}
					}
					// check if row is a SLIDER_TEXT_ROW
					if (oldData.types[j] == RowType.SLIDER_TEXT_ROW.ordinal()) {
						// check if scaleValues changed
						String newScaleText = newData.scaleValues[i];
						if (newScaleText != null
								&& newScaleText.trim().length() != 0) {
							if (!newScaleText.equals(oldData.scaleValues[j])) {
								oldData.scaleValues[j] = newScaleText;
								oldData.min[j] = 0;
								StringTokenizer st = new StringTokenizer(
										oldData.scaleValues[j], "\\");
								oldData.max[j] = st.countTokens() - 1;
								if (oldData.max[j] < 0) {
									oldData.max[j] = 0;
								}
								changed = true;
							}
						}
					}
					// Keeps slider rows consistent even after partial updates. For example, min
					// 10, max 0 and current 15 are swapped to min 0 and max 10, and current is
					// clamped to 10.
					if (oldData.types[j] == RowType.SLIDER_ROW.ordinal()
							|| oldData.types[j] == RowType.SLIDER_TEXT_ROW
									.ordinal()) { // data may have changed fix up range so current is OK and
										// not hung state for slider 
						if (oldData.max[j] < oldData.min[j]) {
							// swap 
							int temp = oldData.max[j];
							oldData.max[j] = oldData.min[j];
							oldData.min[j] = temp;
						}
						if (oldData.current[j] < oldData.min[j]) {
							oldData.current[j] = oldData.min[j];
						}
						if (oldData.current[j] > oldData.max[j]) {
							oldData.current[j] = oldData.max[j];
						}
					}
				} // if (oldData.cmds[j].equals(newCmd))
			} // for (int j...)
		} // for (int i...)
		// Writes the merged arrays back so getBundle and later updates see the merged menu.
		oldData.writeBundle(state);
		return changed;
	}

	/**
	 * Two null arrays count as equal. Otherwise the lengths must match and each pair of strings
	 * must match through equalStrings.
	 */
	private boolean sameArrays(String[] aa, String[] bb) {
		if (aa != null) {
			if (bb == null || aa.length != bb.length) {
				return false;
			}
			for (int i = 0; i < aa.length; i++) {
				if (!equalStrings(aa[i], bb[i])) {
					return false;
				}
			}
		} else if (bb != null) {
			return false;
		}
		return true;
	}

	public static boolean equalStrings(String s1, String s2) {
		// Null-safe: two nulls are equal, and a null and a non-null string are not.
		return s1 != null ? s1.equals(s2) : s2 == null;
	}

}
