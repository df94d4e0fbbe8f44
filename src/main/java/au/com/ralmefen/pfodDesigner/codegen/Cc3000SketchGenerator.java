/*
 * Produces an Arduino sketch for a board with the Adafruit CC3000 WiFi shield by overriding
 * CodeGenerator's section methods: header notes, includes, pin and network declarations, module
 * start-up in setup, and loop code that accepts one TCP client at a time and attaches the parser
 * to it. addParserInit leaves two blocks open in the emitted loop, and addLoopBody emits the two
 * braces that close them. The emitted alreadyConnected flag links the loop code to the emitted
 * closeConnection, which resets it.
 */
package au.com.ralmefen.pfodDesigner.codegen;

import au.com.ralmefen.pfodDesigner.PfodMenu;
import au.com.ralmefen.pfodDesigner.board.BaudRate;
import au.com.ralmefen.pfodDesigner.board.BoardType;

public class Cc3000SketchGenerator extends CodeGenerator {

    public Cc3000SketchGenerator(PfodMenu menuSet, BoardType board, BaudRate baudRate) {
        super(menuSet, board, baudRate);
        // Replaces the inherited indent with four spaces.
        indent = "    ";
    }

    @Override
    public StringBuilder generate(StringBuilder sb) {
       return super.generate(sb);
    }


    @Override
    protected StringBuilder addHeader(StringBuilder sb) {
        // String.valueOf prints the board's toString, or "null" if no board was given.
        sb.append("// Using Adafruit CC3000 Wifi Shield and " + String.valueOf(board) + " for send and receive\n");
        sb.append("// You need to modify the WLAN_SSID, WLAN_PASS and WLAN_SECURITY settings below \n");
        sb.append("// to match your network settings \n").append("\n");
        // The CC3000 notes come before whatever the base header adds.
        return super.addHeader(sb);
    }

    @Override
    protected StringBuilder addParserInit(StringBuilder sb) {
        // Emitted logic: with no client, poll the server; with a client that has dropped, call
        // closeConnection once if it had been connected; with a newly connected client, attach the
        // parser once and set alreadyConnected.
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
        sb.append("      }\n").append("\n");
        return sb;
    }

    @Override
    protected StringBuilder addDeclarations(StringBuilder sb) {
        // Base declarations come first, then the CC3000 pin defines, the WLAN settings the header
        // asks users to edit, and a server on TCP port 4989.
        sb = super.addDeclarations(sb);
        sb.append("\n");
        sb.append("// These are the interrupt and control pins\n");
        sb.append("#define ADAFRUIT_CC3000_IRQ   3 // MUST be an interrupt pin!\n");
        sb.append("#define ADAFRUIT_CC3000_VBAT  5\n");
        sb.append("#define ADAFRUIT_CC3000_CS    10\n");
        sb.append("// Use hardware SPI for the remaining pins\n");
        sb.append("// On an UNO, SCK = 13, MISO = 12, and MOSI = 11\n");
        sb.append("Adafruit_CC3000 cc3000 = Adafruit_CC3000(ADAFRUIT_CC3000_CS, ADAFRUIT_CC3000_IRQ, ADAFRUIT_CC3000_VBAT,\n");
        sb.append("                                         SPI_CLOCK_DIVIDER); // you can change this clock speed but DI\n");
        sb.append("\n");
        sb.append("#define WLAN_SSID       \"myNetwork\"        // cannot be longer than 32 characters!\n");
        sb.append("#define WLAN_PASS       \"myPassword\"\n");
        sb.append("// Security can be WLAN_SEC_UNSEC, WLAN_SEC_WEP, WLAN_SEC_WPA or WLAN_SEC_WPA2\n");
        sb.append("#define WLAN_SECURITY   WLAN_SEC_WPA2\n");
        sb.append("\n");
        sb.append("const int portNo = 4989; // What TCP port to listen on for connections.\n");
        sb.append("Adafruit_CC3000_Server server(portNo);\n");
        sb.append("Adafruit_CC3000_ClientRef client = NULL;\n");
        sb.append("boolean alreadyConnected = false; // whether or not the client was connected previously\n");
        return sb;
    }

    @Override
    protected StringBuilder addSetupBegin(StringBuilder sb) {
        // Nothing is emitted at the start of setup; all CC3000 start-up goes at its end.
        return sb;
    }

