/*
 * Produces the SMS variant of the sketch. It includes EEPROM and the pfod SMS and security
 * libraries, declares a pfodSMS_SIM900 stream object and a pfodSecurity parser, and in setup
 * begins the port and waits. It then initialises the SMS object and connects the parser to it. The
 * parser header and library steps return the builder unchanged, because the parser comes from an
 * included library.
 */
package au.com.ralmefen.pfodDesigner.codegen;

import au.com.ralmefen.pfodDesigner.PfodMenu;
import au.com.ralmefen.pfodDesigner.board.BaudRate;
import au.com.ralmefen.pfodDesigner.board.BoardType;

public class SmsCodeGenerator extends CodeGenerator {

	public SmsCodeGenerator(PfodMenu menu, BoardType connectionType, BaudRate baudRate) {
		super(menu, connectionType, baudRate);
	}

	@Override
	protected StringBuilder addIncludes(StringBuilder message) {
		message.append("#include <EEPROM.h>\n");
		message.append("// Download library from http://www.library-site.example/pfod/pfodParserLibraries/index.html\n");
		message.append("#include <pfodSMS_SIM900.h>\n");
		message.append("#include <pfodSecurity.h>\n");
		return message;
	}

	@Override
	protected StringBuilder addParserDeclaration(StringBuilder message) {
		message.append("pfodSMS_SIM900 pfodSMS; // create object to handle SMS messages\n");
		message.append("pfodSecurity parser; // create a parser to handle the pfod messages\n"); 
		return message;
	}

	@Override
	protected StringBuilder addSetupBegin(StringBuilder message) {
		// Unlike the serial generator, this does not connect the parser here; that is left to
		// addSetupEnd, after the SMS object is initialised.
		message.append("  " + connectionType.getPort() + ".begin(" + board.getCode() + ");\n");
		message.append("  for (int i=3; i>0; i--) {\n");
		message.append("    // wait a few secs to see if we are being programmed\n");
		message.append("    delay(1000);\n");
		message.append("  }\n");
		return message;
	}
	
	@Override
	protected StringBuilder addSetupEnd(StringBuilder message) {
		message.append("\n// initialize the SMS and connect the parser\n");
		// init is emitted before connect, so the SMS stream is set up when the parser is attached
		// to it rather than directly to a port.
		message.append("  pfodSMS.init(&Serial,9); //  uses pin 9 for powerup/reset\n");
		message.append("  parser.connect(&pfodSMS); // connect parser to SMS stream\n");
		message.append("  // To set a password use next line instead, password uses 19 bytes of EEPROM starting from 0\n");
		message.append("  // parser.connect(&pfodSMS, F(\"173057F7A706AF9BBE65D51122A14CEE\"));\n");
		message.append("  // The password is upto 32 hex digits, 0..9 A..F\n");
		message.append("  // passwords shorter then 32 hex digits are padded with 0's\n");
		return message;
	}	

	/**
	 * No inline parser source is written, because pfodSecurity is supplied by the included
	 * library.
	 */
	@Override
	protected StringBuilder addParserLibrary(StringBuilder message) {
		return message;
	}
	
	@Override
	protected StringBuilder addParserHeader(StringBuilder message) {
		return message;
	}
	
	/**
	 * The generated closeConnection is an empty stub for SMS.
	 */
	@Override
	protected StringBuilder addCloseConnection(String indent, StringBuilder message) {
		message.append("\n");
		message.append("void closeConnection(Stream *io) {\n");
		message.append("  // nothing special here for SMS\n");
		message.append("}\n");
		return message;
	}

}
