/*
 * Generates a sketch that serves pfod over TCP through a Wi-Fi module. Globals declare the module,
 * network placeholders, a server on portNo and a client reference. Setup starts serial logging,
 * initialises the module, joins the access point, waits for DHCP and begins listening. The loop
 * fragments from addParserInit and addLoopBody open and close nested checks that accept a client,
 * connect the parser once, and clean up once the client drops, with alreadyConnected keeping each
 * step from repeating.
 */
package au.com.ralmefen.pfodDesigner.codegen;

import au.com.ralmefen.pfodDesigner.PfodMenu;
import au.com.ralmefen.pfodDesigner.board.BaudRate;
import au.com.ralmefen.pfodDesigner.board.BoardType;

public class WildFireCodeGenerator extends CodeGenerator {

	public WildFireCodeGenerator(PfodMenu menu, BoardType connectionType, BaudRate baudRate) {
		super(menu, connectionType, baudRate);
		// Set after super(...), so it replaces any indent the superclass constructor assigned;
		// four spaces matches the two blocks addParserInit leaves open.
		this.indent = "    ";
	}

	@Override
	public StringBuilder generate(StringBuilder message) {
		return super.generate(message);
	}

	@Override
	protected StringBuilder addHeader(StringBuilder message) {
		message.append("// Using WildFire Board and " + board.getCode() + " for send and receive\n" +
			       "// You need to modify the WLAN_SSID, WLAN_PASS and WLAN_SECURITY settings below \n" +
			       "// to match your network settings \n" +
			       "\n");
		return super.addHeader(message);
	}
	
	@Override
	protected StringBuilder addParserInit(StringBuilder message) {
		// Emits two unclosed blocks, the outer else and the inner connected else. addLoopBody
		// writes their closing braces, so the two fragments only compile together.
		message.append("  if (!client) { // see if a client is available\n");
		message.append("    client = server.available(); // evaluates to false if no connection\n");
		message.append("  } else {\n");
		message.append("    // have client\n");
		message.append("    if (!client.connected()) {\n");
		// alreadyConnected ensures closeConnection runs once per dropped client and parser.connect
		// runs once per new client.
		message.append("      if (alreadyConnected) {\n");
		message.append("      // client closed so clean up\n");
		message.append("      closeConnection(parser.getPfodAppStream());\n");
		message.append("      }\n");
		message.append("    } else {\n");
		message.append("      // have connected client\n");
		message.append("      if (!alreadyConnected) {\n");
		message.append("        parser.connect(&client); // sets new io stream to read from and write to\n");
		message.append("        alreadyConnected = true;\n");
		message.append("      }\n");
		message.append("\n");

		return message;
	}
	
	@Override
	protected StringBuilder addDeclarations(StringBuilder message) {
		// The base declarations come first, then the module, network settings, server and client
		// globals.
		message = super.addDeclarations(message);
		// WLAN_SSID and WLAN_PASS are placeholders the user must edit. client starts NULL and
		// alreadyConnected false; the loop code reads both, and closeConnection resets them.
		message.append("\n")
			   .append("WildFire_CC3000 cc3000;\n")
			   .append("\n")
			   .append("#define WLAN_SSID       \"myNetwork\"        // cannot be longer than 32 characters!\n")
			   .append("#define WLAN_PASS       \"myPassword\"\n")
			   .append("// Security can be WLAN_SEC_UNSEC, WLAN_SEC_WEP, WLAN_SEC_WPA or WLAN_SEC_WPA2\n")
			   .append("#define WLAN_SECURITY   WLAN_SEC_WPA2\n")
			   .append("\n")
		       .append("const int portNo = 4989; // What TCP port to listen on for connections.\n")
               .append("WildFire_CC3000_Server server(portNo);\n")
               .append("WildFire_CC3000_ClientRef client = NULL;\n")
               .append("boolean alreadyConnected = false; // whether or not the client was connected previously\n");
		return message;
	}
	
	@Override
	protected StringBuilder addSetupBegin(StringBuilder message) {
		// Deliberately emits nothing; all setup for this board is written by addSetupEnd.
		return message;
	}
	
