/*
 * Generates a pfod sketch for a LinkIt ONE board serving pfod over a WiFi TCP port, overriding
 * CodeGenerator hooks that each append Arduino C++ text to the shared buffer. The parser comes
 * from the included pfodLinkIt library, so the parser header and library hooks emit nothing. Setup
 * joins the access point, retrying each second, and starts the server. Each loop pass then polls
 * for a client, binds the parser on first connection and tears the session down when the client
 * drops. addParserInit leaves two blocks open that addLoopBody closes, so the code appended
 * between them runs only for a connected client.
 */
package au.com.ralmefen.pfodDesigner.codegen;

import au.com.ralmefen.pfodDesigner.PfodMenu;
import au.com.ralmefen.pfodDesigner.board.BaudRate;
import au.com.ralmefen.pfodDesigner.board.BoardType;

/**
 * LinkIt ONE Wifi code generator
 */
public class LinkItWifiGenerator extends CodeGenerator {


    public LinkItWifiGenerator(PfodMenu menu, BoardType boardType, BaudRate baudRate){
        super(menu, boardType, baudRate);
        // Overrides the inherited indent with four spaces, matching the extra nesting inside the
        // blocks that addParserInit leaves open.
        indent = "    ";
    }

    @Override
    public StringBuilder generate(StringBuilder codeBuf){
        return super.generate(codeBuf);
    }

    @Override
    protected StringBuilder addHeader(StringBuilder codeBuf){
        codeBuf.append("// Using Seeed Studio LinkIt ONE board connecting via Wifi\n");
        codeBuf.append("// NOTE: LinkIt ONE does not release the connection if pfodApp does not shut down cleanly\n");
        codeBuf.append("// LinkIt ONE then stops accepting connections until its connnection times out or it is reset\n");
        codeBuf.append("// The supporting library needs to be modifed to add a shorter connection timeout.\n\n");

        codeBuf.append("// You need to modify the WIFI_AP, WIFI_PASSWORD and WIFI_AUTH below\n");
        codeBuf.append("// to match your network settings. Set to portNo to what you want. \n");
        codeBuf.append("\n");
        codeBuf.append("// One LinkIt ONE connects to your router, logon to your router and\n");
        codeBuf.append("// lock the IP address for LinkIt ONE in your DHCP settings \n");
        codeBuf.append("\n");

        return super.addHeader(codeBuf);
    }

    /**
     * Emits nothing because pfodLinkIt.h, added by addIncludes, supplies the parser class.
     */
    @Override
    protected StringBuilder addParserLibrary(StringBuilder codeBuf) {
        return codeBuf;
    }

    @Override
    protected StringBuilder addParserHeader(StringBuilder codeBuf) {
        return codeBuf;
    }

    @Override
    protected StringBuilder addSetupBegin(StringBuilder codeBuf) {
        codeBuf.append("  for (int i=3; i>0; i--) {\n");
        codeBuf.append("    // wait a few secs to see if we are being programmed\n");
        codeBuf.append("    delay(1000);\n");
        codeBuf.append("  }\n");
        return codeBuf;
    }

    /**
     * Closes the two blocks addParserInit leaves open: first the inner else for a connected
     * client, then the outer else for a non-empty client.
     */
    @Override
    protected StringBuilder addLoopBody(StringBuilder codeBuf) {
        codeBuf.append("    }\n");
        codeBuf.append("  }\n");
        codeBuf.append("  \n");
        return codeBuf;
    }

    /**
     * The generated closeConnection detaches the parser, clears alreadyConnected, stops the old
     * client if there is one and polls the server again, so the next loop pass may already find a
     * new client.
     */
    @Override
    protected StringBuilder addCloseConnection(String indent, StringBuilder codeBuf) {
        codeBuf.append("\n");
        codeBuf.append("void closeConnection(Stream *io) {\n");
        codeBuf.append("  // add any special code here to force connection to be dropped\n");
        codeBuf.append("  parser.closeConnection(); // nulls io stream\n");
        codeBuf.append("  alreadyConnected = false;\n");
        codeBuf.append("  if (client) {\n");
        codeBuf.append("    client.stop();\n");
        codeBuf.append("  }\n");
        codeBuf.append("  client = server.available(); // evaluates to false if no connection\n");
        codeBuf.append("}\n");
        return codeBuf;
    }

