/*
 * Generates a sketch for an ESP8266 board programmed directly, serving pfodApp over a WiFi TCP
 * server. Setup joins the network (optionally with a static IP) and starts the server. loop()
 * polls for a client and connects a pfodSecurity parser to it through a buffered client wrapper,
 * and closeConnection tears that connection down and waits for the next client. The loop is split
 * across two hooks: addParserInit opens the client-handling blocks and addLoopBody closes them,
 * with the inherited parse loop emitted between them at the four-space indent set in the
 * constructor.
 */
package au.com.ralmefen.pfodDesigner.codegen;

import au.com.ralmefen.pfodDesigner.PfodMenu;
import au.com.ralmefen.pfodDesigner.board.BaudRate;
import au.com.ralmefen.pfodDesigner.board.BoardType;

/**
 * This class and its subclasses build the code.
 */
public class Esp8266WifiGenerator extends CodeGenerator {

    public Esp8266WifiGenerator(PfodMenu settings, BoardType connectionType, BaudRate board) {
        super(settings, connectionType, board);
        // Four spaces match the nesting of the parse loop inside the if/else blocks that
        // addParserInit opens.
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
        sb.append("// Using ESP8266 based board programmed via Arduino IDE\n");
        sb.append("// follow the steps given on https://github.com/esp8266/arduino under Installing With Boards Manager\n");
        sb.append("\n");
        sb.append("// You need to modify the WLAN_SSID, WLAN_PASS settings below \n");
        sb.append("// to match your network settings \n");
        sb.append("\n");

        return super.addHeader(sb);
    }

    @Override
    protected StringBuilder addSetupBegin(StringBuilder sb) {
        // EEPROM.begin runs first in setup() so the EEPROM the security parser uses is available;
        // the EEPROM.commit emitted in the loop then writes changes back.
        sb.append("  EEPROM.begin(512);  // only use 20bytes for pfodSecurity but reserve 512 (pfodWifiConfig uses more)\n");
        return sb;
    }

    /**
     * All Serial output is wrapped in DEBUG guards; the countdown runs ten times at 500 ms, about
     * five seconds.
     */
    @Override
    protected StringBuilder addSetupEnd(StringBuilder sb) {
        sb.append("  #ifdef DEBUG\n");
        sb.append("    Serial.begin(115200);\n");
        sb.append("  #endif\n");
        sb.append("  #ifdef DEBUG\n");
        sb.append("    for (int i = 10; i > 0; i--) {\n");
        sb.append("      Serial.print(i);\n");
        sb.append("      Serial.print(' ');\n");
        sb.append("      delay(500);\n");
        sb.append("    }\n");
        sb.append("    Serial.println();\n");
        sb.append("  #endif\n");
        sb.append("    /* Initialise wifi module */\n");
        // A non-empty staticIP string selects a static address; otherwise WiFi.config is skipped
        // and the board uses DHCP.
        sb.append("    if (*staticIP != '\\0') {\n");
        sb.append("      IPAddress ip(pfodESP8266Utils::ipStrToNum(staticIP));\n");
        sb.append("      IPAddress gateway(ip[0], ip[1], ip[2], 1); // set gatway to ... 1\n");
        sb.append("  #ifdef DEBUG\n");
        sb.append("      Serial.print(F(\"Setting gateway to: \"));\n");
        sb.append("      Serial.println(gateway);\n");
        sb.append("  #endif\n");
        sb.append("      IPAddress subnet(255, 255, 255, 0);\n");
        sb.append("      WiFi.config(ip, gateway, subnet);\n");
        sb.append("    }\n");
        sb.append("    WiFi.begin(WLAN_SSID, WLAN_PASS);\n");
        // Setup blocks here until the network joins, so the server starts only once the board is
        // connected.
        sb.append("    while (WiFi.status() != WL_CONNECTED) {\n");
        sb.append("      delay(500);\n");
        sb.append("  #ifdef DEBUG\n");
        sb.append("      Serial.print(\".\");\n");
        sb.append("  #endif\n");
        sb.append("    }\n");
        sb.append("  #ifdef DEBUG\n");
        sb.append("    Serial.println();\n");
        sb.append("    Serial.println(\"WiFi connected\");\n");
        sb.append("  #endif\n");
        sb.append("  \n");
        sb.append("    // Start the server\n");
        sb.append("    server.begin();\n");
        sb.append("  #ifdef DEBUG\n");
        sb.append("    Serial.println(\"Server started\");\n");
        sb.append("  #endif\n");
        sb.append("  \n");
        sb.append("    // Print the IP address\n");
        sb.append("  #ifdef DEBUG\n");
        sb.append("    Serial.println(WiFi.localIP());\n");
        sb.append("  #endif\n");
        sb.append("  \n");
        sb.append("    // initialize client\n");
        sb.append("    client = server.available(); // evaluates to false if no connection\n");
        sb.append("    \n");
        return sb;
    }

