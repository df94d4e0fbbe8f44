package au.com.ralmefen.pfodAppBase.menu;

/**
 * Call setZero or setOne to set the default first. Blank input keeps it, a leading "+" sets
 * positive, and unparsable text gives infinity.
 */
class NumberParser {
	double value = 0.0;
	boolean positive = false;

	public void setZero() {
		value = 0.0;
		positive = false;
	}

	public void setOne() {
		value = 1.0;
		positive = false;
	}

	public void parse(String labelValue) {
		if (labelValue == null) {
			labelValue = "";
		}
		labelValue = labelValue.trim();

		if (labelValue.length() == 0) {
			return; // value left unchanged
		}

		// starts with plus sign flag it
		if (labelValue.startsWith("+")) {
			labelValue = labelValue.substring(1);
			positive = true;
		}

		try {
			value = Double.parseDouble(labelValue);
		} catch (Throwable t) {
			value = Double.POSITIVE_INFINITY; // not a valid number mark as invalid and display as error
		}
	}

}