    @Override
    protected StringBuilder addSetupEnd(StringBuilder sb) {
        // The emitted setup opens serial at 115200 baud, then counts down from 10 at 500 ms per
        // step, about 5 seconds, before touching the module.
        sb.append("  Serial.begin(115200);\n");
        sb.append("  for (int i=10;i>0;i--) {\n");
        sb.append("    Serial.print(i);\n");
        sb.append("    Serial.print(' ');\n");
        sb.append("    delay(500);\n");
        sb.append("  }\n");
        sb.append("  Serial.println();\n");
        sb.append("  /* Initialise the module */\n");
        sb.append("  Serial.println(F(\"Initialising the CC3000 ...\"));\n");
        // Each failed step among begin, deleteProfiles and connectToAP stops the sketch forever in
        // while(1).
        sb.append("  if (!cc3000.begin()) {\n");
        sb.append("    Serial.println(F(\"Unable to initialise the CC3000! Check your wiring?\"));\n");
        sb.append("    while(1);\n");
        sb.append("  }\n");
        sb.append("  /* Delete any old connection data on the module */\n");
        sb.append("  Serial.println(F(\"Deleting old connection profiles\"));\n");
        sb.append("  if (!cc3000.deleteProfiles()) {\n");
        sb.append("    Serial.println(F(\"Failed!\"));\n");
        sb.append("    while(1);\n");
        sb.append("  }\n");
        sb.append("  Serial.println(\"Connecting..\");\n");
        sb.append("  if (!cc3000.connectToAP(WLAN_SSID, WLAN_PASS, WLAN_SECURITY)) {\n");
        sb.append("    Serial.println(F(\"Failed!\"));\n");
        sb.append("    while(1);\n");
        sb.append("  }\n");
        sb.append("  Serial.println(F(\"Connected!\"));\n");
        // DHCP is polled every 100 ms with no limit, and the connection details are retried once a
        // second until they can be read.
        sb.append("  while (!cc3000.checkDHCP())  {\n");
        sb.append("    delay(100); // ToDo: Insert a DHCP timeout!\n");
        sb.append("  }\n");
        sb.append("  /* Display the IP address DNS, Gateway, etc. */\n");
        sb.append("  while (! displayConnectionDetails())  {\n");
        sb.append("    delay(1000);\n");
        sb.append("  }\n");
        sb.append("  // Start listening for connections\n");
        sb.append("  server.begin();\n");
        sb.append("  Serial.println(F(\"Listening for connections...\"));\n");
        sb.append("  client = server.available();\n");
        return sb;
    }

    @Override
    protected StringBuilder addCloseConnection(String connectionName, StringBuilder sb) {
        sb.append("\n");
        sb.append("void closeConnection(Stream *io) {\n");
        sb.append("  // add any special code here to force connection to be dropped\n");
        sb.append("  parser.closeConnection(); // nulls io stream\n");
        sb.append("  alreadyConnected = false;\n");
        sb.append("  if (client) {\n");
        sb.append("    client.stop();\n");
        sb.append("  } \n");
        sb.append("  client = server.available(); // evaluates to false if no connection\n");
        sb.append("}\n");
        // displayConnectionDetails is emitted here because the emitted setup calls it.
        sb.append("bool displayConnectionDetails(void) {\n");
        sb.append("\tuint32_t ipAddress, netmask, gateway, dhcpserv, dnsserv;\n");
        sb.append("\tif(!cc3000.getIPAddress(&ipAddress, &netmask, &gateway, &dhcpserv, &dnsserv))  {\n");
        // The doubled backslashes put \r\n escapes into the sketch source, so the Arduino string
        // itself ends in a carriage return and line feed.
        sb.append("\t  Serial.println(F(\"Unable to retrieve the IP Address!\\r\\n\"));\n");
        sb.append("\t  return false;\n");
        sb.append("\t}  else  {\n");
        sb.append("\t  Serial.print(F(\"\\nIP Addr: \")); cc3000.printIPdotsRev(ipAddress);\n");
        sb.append("\t  Serial.print(F(\"\\nNetmask: \")); cc3000.printIPdotsRev(netmask);\n");
        sb.append("\t  Serial.print(F(\"\\nGateway: \")); cc3000.printIPdotsRev(gateway);\n");
        sb.append("\t  Serial.print(F(\"\\nDHCPsrv: \")); cc3000.printIPdotsRev(dhcpserv);\n");
        sb.append("\t  Serial.print(F(\"\\nDNSserv: \")); cc3000.printIPdotsRev(dnsserv);\n");
        sb.append("\t  Serial.println();\n");
        sb.append("\t  return true;\n");
        sb.append("\t}\n");
        sb.append("}\n");
        return sb;
    }


    @Override
    protected StringBuilder addLoopBody(StringBuilder sb) {
        // close main if(client) and main loop

        sb.append("    }\n");
        sb.append("  }\n");

        sb.append("  \n");
        return sb;
    }

    @Override
    protected StringBuilder addIncludes(StringBuilder sb) {
        // super.addIncludes is not called, so only these five include lines are emitted.
        sb.append("#include <Adafruit_CC3000.h>\n");
        sb.append("#include <SPI.h>\n");
        sb.append("#include \"utility/debug.h\"\n");
        sb.append("#include \"utility/socket.h\"\n");
        sb.append("#include <ccspi.h>\n");

        return sb;
    }

}
