/*
 * Generates the Arduino 101 form of a BLE pfod sketch by overriding hooks of BleCodeGenerator,
 * each appending Arduino C++ text to the caller's StringBuilder and returning that same buffer.
 * The emitted sketch declares a parser and a UART service with one write characteristic and one
 * notify characteristic. Their handlers feed received bytes to the parser and record its result in
 * a volatile parserCmd. Setup code then advertises the service, registers the attributes and
 * handlers, and starts the peripheral.
 */
package au.com.ralmefen.pfodDesigner.codegen;

import au.com.ralmefen.pfodDesigner.PfodMenu;
import au.com.ralmefen.pfodDesigner.board.BaudRate;
import au.com.ralmefen.pfodDesigner.board.BoardType;

/**
 * Arduino/Genuino 101 BLE code generator
 */
public class CurieBleGenerator extends BleCodeGenerator {

    public CurieBleGenerator(PfodMenu menu, BoardType boardType, BaudRate baudRate) {
        super(menu, boardType, baudRate);
    }

    /**
     * Adds nothing of its own; the sketch is assembled by the inherited generate.
     */
    @Override
    public StringBuilder generate(StringBuilder codeBuf){
        return super.generate(codeBuf);
    }

    @Override
    protected StringBuilder addHeader(StringBuilder codeBuf){
        codeBuf.append("// Using Arduino/Genunio 101 BLE Board\n");
        codeBuf.append("// Use Arduino V1.6.7 IDE\n");
        // Hands over to addPreamble rather than the inherited addHeader, so the board lines above
        // come before whatever preamble text that method writes.
        return addPreamble(codeBuf);
    }
    /**
     * The emitted setup code names the peripheral, advertises the UART service's UUID, adds the
     * service and both characteristics, and attaches the connect, disconnect and written handlers
     * declared by addParserDeclaration; begin is appended last, after everything it advertises has
     * been registered.
     */
    @Override
    protected StringBuilder addSetupEnd(StringBuilder codeBuf) {
        codeBuf.append("\n");
        codeBuf.append("  // set advertised local name and service UUID\n");
        codeBuf.append("  blePeripheral.setLocalName(\"101 BLE\");\n");
        codeBuf.append("  blePeripheral.setAdvertisedServiceUuid(uartService.uuid());\n");
        codeBuf.append("\n");

        codeBuf.append("  // add service and characteristic\n");
        codeBuf.append("  blePeripheral.addAttribute(uartService);\n");
        codeBuf.append("  blePeripheral.addAttribute(rxCharacteristic);\n");
        codeBuf.append("  blePeripheral.addAttribute(txCharacteristic);\n");
        codeBuf.append("\n");

        codeBuf.append("  // assign event handlers for connected, disconnected to peripheral\n");
        // These handler names must match the functions addParserDeclaration emits, or the
        // generated sketch will not compile.
        codeBuf.append("  blePeripheral.setEventHandler(BLEConnected, blePeripheralConnectHandler);\n");
        codeBuf.append("  blePeripheral.setEventHandler(BLEDisconnected, blePeripheralDisconnectHandler);\n");
        codeBuf.append("\n");

        codeBuf.append("  // assign event handlers for characteristic\n");
        // Only rxCharacteristic gets a handler, because it is the one the central writes to; each
        // write reaches rxCharacteristicWritten.
        codeBuf.append("  rxCharacteristic.setEventHandler(BLEWritten, rxCharacteristicWritten);\n");
        codeBuf.append("\n");

        codeBuf.append("  // begin initialization\n");
        codeBuf.append("  blePeripheral.begin();\n");
        return codeBuf;
    }

    @Override
    protected StringBuilder addIncludes(StringBuilder codeBuf){
        codeBuf.append("#include <CurieBle.h>\n");
        return codeBuf;
    }

    /**
     * Emits globals that must come before setup: the handlers below use parser and parserCmd, and
     * the setup code from addSetupEnd uses blePeripheral, uartService and both characteristics.
     */
    @Override
    protected StringBuilder addParserDeclaration(StringBuilder codeBuf) {
        codeBuf.append("pfodParser_BLE_codeGenerated parser; // create a parser to handle the pfod messages\n");
        codeBuf.append("  \n");
        codeBuf.append("volatile byte parserCmd = 0; // set in onReceive, returned by parser.parse, cleared after use\n");

        codeBuf.append("  \n");

        codeBuf.append("BLEPeripheral  blePeripheral;  // create peripheral instance\n");

        codeBuf.append("\n");
        codeBuf.append("// ====  create Nordic UART service =========\n");
        codeBuf.append("BLEService               uartService          = BLEService(\"6E400001B5A3F393E0A9E50E24DCCA9E\");\n");
        codeBuf.append("// create characteristic\n");
        // Both characteristics hold at most 20 bytes. tx only notifies the central and rx accepts
        // writes without response, so the names follow the board's view while the trailing
        // comments give the app's view.
        codeBuf.append("BLECharacteristic    txCharacteristic = BLECharacteristic(\"6E400003B5A3F393E0A9E50E24DCCA9E\", BLENotify , 20); // == RX on central (android app)\n");
        codeBuf.append("BLECharacteristic    rxCharacteristic = BLECharacteristic(\"6E400002B5A3F393E0A9E50E24DCCA9E\", BLEWriteWithoutResponse, 20);  // == TX on central (android app)\n");
        codeBuf.append("  \n");

        codeBuf.append("void blePeripheralConnectHandler(BLECentral& central) {\n");
        codeBuf.append("  // central connected event handler\n");
        codeBuf.append("  parser.connect();\n");
        codeBuf.append("}\n");
        codeBuf.append("\n");

        codeBuf.append("void blePeripheralDisconnectHandler(BLECentral& central) {\n");
        codeBuf.append("  // central disconnected event handler\n");
        codeBuf.append("  parser.closeConnection();\n");
        codeBuf.append("}\n");
        codeBuf.append("\n");

        codeBuf.append("void rxCharacteristicWritten(BLECentral& central, BLECharacteristic& characteristic)  {\n");
        codeBuf.append("  int len = characteristic.valueLength();\n");
        codeBuf.append("  const unsigned char *data = characteristic.value();\n");
        // Hands the whole written value to the parser in one call and stores the return in
        // parserCmd, replacing any earlier value.
        codeBuf.append("  parserCmd = parser.parse((const byte*)data, len);\n");
        codeBuf.append("}\n");
        codeBuf.append("\n");
        return codeBuf;
    }

}
