/*
 * Emits an Arduino sketch for a BLE peripheral in which pfod messages travel over one service,
 * with a write characteristic for incoming bytes and a notify characteristic for replies. Besides
 * the header, setup and closeConnection steps, it writes a complete parser class inline. The
 * parser header declares the class, the parser library defines it, and the declarations create the
 * parser together with the peripheral and its event handlers. Incoming writes are parsed inside
 * the event handler, and the result is parked in volatile parserCmd. A later parse() call with no
 * arguments polls the radio, flushes buffered output and hands that command back once.
 */
package au.com.ralmefen.pfodDesigner.codegen;

import au.com.ralmefen.pfodDesigner.PfodMenu;
import au.com.ralmefen.pfodDesigner.board.BaudRate;
import au.com.ralmefen.pfodDesigner.board.BoardType;

public class BleCodeGenerator extends CodeGenerator {

	public BleCodeGenerator(PfodMenu menu, BoardType connectionType, BaudRate baudRate) {
		super(menu, connectionType, baudRate);
	}

	@Override
	public StringBuilder generate(StringBuilder message) {
		// Pure delegation; nothing about generation order changes for BLE.
		return super.generate(message);
	}

	@Override
	protected StringBuilder addHeader(StringBuilder message) {
		message.append("// Using RedBearLabs BLE Sheild on Arduino board with BLEPeripheral Library\n");
		message.append("// Use Arduino V1.6.4 IDE,  does not seem to like Arduino V1.6.7 IDE\n");
		// The BLE notes are appended before the superclass header text, so they come first in the
		// sketch.
		return super.addHeader(message);
	}
	
	@Override
	protected StringBuilder addSetupBegin(StringBuilder message) {
		// No port is opened here, unlike the serial variants; only a 3-second wait is emitted. The
		// parser is attached when a central connects, through the connect handler.
		message.append("  for (int i=3; i>0; i--) {\n");
		message.append("    // wait a few secs to see if we are being programmed\n");
		message.append("    delay(1000);\n");
		message.append("  }\n");
		return message;
	}
	
	@Override
	protected StringBuilder addSetupEnd(StringBuilder message) {
		// The name, the advertised service, the attributes and the handlers are all set up before
		// blePeripheral.begin(), which is emitted last.
		message.append("\n");
		message.append("  // set advertised local name and service UUID\n");
		message.append("  blePeripheral.setLocalName(\"RedBearLab BLEShield\");\n");
		message.append("  blePeripheral.setAdvertisedServiceUuid(uartService.uuid());\n");
		message.append("\n");
		message.append("  // add service and characteristic\n");
		message.append("  blePeripheral.addAttribute(uartService);\n");
		message.append("  blePeripheral.addAttribute(rxCharacteristic);\n");
		message.append("  blePeripheral.addAttribute(txCharacteristic);\n");
		message.append("\n");
		message.append("  // assign event handlers for connected, disconnected to peripheral\n");
		message.append("  blePeripheral.setEventHandler(BLEConnected, blePeripheralConnectHandler);\n");
		message.append("  blePeripheral.setEventHandler(BLEDisconnected, blePeripheralDisconnectHandler);\n");
		message.append("\n");
		message.append("  // assign event handlers for characteristic\n");
		message.append("  rxCharacteristic.setEventHandler(BLEWritten, rxCharacteristicWritten);\n");
		message.append("\n");
		message.append("  // begin initialization\n");
		message.append("  blePeripheral.begin();\n");
		return message;
	}
	
	@Override
	protected StringBuilder addCloseConnection(String indent, StringBuilder message) {
		// The generated function ignores io, which is always null for this transport because
		// getPfodAppStream returns NULL. It drops the link through the peripheral instead.
		message.append("\n")
			   .append("void closeConnection(Stream *io) {\n")
			   .append("  // io arg is ALWAYS null. Do not attempt to use it.\n")
			   .append("  // add any special code here to force connection to be dropped\n")
			   .append("  blePeripheral.disconnect();\n")
			   .append("}\n");
			return message;
	}
	
	@Override
	protected StringBuilder addIncludes(StringBuilder message) {
		message.append("// Import libraries (BLEPeripheral depends on SPI)\n");
		message.append("#include <SPI.h>\n");
		message.append("// This sketch needs the BLEPeripheral library V0.1.5 from and compile using Arduino V1.6.4 IDE\n");
		message.append("// from https://github.com/sandeepmistry/arduino-BLEPeripheral\n");
		message.append("#include <BLEPeripheral.h>\n");
		return message;
	}

