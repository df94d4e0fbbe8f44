/*
 * Holds one menu as parallel arrays indexed by row: commands, texts, current/min/max values, scale
 * and offset, slider texts, sign flags, units and row type ordinals. Data comes in through
 * readBundle from a Bundle or copyFrom from a parsed MenuRow, and goes out through writeBundle
 * under the same keys, so MenuMessage can load its stored menu, edit the arrays in place and save
 * them back. saveCurrent and restoreCurrent snapshot the current values. logRows feeds each row's
 * text to RenderCache. Array lengths are not checked on input, so logRows bounds its own loop.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.os.Bundle;

import au.com.ralmefen.pfodAppBase.ActivitySupport.RenderCache;

import java.util.HashMap;
import java.util.StringTokenizer;

public class MenuData {

	
	public String[] cmds;
	public String[] texts;
	/**
	 * Per-row current value; in MenuMessage.updateMenu an incoming Integer.MAX_VALUE here, in max
	 * or in min means leave the stored value unchanged.
	 */
	public int[] current;  
	public int[] max;
	public int[] min;
	/**
	 * Per-row scale; in an update, NaN means not set, and addPlusSigns is only copied along with a
	 * changed scale.
	 */
	public double[] scale;
	public String[] scaleValues;  // needed for slider text
	public boolean[] addPlusSigns;
	public double[] offset;
	public String[] units;
	public int[] types;
	/**
	 * Stays null until saveCurrent is first called; restoreCurrent checks for that.
	 */
	public int[] savedCurrent;
	public int count = 0;
		
	public HashMap cache = new HashMap(24);
	
	public MenuData() {
		// Starts every array at length zero, so loops over .length work before any data is loaded.
		initEmpty();
	}

	public MenuData(Bundle bundle) {
		initEmpty();
		// readBundle only replaces arrays whose keys are present, so missing keys leave the empty
		// arrays from initEmpty.
		readBundle(bundle);
		cache.clear();
	}
	
	public void saveCurrent() {
		// Takes a separate copy, so later edits to current do not alter the snapshot.
		savedCurrent = new int[current.length];
		System.arraycopy(current, 0, savedCurrent, 0, current.length);
	}
	
	public void restoreCurrent() {
		// Restores only when the row count still matches; a snapshot of 3 rows is ignored if
		// current now has 4.
		if (savedCurrent != null && savedCurrent.length == current.length ) {
			System.arraycopy(savedCurrent, 0, current, 0, current.length);
		}
	}
 
	@Override
	public String toString() {
		// Lists only the commands; the other arrays are left out.
		String out = "cmds:";
		if (cmds == null) {
			out += "<null>";
		} else {
			out += " size:" + cmds.length + " ";
			for (int i = 0; i < cmds.length; i++) {
				out += "'" + cmds[i] + "' ";
			}
		}
		return out;
	}
	
	private void initEmpty() {
		cmds = new String[0];
		texts = new String[0];
		current = new int[0];
		max = new int[0];
		min = new int[0];
		scale = new double[0];
		scaleValues = new String[0];
		addPlusSigns = new boolean[0];
		offset = new double[0];
		units = new String[0];
		types = new int[0];
	}

