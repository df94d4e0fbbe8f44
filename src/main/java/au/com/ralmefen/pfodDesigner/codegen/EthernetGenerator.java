/*
 * Generates a sketch for an Arduino with an Ethernet shield, serving pfodApp over a TCP server.
 * Unlike the ESP8266 generators it keeps the base inline parser, since it does not override the
 * parser declaration, header or library hooks, and connects it straight to the EthernetClient.
 * loop() handling is split like the WiFi version: addParserInit opens the client blocks and
 * addLoopBody closes them, with the inherited parse loop between them at a four-space indent.
 * Network addresses are declared as placeholders that setup() passes to Ethernet.begin.
 */
package au.com.ralmefen.pfodDesigner.codegen;

import au.com.ralmefen.pfodDesigner.PfodMenu;
import au.com.ralmefen.pfodDesigner.board.BaudRate;
import au.com.ralmefen.pfodDesigner.board.BoardType;

/**
 * This class and its subclasses build the code.
 */
public class EthernetGenerator extends CodeGenerator {

    public EthernetGenerator(PfodMenu settings, BoardType connectionType, BaudRate board) {
        super(settings,connectionType, board);
        // Four spaces match the nesting of the parse loop inside the blocks opened by
        // addParserInit.
        indent = "    ";
    }


    /**
     * Builds the code, using the provide options.
     *
     * @return StringBuilder containing the generated code
     */
    public StringBuilder generate(StringBuilder sb) {
        return super.generate(sb);
    }

    @Override
    protected StringBuilder addHeader(StringBuilder sb) {

        // The board field is joined into the text through string concatenation, so its string form
        // appears in the note.
        sb.append("// Using Arduino Ethernet Shield and " + board + " for send and receive\n");
        sb.append("// You need to modify the MAC address, IP and port settings below \n");
        sb.append("// to match your shields MAC address and your network settings \n");
        sb.append("\n");

        return super.addHeader(sb);
    }

    /**
     * Opens an if/else that addLoopBody closes; the client is given straight to the inline parser,
     * which accepts any Stream pointer.
     */
    @Override
    protected StringBuilder addParserInit(StringBuilder sb) {
        sb.append("  if (!client) { // see if a client is available\n");
        sb.append("    client = server.available(); // evaluates to false if no connection\n");
        sb.append("  } else {\n");
        sb.append("    // have client\n");
        sb.append("    if (!client.connected()) {\n");
        sb.append("      if (alreadyConnected) {\n");
        sb.append("      // client closed so clean up\n");
        sb.append("      closeConnection(parser.getPfodAppStream());\n");
        sb.append("      }\n");
        sb.append("    } else {\n");
        sb.append("      // have connected client\n");
        sb.append("      if (!alreadyConnected) {\n");
        sb.append("        parser.connect(&client); // sets new io stream to read from and write to\n");
        sb.append("        alreadyConnected = true;\n");
        sb.append("      }\n");
        sb.append("\n");
        return sb;
    }

    @Override
    protected StringBuilder addSetupBegin(StringBuilder sb) {
        // The emitted wait runs with i at 3, 2 and 1, a three-second pause before the shield is
        // set up.
        sb.append("  for (int i=3; i>0; i--) {\n");
        sb.append("    // wait a few secs to see if we are being programmed\n");
        sb.append("    delay(1000);\n");
        sb.append("  }\n");
        return sb;
    }

    /**
     * Uses the mac, ip, gateway, subnet, server and client names from addDeclarations, which must
     * keep those names.
     */
    @Override
    protected StringBuilder addSetupEnd(StringBuilder sb) {
        sb.append("  // initialize the ethernet device\n");
        sb.append("  Ethernet.begin(mac, ip, gateway, subnet);\n");
        sb.append("  // start listening for clients\n");
        sb.append("  server.begin();\n");
        sb.append("  // initialize client\n");
        sb.append("  client = server.available(); // evaluates to false if no connection\n");
        return sb;
    }

    @Override
    protected StringBuilder addDeclarations(StringBuilder sb) {
        // Placeholder addresses follow the parser declarations from super; the user edits them to
        // match the shield and network.
        super.addDeclarations(sb);
        sb.append("\n");
        sb.append("// Enter a MAC address and IP address for your controller below.\n");
        sb.append("// The IP addresses will be dependent on your local network.\n");
        sb.append("byte mac[] = { 0xDE, 0xAD, 0xBE, 0xEF, 0xFE, 0xED };\n");
        sb.append("IPAddress ip(10, 1, 1, 100);\n");
        sb.append("const int portNo = 4989;\n");
        sb.append("IPAddress gateway(10, 1, 1, 1);\n");
        sb.append("IPAddress subnet(255, 255, 255, 0);\n");
        sb.append("\n");
        sb.append("EthernetServer server(portNo);\n");
        sb.append("EthernetClient client;\n");
        sb.append("boolean alreadyConnected = false; // whether or not the client was connected previously\n");
        return sb;
    }

    /**
     * The client is stopped only when it evaluates true; afterwards the server is polled again so
     * a waiting client is picked up.
     */
    @Override
    protected StringBuilder addCloseConnection(String parserName, StringBuilder sb) {
        sb.append("\nvoid closeConnection(Stream *io) {\n");
  		sb.append("  // add any special code here to force connection to be dropped\n");
        sb.append("  parser.closeConnection(); // nulls io stream\n");
        sb.append("  alreadyConnected = false;\n");
        sb.append("  if (client) {\n");
        sb.append("    client.stop();\n");
        sb.append("  } \n");
        sb.append("  client = server.available(); // evaluates to false if no connection\n");
        sb.append("}\n");
        return sb;
    }

    /**
     * Closes the connected branch and the outer else left open by addParserInit.
     */
    @Override
    protected StringBuilder addLoopBody(StringBuilder sb) {
        sb.append("    }\n");
        sb.append("  }\n");
        sb.append("  \n");
        return sb;
    }

    /**
     * Adds only the SPI and Ethernet headers; the parser is the inline copy emitted by the base
     * hooks.
     */
    @Override
    protected StringBuilder addIncludes(StringBuilder sb) {
        sb.append("#include <SPI.h>\n");
        sb.append("#include <Ethernet.h>\n");
        return sb;
    }
}
