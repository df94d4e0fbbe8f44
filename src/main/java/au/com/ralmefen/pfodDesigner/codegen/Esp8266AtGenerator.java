/*
 * Generates a sketch that reaches pfodApp through an ESP8266 module driven by AT commands over a
 * serial port. It keeps the base flow but opens that port at the chosen baud rate in setup(),
 * declares an ESP8266_AT object and a pfodSecurity parser from included libraries, and connects
 * the parser to that object after pin setup. Both inline-parser hooks emit nothing because the
 * library supplies the parser class. The network settings it declares are the ones the setup text
 * passes to the module's init call.
 */
package au.com.ralmefen.pfodDesigner.codegen;

import au.com.ralmefen.pfodDesigner.PfodMenu;
import au.com.ralmefen.pfodDesigner.board.BaudRate;
import au.com.ralmefen.pfodDesigner.board.BoardType;

/**
 * This class and its subclasses build the code.
 */
public class Esp8266AtGenerator extends CodeGenerator {

    public Esp8266AtGenerator(PfodMenu settings, BoardType connectionType, BaudRate board) {
        super(settings,connectionType, board);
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

        sb.append("// Using " + connectionType.getPort() + " and " + board.getCode() + " baud for send and receive, via Serial\n");
        sb.append("// " + connectionType.getDescription() + "\n");
        if (BoardType.ESP8266_AT_SERIAL.equals(connectionType)) {
            sb.append("// This code uses Serial so remove shield when programming the board\n");
        }
        sb.append("// NOTE: Because of the RAM requirements, this code needs to be loaded onto a Arduino Mega 2560 or similar\n");
        sb.append("// It was tested using Teensy-LC and is NOT suitable for use on an Arduino UNO\n");
        sb.append("\n");
        return super.addHeader(sb);
    }

    /**
     * The port is opened at the code of the chosen baud rate before pin setup; the emitted wait
     * runs with i at 3, 2 and 1, so it lasts three seconds.
     */
    @Override
    protected StringBuilder addSetupBegin(StringBuilder sb) {
            sb.append("  " + connectionType.getPort() + ".begin(" + board.getCode() + ");\n");
        sb.append("  for (int i=3; i>0; i--) {\n");
        sb.append("    // wait a few secs to see if we are being programmed\n");
        sb.append("    delay(1000);\n");
        sb.append("  }\n");
        return sb;
    }

    /**
     * Relies on ssid, pw, portNo and resetPin from addDeclarations and on the esp8266_at and
     * parser objects from addParserDeclaration, so those hooks must keep emitting those names.
     */
    @Override
    protected StringBuilder addSetupEnd(StringBuilder sb) {
        sb.append("\n");
        sb.append("  // initialize the ESP8266-01 and connect the parser\n");
            sb.append("  esp8266_at.init(&" + connectionType.getPort() + ",ssid,pw,portNo,resetPin);\n");
        sb.append("  parser.connect(&esp8266_at); // connect parser to ESP8266_AT stream\n");
        sb.append("  // To set a password use next line instead, password uses 19 bytes of EEPROM starting from 0\n");
        sb.append("  // parser.connect(&esp8266_at, F(\"173057F7A706AF9BBE65D51122A14CEE\"));\n");
        sb.append("  // The password is upto 32 hex digits, 0..9 A..F\n");
        sb.append("  // passwords shorter then 32 hex digits are padded with 0's\n");
        return sb;
    }

    /**
     * Super runs first, so includes and the parser objects come before these settings; placeholder
     * ssid and pw values are for the user to edit.
     */
    @Override
    protected StringBuilder addDeclarations(StringBuilder sb) {
        super.addDeclarations(sb);
        sb.append("\n");
        sb.append("int portNo = 4989; // the portNo to listen on for pfodApp connections\n");
        sb.append("const char ssid[] = \"ssid\"; // your wifi network name\n");
        sb.append("const char pw[] = \"xxxxxxxxx\"; // your wifi network password\n");

        sb.append("const int resetPin = 2; // Digital output that controls the reset line on the ESP8266\n");
        sb.append("  // Set to -1 if you have not wired up to the ESP8266 Reset pin\n");
        sb.append("  // It is strongly recommended that you wire a digital output to the ESP8266 Reset pin\n");
        sb.append("\n");
        return sb;
    }
    /**
     * The pfodSecurity header must be included because addParserDeclaration declares the parser
     * with that type.
     */
    @Override
    protected StringBuilder addIncludes(StringBuilder sb) {
        sb.append("#include <EEPROM.h>\n");
        sb.append("  \n");
        sb.append("// Download library from http://www.vendor.example/pfod/pfodParserLibraries/index.html\n");
        sb.append("#include <pfodESP8266_AT.h>\n");
        sb.append("#include <pfodSecurity.h>\n");
        return sb;
    }
    /**
     * A pfodSecurity instance named parser replaces the inline parser, which is why the header and
     * library hooks below emit nothing.
     */
    @Override
    protected StringBuilder addParserDeclaration(StringBuilder sb) {
        sb.append("pfodESP8266_AT esp8266_at; // create object to handle ESP8266 AT messages\n");
        sb.append("pfodSecurity parser; // create a parser to handle the pfod messages\n");
        return sb;
    }

    /**
     * The parser class comes from the included pfodSecurity header, so declaring the inline class
     * here would only add an unneeded type.
     */
    @Override
    protected StringBuilder addParserHeader(StringBuilder sb) {
        // add nothing
        return sb;
    }

    @Override
    protected StringBuilder addParserLibrary(StringBuilder sb) {
        // add nothing to script for pfodESP8266_AT library
        return sb;
    }
}