    /**
     * Leaves the connected branch and the outer else open; addLoopBody closes both, so the two
     * hooks must change together.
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
        // The alreadyConnected flag makes connect run once per client; the raw client is wrapped
        // by bufferedClient and the security code is given as the password.
        sb.append("        parser.connect(bufferedClient.connect(&client),F(pfodSecurityCode)); // sets new io stream to read from and write to\n");
        sb.append("        EEPROM.commit(); // does nothing if nothing to do\n");
        sb.append("        alreadyConnected = true;\n");
        sb.append("      }\n");
        sb.append("\n");
        return sb;
    }

    /**
     * Super runs first, so the includes and the parser and bufferedClient objects precede these
     * settings, which must be defined before setup() and loop() use them.
     */
    @Override
    protected StringBuilder addDeclarations(StringBuilder sb) {
        super.addDeclarations(sb);
        sb.append("\n");
        sb.append("\n");
        sb.append("#define WLAN_SSID       \"myNetwork\"        // cannot be longer than 32 characters!\n");
        sb.append("#define WLAN_PASS       \"myPassword\"\n");
        sb.append("\n");
        sb.append("const int portNo = 4989; // What TCP port to listen on for connections.\n");
        sb.append("const char staticIP[] = \"\";  // set this the static IP you want, e.g. \"10.1.1.200\" or leave it as \"\" for DHCP. DHCP is not recommended.\n");
        sb.append("\n");
        sb.append("// add you 32 char Hex pfod Password here for 128bit security\n");
        sb.append("// eg \"173057F7A706AF9BBE65D51122A14CEE\" but generate your own key, \"\" means no pfod password\n");
        // The empty string means the parser runs without a pfod password, as the emitted comment
        // above says.
        sb.append("#define pfodSecurityCode \"\"\n");
        sb.append("// see http://www.vendor.example/pfod/ArduinoWiFi_simple_pfodDevice/index.html for more information and an example\n");
        sb.append("// and QR image key generator.\n");
        sb.append("\n");
        sb.append("WiFiServer server(portNo);\n");
        sb.append("WiFiClient client;\n");
        // Shared by loop() and closeConnection: loop() sets it on first connect and
        // closeConnection clears it so the next client is connected again.
        sb.append("boolean alreadyConnected = false; // whether or not the client was connected previously\n");
        return sb;
    }

    /**
     * The parser is closed before bufferedClient and the client are stopped, so it no longer holds
     * the stream being released; the last line polls at once for a waiting client.
     */
    @Override
    protected StringBuilder addCloseConnection(String parserName, StringBuilder sb) {
        sb.append("\nvoid closeConnection(Stream *io) {\n");
          sb.append("  // add any special code here to force connection to be dropped\n");
            sb.append("  parser.closeConnection(); // nulls io stream\n");
          sb.append("  alreadyConnected = false;\n");
          sb.append("  bufferedClient.stop(); // clears client reference\n");
          sb.append("  WiFiClient::stopAll(); // cleans up memory\n");
          sb.append("  client = server.available(); // evaluates to false if no connection\n");
        sb.append("}\n");
        return sb;
    }

    /**
     * Closes, in order, the connected branch and the outer else opened by addParserInit.
     */
    @Override
        protected StringBuilder addLoopBody(StringBuilder sb) {
            sb.append("    }\n");
            sb.append("  }\n");
            sb.append("  \n");
        return sb;
    }
    /**
     * Pulls in the WiFi core, the utilities used for ipStrToNum, the buffered client and
     * pfodSecurity, matching the types declared in addParserDeclaration.
     */
    @Override
    protected StringBuilder addIncludes(StringBuilder sb) {
        sb.append("#include <EEPROM.h>\n");
        sb.append("  \n");
        sb.append("// Download pfodESP8266BufferedClient library from http://www.vendor.example/pfod/pfodParserLibraries/index.html\n");
        sb.append("#include <ESP8266WiFi.h>\n");
        sb.append("#include <pfodESP8266Utils.h>\n");
        sb.append("#include <pfodESP8266BufferedClient.h>\n");
        sb.append("  \n");
        sb.append("// Download pfodParser library from http://www.vendor.example/pfod/pfodParserLibraries/index.html\n");
        sb.append("#include <pfodSecurity.h>  // V2.15 or higher\n");
        return sb;
    }
    /**
     * bufferedClient is the wrapper used both in addParserInit and in closeConnection, so the name
     * must match there.
     */
    @Override
    protected StringBuilder addParserDeclaration(StringBuilder sb) {
        sb.append("pfodSecurity parser; // create a parser to handle the pfod messages\n");
        sb.append("pfodESP8266BufferedClient bufferedClient;\n");
        return sb;
    }

    /**
     * The parser class comes from the included pfodSecurity header, so the inline class
     * declaration is not emitted.
     */
    @Override
    protected StringBuilder addParserHeader(StringBuilder sb) {
        // add nothing
        return sb;
    }

    @Override
    protected StringBuilder addParserLibrary(StringBuilder sb) {
        // add nothing to script for pfodESP8266BufferedClient library
        return sb;
    }
}