	@Override
	protected StringBuilder addSetupEnd(StringBuilder message) {
		// Logging runs at a fixed 115200 regardless of the chosen rate; the countdown is 10 steps
		// of 500 ms, about 5 seconds. Each failed module step halts forever in while(1). DHCP is
		// polled every 100 ms without limit, and displayConnectionDetails is retried every second
		// until it returns true.
		message.append("  Serial.begin(115200);\n")
			   .append("  for (int i=10;i>0;i--) {\n")
			   .append("    Serial.print(i);\n")
			   .append("    Serial.print(' ');\n")
			   .append("    delay(500);\n")
			   .append("  }\n")
			   .append("  Serial.println();\n")
			   .append("  /* Initialise the module */\n")
			   .append("  Serial.println(F(\"Initialising the CC3000 ...\"));\n")
			   .append("  if (!cc3000.begin()) {\n")
			   .append("    Serial.println(F(\"Unable to initialise the CC3000! Check your wiring?\"));\n")
			   .append("    while(1);\n")
			   .append("  }\n")
			   .append("  /* Delete any old connection data on the module */\n")
			   .append("  Serial.println(F(\"Deleting old connection profiles\"));\n")
			   .append("  if (!cc3000.deleteProfiles()) {\n")
			   .append("    Serial.println(F(\"Failed!\"));\n")
			   .append("    while(1);\n")
			   .append("  }\n")
			   .append("  Serial.println(\"Connecting..\");\n")
			   .append("  if (!cc3000.connectToAP(WLAN_SSID, WLAN_PASS, WLAN_SECURITY)) {\n")
			   .append("    Serial.println(F(\"Failed!\"));\n")
			   .append("    while(1);\n")
			   .append("  }\n")
			   .append("  Serial.println(F(\"Connected!\"));\n")
			   .append("  while (!cc3000.checkDHCP())  {\n")
			   .append("    delay(100); // ToDo: Insert a DHCP timeout!\n")
			   .append("  }\n")
			   .append("  /* Display the IP address DNS, Gateway, etc. */\n")
			   .append("  while (! displayConnectionDetails())  {\n")
			   .append("    delay(1000);\n")
			   .append("  }\n")
			   .append("  // Start listening for connections\n")
			   .append("  server.begin();\n")
			   .append("  Serial.println(F(\"Listening for connections...\"));\n")
			   .append("  client = server.available();\n");
		return message;
	}
	
	@Override
	protected StringBuilder addCloseConnection(String indent, StringBuilder message) {
		// The generated closeConnection detaches the parser, clears the flag, stops any current
		// client and immediately takes the next waiting one from the server.
		message.append("\n")
			   .append("void closeConnection(Stream *io) {\n")
			   .append("  // add any special code here to force connection to be dropped\n")
			   .append("  parser.closeConnection(); // nulls io stream\n")
			   .append("  alreadyConnected = false;\n")
			   .append("  if (client) {\n")
			   .append("    client.stop();\n")
			   .append("  } \n")
			   .append("  client = server.available(); // evaluates to false if no connection\n")
			   .append("}\n");
		// displayConnectionDetails returns false when the address query fails, which keeps setup's
		// retry loop waiting.
		message.append("bool displayConnectionDetails(void) {\n")
				.append("\tuint32_t ipAddress, netmask, gateway, dhcpserv, dnsserv;\n")
				.append("\tif(!cc3000.getIPAddress(&ipAddress, &netmask, &gateway, &dhcpserv, &dnsserv))  {\n")
				.append("\t  Serial.println(F(\"Unable to retrieve the IP Address!\\r\\n\"));\n")
				.append("\t  return false;\n")
				.append("\t}  else  {\n")
				.append("\t  Serial.print(F(\"\\nIP Addr: \")); cc3000.printIPdotsRev(ipAddress);\n")
				.append("\t  Serial.print(F(\"\\nNetmask: \")); cc3000.printIPdotsRev(netmask);\n")
				.append("\t  Serial.print(F(\"\\nGateway: \")); cc3000.printIPdotsRev(gateway);\n")
				.append("\t  Serial.print(F(\"\\nDHCPsrv: \")); cc3000.printIPdotsRev(dhcpserv);\n")
				.append("\t  Serial.print(F(\"\\nDNSserv: \")); cc3000.printIPdotsRev(dnsserv);\n")
				.append("\t  Serial.println();\n")
				.append("\t  return true;\n")
				.append("\t}\n")
				.append("}\n");
		return message;
	}

	@Override
	protected StringBuilder addLoopBody(StringBuilder message) {
		// Closes the two blocks opened by addParserInit; the order of these braces must match that
		// nesting.
		message.append("    }\n"); // close the new connection else
		message.append("  }\n");
		message.append("  \n");

		return message;
	}
	
	@Override
	protected StringBuilder addIncludes(StringBuilder message) {
        message.append("#include <WildFire_CC3000.h>\n");
		message.append("#include <SPI.h>\n");
		message.append("#include \"utility/debug.h\"\n");
		message.append("#include \"utility/socket.h\"\n");
	    message.append("#include <ccspi.h>\n");
		return message;
	}	

}