	@Override
	protected StringBuilder addParserDeclaration(StringBuilder message) {
		// parserCmd is volatile because the rx handler writes it while parse() reads and clears
		// it. init() also zeroes it, so connecting or disconnecting discards any pending command.
		message.append("pfodParser_BLE_codeGenerated parser; // create a parser to handle the pfod messages\n");
		message.append("  \n");
		message.append("volatile byte parserCmd = 0; // set in onReceive, returned by parser.parse, cleared after use\n"); 
		message.append("  \n");
		message.append("// define pins for RedBeardLab BLE shield\n");
		message.append("#define BLE_REQ   9\n");
		message.append("#define BLE_RDY   8\n");
		message.append("#define BLE_RST   4\n");
		message.append("\n");
		message.append("// create peripheral instance, see pinouts above\n");
		message.append("BLEPeripheral blePeripheral = BLEPeripheral(BLE_REQ, BLE_RDY, BLE_RST);\n");
		message.append("\n");
		message.append("// ====  create Nordic UART service =========\n");
		message.append("BLEService               uartService          = BLEService(\"6E400001B5A3F393E0A9E50E24DCCA9E\");\n");
		message.append("// create characteristic\n");
		// Both characteristics hold at most 20 bytes. This matches MAX_WRITEBUFFER_LEN and the
		// 20-byte send point in write(), so one notify carries one full buffer.
		message.append("BLECharacteristic    txCharacteristic = BLECharacteristic(\"6E400003B5A3F393E0A9E50E24DCCA9E\", BLENotify , 20); // == RX on central (android app)\n");
		message.append("BLECharacteristic    rxCharacteristic = BLECharacteristic(\"6E400002B5A3F393E0A9E50E24DCCA9E\", BLEWriteWithoutResponse, 20);  // == TX on central (android app)\n");
		message.append("  \n");
		message.append("void blePeripheralConnectHandler(BLECentral& central) {\n");
		message.append("  // central connected event handler\n");
		message.append("  parser.connect();\n");
		message.append("}\n");
		message.append("\n");
		message.append("void blePeripheralDisconnectHandler(BLECentral& central) {\n");
		message.append("  // central disconnected event handler\n");
		message.append("  parser.closeConnection();\n");
		message.append("}\n");
		message.append("\n");
		message.append("void rxCharacteristicWritten(BLECentral& central, BLECharacteristic& characteristic)  {\n");
		message.append("  int len = characteristic.valueLength();\n");
		message.append("  const unsigned char *data = characteristic.value();\n");
		// Each write is fed byte by byte, and only the last byte's result is kept, so a command is
		// reported only when the chunk ends with '}'. A message split over several writes still
		// parses, because parser state persists between calls. A '!' command also resets the
		// parser and marks it disconnected.
		message.append("  parserCmd = parser.parse((const byte*)data, len);\n");
		message.append("}\n");
		message.append("\n");
		return message;
	}
	
	@Override
	protected StringBuilder addParserHeader(StringBuilder message) {
		// args holds the command and its fields as consecutive zero-terminated strings within 255
		// bytes. parserState drives the byte-at-a-time parse. writeBuffer has one spare byte
		// beyond the 20 that write() fills before sending.
		message.append("// ======================\n" + 
				"class pfodParser_BLE_codeGenerated: public Print {\n" + 
				"  public:\n" + 
				"    pfodParser_BLE_codeGenerated(); void connect(); void closeConnection(); byte parse(const byte* data, size_t len); byte* getCmd();\n" + 
				"    byte* getFirstArg();  byte getArgsCount(); byte* parseLong(byte* idxPtr, long *result); size_t write(byte c); void flush();\n" + 
				"    void init(); byte parse();  byte parse(byte in); Stream* getPfodAppStream(); bool isRefresh(); bool isConnected();\n" + 
				"  private:\n" + 
				"    byte argsCount; byte argsIdx; byte parserState; byte args[255]; bool refresh;\n" + 
				"    volatile bool connected; const static int MAX_WRITEBUFFER_LEN = 20; byte writeBuffer[MAX_WRITEBUFFER_LEN + 1] ; size_t writeBufferIdx;\n" + 
				"};\n" + 
				"//============= end of pfodParser_BLE_codeGenerated.h\n");
		return message;
	}
	
