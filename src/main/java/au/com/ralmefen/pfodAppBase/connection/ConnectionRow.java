/*
 * Holds one connection row: id, command, version and message. The version is passed through
 * sanitize, which gives an empty string for null or for any input that trimming or the character
 * filter shortens. toArray and toString expose all four fields.
 */
package au.com.ralmefen.pfodAppBase.connection;

public class ConnectionRow {

	private String message;
	private String version;
	private final String command;
	private final long rowId;

	public ConnectionRow(long rowId, final String cmd, String versionStr, String msg) {
		this.rowId = rowId;
		this.command = cmd;
		init();
		this.version = sanitize(versionStr);
		this.message = msg;
	}

	public static String versionOf(ConnectionRow connectionRow) {
		return connectionRow == null ? null : connectionRow.getVersion();
	}
	


	private void init() {
	}


	public static String sanitize(String in) {
		String s;
		if (in == null) {
			s = "";
		} else {
			// only allow a-z A-Z 0-9 . _ ( ), anything else or surrounding whitespace gives ""

			int length = in.length();
			s = in.trim(); //remove leading and trailing whitespace
			String regex = "[^(_[a-z][A-Z][0-9]\\.)]";
			s = s.replaceAll(regex, ""); // remove all non desired chars

			// The length is taken before trimming, so " v1 " (4 chars) trims to "v1" (2 chars) and
			// is replaced by an empty string.
			if (length != s.length()) {
				s = "";
			}
		}

		return s;

	}


	// getters

	public String getVersion() {
		return version;
	}

	public String getMessage() {
		return message;
	}

	public long getRowId() {
		return rowId;
	}

	public String getCommand() {
		return command;
	}
	
	public String[] toArray() {
		// rowId becomes its decimal string, so all four entries are Strings.
		return new String[]{""+rowId, command, version, message};
	}


	@Override
	public String toString() {
		String s = "";
		s += " RowId:" + rowId;
		s += " cmd:" + command;
		s += " version:" + version;
		s += " \n      msg '" + message + "'";

		return s;
	}
}