// read and write from Bundle		
	public void readBundle(Bundle bundle) {
		// Each key is checked first, so a key missing from the bundle keeps the field's previous
		// array. The arrays are assigned without cloning here.
		if (bundle.getStringArray("au.com.ralmefen.pfodAppBase.newMenuCmds") != null)
			cmds = bundle.getStringArray("au.com.ralmefen.pfodAppBase.newMenuCmds");
		if (bundle.getStringArray("au.com.ralmefen.pfodAppBase.newMenuTexts") != null)
			texts = bundle.getStringArray("au.com.ralmefen.pfodAppBase.newMenuTexts");
		if (bundle.getIntArray("au.com.ralmefen.pfodAppBase.newMenuCurrent") != null)
			current = bundle.getIntArray("au.com.ralmefen.pfodAppBase.newMenuCurrent");
		if (bundle.getIntArray("au.com.ralmefen.pfodAppBase.newMenuMax") != null)
			max = bundle.getIntArray("au.com.ralmefen.pfodAppBase.newMenuMax");
		if (bundle.getIntArray("au.com.ralmefen.pfodAppBase.newMenuMin") != null)
			min = bundle.getIntArray("au.com.ralmefen.pfodAppBase.newMenuMin");
		if (bundle.getDoubleArray("au.com.ralmefen.pfodAppBase.newMenuScale") != null)
			scale = bundle.getDoubleArray("au.com.ralmefen.pfodAppBase.newMenuScale");
		if (bundle.getStringArray("au.com.ralmefen.pfodAppBase.newMenuScaleValues") != null)
			scaleValues = bundle.getStringArray("au.com.ralmefen.pfodAppBase.newMenuScaleValues");
		if (bundle.getBooleanArray("au.com.ralmefen.pfodAppBase.newMenuAddPlusSigns") != null)
			addPlusSigns = bundle.getBooleanArray("au.com.ralmefen.pfodAppBase.newMenuAddPlusSigns");
		if (bundle.getDoubleArray("au.com.ralmefen.pfodAppBase.newMenuOffset") != null)
			offset = bundle.getDoubleArray("au.com.ralmefen.pfodAppBase.newMenuOffset");
		if (bundle.getStringArray("au.com.ralmefen.pfodAppBase.newMenuUnit") != null)
			units = bundle.getStringArray("au.com.ralmefen.pfodAppBase.newMenuUnit");
		if (bundle.getIntArray("au.com.ralmefen.pfodAppBase.newMenuType") != null)
			types = bundle.getIntArray("au.com.ralmefen.pfodAppBase.newMenuType");
	}
	
	/**
	 * Writes all eleven arrays under the keys readBundle reads, so a write followed by a read
	 * gives back the same set of fields.
	 */
	public void writeBundle(Bundle bundle) {
		bundle.putStringArray("au.com.ralmefen.pfodAppBase.newMenuCmds", cmds);
		bundle.putStringArray("au.com.ralmefen.pfodAppBase.newMenuTexts", texts);
		bundle.putIntArray("au.com.ralmefen.pfodAppBase.newMenuCurrent", current);
		bundle.putIntArray("au.com.ralmefen.pfodAppBase.newMenuMax", max);
		bundle.putIntArray("au.com.ralmefen.pfodAppBase.newMenuMin", min);
		bundle.putDoubleArray("au.com.ralmefen.pfodAppBase.newMenuScale", scale);
		bundle.putStringArray("au.com.ralmefen.pfodAppBase.newMenuScaleValues", scaleValues);
		bundle.putBooleanArray("au.com.ralmefen.pfodAppBase.newMenuAddPlusSigns", addPlusSigns);
		bundle.putDoubleArray("au.com.ralmefen.pfodAppBase.newMenuOffset", offset);
		bundle.putStringArray("au.com.ralmefen.pfodAppBase.newMenuUnit", units);
		bundle.putIntArray("au.com.ralmefen.pfodAppBase.newMenuType", types);
	}

// copy from a parsed menu
	public void copyFrom(MenuRow parsedMenu) {
		// A null parsed menu resets to empty arrays rather than keeping stale rows.
		if (parsedMenu == null) {
			initEmpty(); 
		} else {
			// The row's texts become cmds and its values become texts.
			cmds = parsedMenu.getTexts();
			texts = parsedMenu.getValues();
			current = parsedMenu.getCurrents();
			max = parsedMenu.getMaxs();
			min = parsedMenu.getMins();
			scale = parsedMenu.getScaleValues();
			scaleValues = parsedMenu.getSliderTexts();
			addPlusSigns = parsedMenu.getSigneds();
			offset = parsedMenu.getOffsetValues();
			units = parsedMenu.getUnits();
			types = parsedMenu.getRowTypes();
		}
	}
	

	/**
	 * Passes the text of each row to the RenderCache.
	 */
	public void logRows() {


		// The loop runs to the shortest of cmds, texts, units and types, so indexing those four
		// stays in range. For example, lengths 5, 4, 4 and 3 give 3 rows.
		String rowText = null;
		int count = cmds.length;
		int count1 = Math.min(texts.length , count);
		int count2 = Math.min(units.length , count1);
		int count3 = Math.min(types.length , count2);
		for (int i = 0; i < count3; i++) {
			RowType mode = RowType.fromOrdinal(types[i]);
			// Renders the bare text first for every row; the "" + turns a null text into "null"
			// instead of throwing.
			rowText = "" + (String) texts[i];
			RenderCache.renderLine(rowText);

			// Numeric and slider rows also render "text|units".
			switch (mode) {
			case NUMERIC_ROW:
			case SLIDER_ROW:
				rowText = (String) texts[i] + "|" + units[i];
				RenderCache.renderLine(rowText);
				break;
			// The slider texts go to parseCommand, then are split on single backslashes, and each
			// piece is rendered between text and units. For example, text "Led ", slider text
			// "Off\On" and unit "" render "Led Off" and "Led On". The case then falls through to
			// default and also renders "text|units".
			case SLIDER_TEXT_ROW: {
				RenderCache.parseCommand((String) scaleValues[i]);
				if (scaleValues[i].length() != 0) {
					StringTokenizer st2 = new StringTokenizer(scaleValues[i],
							"\\");
					while (st2.hasMoreTokens()) {
						String token = "" + st2.nextToken();
						rowText = (String) texts[i] + token + units[i];
						RenderCache.renderLine(rowText);
					}
				}
			}
			// falls through
			default: {
				// assume it is a menu row
				if (units[i] == null || texts[i] == null) {
					// Moves on to the next row when text or units is null, though the bare text
					// has already been rendered above.
					continue; // skip rows without text or units
				}
				rowText = (String) texts[i] + "|" + units[i];
				RenderCache.renderLine(rowText);
			}
			}
		} // for

	}
}
