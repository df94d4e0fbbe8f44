/*
 * Applies name, number and suffix input to its Menu2 by writing the menu's fields directly.
 */
package au.com.ralmefen.pfodAppBase.menu;

import au.com.ralmefen.pfodAppBase.connection.ConnectionRow;

public class MenuSetter extends MarkupHolder implements InputListener {

	final Menu2 menu;

	public MenuSetter(Menu2 parent) {
		super(parent);
		menu = parent;
	}

	@Override
	public void setNumber(Integer number) {
		menu.number = null;
		if (number != null) {
			int value = number.intValue();
			// Negatives clamp to zero, so -5 is stored as 0; a null argument leaves no number.
			if (value < 0) {
				value = 0;
			} 
			menu.number = value;
		}
	}

	@Override
	public void setUnit(String unit) {
		if (unit == null) {
			unit = "";
		}
		int len = unit.length();
		// do not return if zero length
		menu.suffix = ConnectionRow.sanitize(unit);
		// If sanitising changed the length, the raw text is logged for getVersionError and the
		// suffix is cleared.
		if (menu.suffix.length() != len) {
			menu.invalidVersion.append(unit);
			menu.suffix = "";
		}
	}

	@Override
	public void setText(String text) {
		menu.name = null;
		if (text != null) {
			menu.name = text.trim();
		}
	}

}
