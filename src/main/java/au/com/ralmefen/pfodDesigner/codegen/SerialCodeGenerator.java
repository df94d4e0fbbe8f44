/*
 * Emits the header and the start of setup for a sketch that talks pfod over a hardware serial
 * port. The port name comes from connectionType, and board.getCode() supplies the value written as
 * the baud rate in both the header comment and the begin() call.
 */
package au.com.ralmefen.pfodDesigner.codegen;

import au.com.ralmefen.pfodDesigner.PfodMenu;
import au.com.ralmefen.pfodDesigner.board.BaudRate;
import au.com.ralmefen.pfodDesigner.board.BoardType;

public class SerialCodeGenerator extends CodeGenerator {

	public SerialCodeGenerator(PfodMenu menu, BoardType connectionType, BaudRate baudRate) {
		super(menu, connectionType, baudRate);
	}

	@Override
	public StringBuilder generate(StringBuilder message) {
		return super.generate(message);
	}

	@Override
	protected StringBuilder addHeader(StringBuilder message) {
		message.append("// Using " + connectionType.getPort() + " and " + board.getCode() + " baud for send and receive\n" +
				"// " + connectionType.getDescription() + "\n");
		// Only the SERIAL board type gets the note about removing the shield while programming.
		if (BoardType.SERIAL.equals(connectionType)) {
			message.append("// This code uses Serial so remove shield when programming the board\n");
		} 
		return super.addHeader(message);
	}

	@Override
	protected StringBuilder addSetupBegin(StringBuilder message) {
		message.append("  " + connectionType.getPort() + ".begin(" + board.getCode() + ");\n");
		message.append("  for (int i=3; i>0; i--) {\n");
		message.append("    // wait a few secs to see if we are being programmed\n");
		message.append("    delay(1000);\n");
		message.append("  }\n");
		// The port is begun first and the wait follows, then the parser is attached to that same
		// port by address.
		message.append("  parser.connect(&" + connectionType.getPort() + "); // connect the parser to the i/o stream\n");
		return message;
	}

}