    @Override
    protected StringBuilder addIncludes(StringBuilder codeBuf){
        codeBuf.append("#include <LEEPROM.h>\n");
        codeBuf.append("#include <LWiFi.h>\n");
        codeBuf.append("#include <LWiFiServer.h>\n");
        codeBuf.append("#include <LWiFiClient.h>\n");
        codeBuf.append("  \n");

        codeBuf.append("// Download library from http://www.libraries.example/pfod/pfodParserLibraries/index.html\n");
        codeBuf.append("#include <pfodLinkIt.h>\n");
        codeBuf.append("  \n");
        return codeBuf;
    }

    @Override
    protected StringBuilder addParserDeclaration(StringBuilder codeBuf) {
        codeBuf.append("pfodLinkIt parser; // create a parser to handle the pfod messages\n");
        codeBuf.append("\n");
        // The header text tells the user to edit these network settings and portNo; server is
        // constructed from portNo at global scope, so changing the port needs only that constant.
        codeBuf.append("#define WIFI_AP \"nameOfYourWifiAccessPointBroadcasts\"\n");
        codeBuf.append("#define WIFI_PASSWORD \"\"\n");
        codeBuf.append("#define WIFI_AUTH LWIFI_OPEN  // choose from LWIFI_OPEN, LWIFI_WPA, or LWIFI_WEP according to your WiFi AP configuration\n");
        codeBuf.append("const int portNo = 4989;\n");
        codeBuf.append("\n");
        codeBuf.append("LWiFiServer server(portNo);\n");
        codeBuf.append("LWiFiClient client;\n");
        codeBuf.append("\n");
        codeBuf.append("boolean alreadyConnected = false; // whether or not the client was connected previously\n");
        return codeBuf;
    }

    @Override
    protected StringBuilder addSetupEnd(StringBuilder codeBuf) {
        codeBuf.append("  // initialize the LWifi\n");
        codeBuf.append("  LWiFi.begin();\n");
        // The loop treats a return of 0 as not joined, so the emitted setup retries once a second
        // and blocks until the board is on the network; server.begin runs only after that.
        codeBuf.append("  while (0 == LWiFi.connect(WIFI_AP, LWiFiLoginInfo(WIFI_AUTH, WIFI_PASSWORD))) {\n");
        codeBuf.append("    delay(1000);\n");
        codeBuf.append("  }\n");
        codeBuf.append("  // start listening for clients\n");
        codeBuf.append("  server.begin();\n");
        codeBuf.append("  // initialize client\n");
        // client may still be empty here; the loop code from addParserInit keeps polling while it
        // is.
        codeBuf.append("  client = server.available(); // evaluates to false if no connection\n");
        return codeBuf;
    }

    /**
     * Emitted at the top of loop. With no client it only polls server.available. If the client has
     * dropped, a session still marked alreadyConnected is closed. With a connected client the
     * parser is bound once, and the inner else stays open for the following loop code.
     */
    @Override
    protected StringBuilder addParserInit(StringBuilder codeBuf) {
        codeBuf.append("  if (!client) { // see if a client is available\n");
        codeBuf.append("    client = server.available(); // evaluates to false if no connection\n");
        codeBuf.append("  } else {\n");
        codeBuf.append("    // have client\n");
        codeBuf.append("    if (!client.connected()) {\n");
        codeBuf.append("      if (alreadyConnected) {\n");
        codeBuf.append("      // client closed so clean up\n");
        codeBuf.append("      closeConnection(parser.getPfodAppStream());\n");
        codeBuf.append("      }\n");
        codeBuf.append("    } else {\n");
        codeBuf.append("      // have connected client\n");
        codeBuf.append("      if (!alreadyConnected) {\n");
        codeBuf.append("        parser.connect(&client); // sets new io stream to read from and write to\n");
        codeBuf.append("        alreadyConnected = true;\n");
        codeBuf.append("      }\n");
        codeBuf.append("\n");
        return codeBuf;
    }

}
