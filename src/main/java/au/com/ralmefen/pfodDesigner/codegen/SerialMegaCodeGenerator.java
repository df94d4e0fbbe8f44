/*
 * Reuses every SMS generation step from SmsCodeGenerator and replaces only the header. The header
 * text is the same as the Mega 2560 variant's: port and rate, removing the shield while
 * programming, and the RAM warning against using an UNO.
 */
package au.com.ralmefen.pfodDesigner.codegen;

import au.com.ralmefen.pfodDesigner.PfodMenu;
import au.com.ralmefen.pfodDesigner.board.BaudRate;
import au.com.ralmefen.pfodDesigner.board.BoardType;

public class SerialMegaCodeGenerator extends SmsCodeGenerator {

	public SerialMegaCodeGenerator(PfodMenu menu, BoardType connectionType, BaudRate baudRate) {
		super(menu, connectionType, baudRate);
	}

	@Override
	public StringBuilder generate(StringBuilder message) {
		return super.generate(message);
	}

	@Override
	protected StringBuilder addHeader(StringBuilder message) {
		message.append("// Using " + connectionType.getPort() + " and " + board.getCode() + " baud for send and receive, via Serial\n" +
				"// " + connectionType.getDescription() + "\n" +
				"// This code uses Serial so remove shield when programming the mega\n" +
				"// NOTE: Because of the RAM requirements, this code needs to be loaded onto a Arduino Mega 2560 or similar\n" + 
				"// It is NOT suitable for use on an Arduino UNO\n" +
				"\n");
		// The board-specific lines precede the superclass header text.
		return super.addHeader(message);
	}

}
