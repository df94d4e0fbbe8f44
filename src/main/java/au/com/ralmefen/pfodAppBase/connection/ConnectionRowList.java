/*
 * ArrayList holding one four-slot Object array per row, in the order id, command, version,
 * message. addRow builds the array and autoboxes the id to Long, and each getter casts its slot
 * back. Only elements added through addRow fit those casts; any other element makes a getter throw
 * ClassCastException.
 */
package au.com.ralmefen.pfodAppBase.connection;

import java.util.ArrayList;

public class ConnectionRowList extends ArrayList {
	
    private static final int IX_ID = 0;
    private static final int IX_CMD = 1;
    private static final int IX_VERSION = 2;
    private static final int IX_MSG = 3;
	
	public ConnectionRowList() {
		super();
	}

	public long getRowId(int index){
		return (Long) ((Object[]) get(index))[IX_ID];
	}

	public String getCommand(int index){
		return (String) ((Object[])get(index))[IX_CMD] ;
	}

	public String getVersion(int index){
		return (String) ((Object[])get(index))[IX_VERSION] ;
	}

	public String getMessage(int index){
		return (String) ((Object[])get(index))[IX_MSG] ;
	}
	
	public void addRow(long id, String cmd, String version, String msg) {
		add(new Object[]{id, cmd, version, msg});
	}
	
}