	/**
	 * connect and closeConnection both call init to clear parse state, the write buffer and
	 * parserCmd; they differ only in the connected flag. While disconnected, write() discards
	 * bytes yet reports 1 written. write() sends once 20 bytes are buffered, and flush() sends any
	 * remainder; both retry setValue, polling the peripheral, until it succeeds. parse() with no
	 * arguments polls, flushes the reply, returns parserCmd and clears it, so each command is
	 * returned once.
	 */
	@Override
	protected StringBuilder addParserLibrary(StringBuilder message) {
		// In the byte parser, state 0xff waits for '{' and ignores everything else. After '{', a
		// leading ':' sets refresh and is skipped. '|', '~' or '`' end a field with a zero and
		// switch to 0xfe, where each later terminator counts one argument. '}' returns args[0],
		// and the next byte starts over. Input reaching index 253 without '}' is dropped via init.
		// Example {A|12}: args becomes A,0,'1','2',0, argsCount is 1, and 'A' is returned.
		message.append("//=========================================================================\n" + 
				"// this is a special pfodParser.cpp file for Arduino/Genuino BLE board and RedBearLab BLE shield using BLEPeripheral \n" + 
				"pfodParser_BLE_codeGenerated::pfodParser_BLE_codeGenerated() {\n" + 
				"  init();\n" + 
				"}\n" + 
				"void pfodParser_BLE_codeGenerated::init() {\n" + 
				"  argsCount = 0; argsIdx = 0; args[0] = 0; args[1] = 0; parserState = ((byte)0xff); refresh = false;   writeBufferIdx = 0; parserCmd = 0;\n" + 
				"}\n" + 
				"\n" + 
				"bool pfodParser_BLE_codeGenerated::isRefresh() {\n" + 
				"  return refresh;\n" + 
				"}\n" + 
				"bool pfodParser_BLE_codeGenerated::isConnected() {\n" + 
				"  return connected;\n" + 
				"}\n" + 
				"void pfodParser_BLE_codeGenerated::connect() {\n" + 
				"  init();  connected = true;\n" + 
				"}\n" + 
				"\n" + 
				"void pfodParser_BLE_codeGenerated::closeConnection() {\n" + 
				"  init(); connected = false;\n" + 
				"}\n" + 
				"\n" + 
				"size_t pfodParser_BLE_codeGenerated::write(byte c) {\n" + 
				"  if (!connected) {\n" + 
				"    return 1;\n" + 
				"  }\n" + 
				"  writeBuffer[writeBufferIdx++] = c;\n" + 
				"  if (writeBufferIdx >= 20) {\n" + 
				"    while (!::txCharacteristic.setValue((const unsigned char*)writeBuffer, writeBufferIdx)) {\n" + 
				"      ::blePeripheral.poll();\n" + 
				"      ; // wait\n" + 
				"    }\n" + 
				"    ::blePeripheral.poll();\n" + 
				"    writeBufferIdx = 0;\n" + 
				"  }\n" + 
				"  return 1;\n" + 
				"}\n" + 
				"\n" + 
				"void pfodParser_BLE_codeGenerated::flush() {\n" + 
				"  if (writeBufferIdx > 0) {\n" + 
				"    while (!::txCharacteristic.setValue((const unsigned char*)writeBuffer, writeBufferIdx)) {\n" + 
				"      ; // wait\n" + 
				"      ::blePeripheral.poll();\n" + 
				"    }\n" + 
				"    ::blePeripheral.poll();\n" + 
				"    writeBufferIdx = 0;\n" + 
				"  }\n" + 
				"}\n" + 
				"\n" + 
				"// always returns null\n" + 
				"Stream* pfodParser_BLE_codeGenerated::getPfodAppStream() {\n" + 
				"  return NULL;\n" + 
				"}\n" + 
				"\n" + 
				"byte* pfodParser_BLE_codeGenerated::getCmd() {\n" + 
				"  return args;\n" + 
				"}\n" + 
				"\n" + 
				"byte* pfodParser_BLE_codeGenerated::getFirstArg() {\n" + 
				"  byte* idxPtr = args;\n" + 
				"  while ( *idxPtr != 0) {\n" + 
				"    ++idxPtr;\n" + 
				"  }\n" + 
				"  if (argsCount > 0) {\n" + 
				"    ++idxPtr;\n" + 
				"  }\n" + 
				"  return idxPtr;\n" + 
				"}\n" + 
				"\n" + 
				"byte pfodParser_BLE_codeGenerated::getArgsCount() {\n" + 
				"  return argsCount;\n" + 
				"}\n" + 
				"\n" + 
				"// just return  the global parserCmd\n" + 
				"byte pfodParser_BLE_codeGenerated::parse() {\n" + 
				"  ::blePeripheral.poll();\n" + 
				"  flush(); // finish writing any response\n" + 
				"  byte rtn = ::parserCmd; // pick up the volatile\n" + 
				"  if (rtn != 0) { // if was not zero\n" + 
				"    ::parserCmd = 0; // clear for next msg\n" + 
				"  }\n" + 
				"  return rtn;\n" + 
				"}\n" + 
				"\n" + 
				"byte pfodParser_BLE_codeGenerated::parse(const byte * data, size_t len) {\n" + 
				"  byte rtn = 0;\n" + 
				"  for (size_t i = 0; i < len; i++) {\n" + 
				"    rtn = parse((byte)data[i]);\n" + 
				"  }\n" + 
				"  if (rtn != 0) {\n" + 
				"    // found msg\n" + 
				"    if (rtn == '!') {\n" + 
				"      closeConnection();\n" + 
				"    }\n" + 
				"  }\n" + 
				"  return rtn;\n" + 
				"}\n" + 
				"\n" + 
				"byte pfodParser_BLE_codeGenerated::parse(byte in) {\n" + 
				"  if ((parserState == ((byte)0xff)) || (parserState == ((byte)'}'))) {\n" + 
				"    parserState = ((byte)0xff);\n" + 
				"    if (in == ((byte)'{')) {\n" + 
				"      init();\n" + 
				"      parserState = ((byte)'{');\n" + 
				"    }\n" + 
				"    return 0;\n" + 
				"  }\n" + 
				"  if ((argsIdx >= (255 - 2)) &&\n" + 
				"      (in != ((byte)'}'))) {\n" + 
				"    init();\n" + 
				"    return 0;\n" + 
				"  }\n" + 
				"  if (parserState == ((byte)'{')) {\n" + 
				"    parserState = ((byte)0);\n" + 
				"    if (in == ((byte)':')) {\n" + 
				"      refresh = true;\n" + 
				"      return 0; // skip this byte if get {:\n" + 
				"    }\n" + 
				"  }\n" + 
				"  if ((in == ((byte)'}')) || (in == ((byte)'|')) || (in == ((byte)'~')) || (in == ((byte)'`'))) {\n" + 
				"    args[argsIdx++] = 0;\n" + 
				"    if (parserState == ((byte)0xfe)) {\n" + 
				"      argsCount++;\n" + 
				"    }\n" + 
				"    if (in == ((byte)'}')) {\n" + 
				"      parserState = ((byte)'}'); // reset state\n" + 
				"      return args[0];\n" + 
				"    } else {\n" + 
				"      parserState = ((byte)0xfe);\n" + 
				"    }\n" + 
				"    return 0;\n" + 
				"  }\n" + 
				"  args[argsIdx++] = in;\n" + 
				"  return 0;\n" + 
				"}\n" + 
				"\n" + 
				"byte* pfodParser_BLE_codeGenerated::parseLong(byte * idxPtr, long * result) {\n" + 
				"  long rtn = 0;\n" + 
				"  boolean neg = false;\n" + 
				"  while ( *idxPtr != 0) {\n" + 
				"    if (*idxPtr == '-') {\n" + 
				"      neg = true;\n" + 
				"    } else {\n" + 
				"      rtn = (rtn << 3) + (rtn << 1);\n" + 
				"      rtn = rtn +  (*idxPtr - '0');\n" + 
				"    }\n" + 
				"    ++idxPtr;\n" + 
				"  }\n" + 
				"  if (neg) {\n" + 
				"    rtn = -rtn;\n" + 
				"  }\n" + 
				"  *result = rtn;\n" + 
				"  return ++idxPtr;\n" + 
				"}\n" + 
				"\n");
		// For {A|12}, getFirstArg skips past the command's zero and points at "12"; with no
		// arguments it points at that zero, an empty string. parseLong builds 1, then 12,
		// multiplying by ten as (r<<3)+(r<<1) and adding each digit. It negates the value if a '-'
		// appeared anywhere and returns a pointer past the zero, at the next field.
		return message;
	}
	
}
