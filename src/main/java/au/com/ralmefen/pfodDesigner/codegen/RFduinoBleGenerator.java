/*
 * Generates a self-contained pfod sketch for the RFduino BLE board: rather than including a parser
 * library, it writes a parser class declaration and implementation into the sketch, plus BLE
 * callbacks that drive them. The connect and disconnect callbacks reset the parser and set its
 * connected flag. The receive callback runs each chunk through a byte-level state machine and
 * leaves the finished command in a volatile parserCmd. The no-argument parse hands that command
 * over once and clears it, after flushing any buffered reply. Replies go through Print into a
 * 20-byte buffer that is sent when full or on flush.
 */
package au.com.ralmefen.pfodDesigner.codegen;

import au.com.ralmefen.pfodDesigner.PfodMenu;
import au.com.ralmefen.pfodDesigner.board.BaudRate;
import au.com.ralmefen.pfodDesigner.board.BoardType;

/**
 * RFduino BLE code generator
 */
public class RFduinoBleGenerator extends CodeGenerator {

    public RFduinoBleGenerator(PfodMenu menu, BoardType boardType, BaudRate baudRate) {
        super(menu, boardType, baudRate);
    }

    @Override
    public StringBuilder generate(StringBuilder codeBuf) {
        return super.generate(codeBuf);
    }

    @Override
    protected StringBuilder addHeader(StringBuilder codeBuf) {
        codeBuf.append("// Using RFduino BLE board\n");
        return super.addHeader(codeBuf);
    }

    @Override
    protected StringBuilder addSetupBegin(StringBuilder codeBuf) {
        codeBuf.append("  for (int i=3; i>0; i--) {\n");
        codeBuf.append("    // wait a few secs to see if we are being programmed\n");
        codeBuf.append("    delay(1000);\n");
        codeBuf.append("  }\n");
        return codeBuf;
    }

    @Override
    protected StringBuilder addSetupEnd(StringBuilder codeBuf) {
        codeBuf.append("\n");
        codeBuf.append("  RFduinoBLE.begin(); // start the BLE\n");
        return codeBuf;
    }

    /**
     * The generated parser's getPfodAppStream always returns NULL, which is why the emitted note
     * says io is null. This function does not reset the parser; the disconnect callback and a '!'
     * message do that through parser.closeConnection.
     */
    @Override
    protected StringBuilder addCloseConnection(String indent, StringBuilder codeBuf) {
        codeBuf.append("\n");
        codeBuf.append("void closeConnection(Stream *io) {\n");
        codeBuf.append("  // io arg is ALWAYS null. Do not attempt to use it.\n");
        codeBuf.append("  // add any special code here to force connection to be dropped\n");
        codeBuf.append("}\n");
        return codeBuf;
    }


    @Override
    protected StringBuilder addIncludes(StringBuilder codeBuf) {
        codeBuf.append("#include <RFduinoBLE.h>\n");
        return codeBuf;
    }

    /**
     * parser needs the class text from addParserHeader to precede it, and the library code from
     * addParserLibrary refers to ::parserCmd, so these globals sit between the two. Both connect
     * callbacks re-init the parser, so a new link starts with no leftover message or unread
     * command.
     */
    @Override
    protected StringBuilder addParserDeclaration(StringBuilder codeBuf) {
        codeBuf.append("pfodParser_BLE_codeGenerated parser; // create a parser to handle the pfod messages\n");
        codeBuf.append("  \n");
        codeBuf.append("volatile byte parserCmd = 0; // set in onReceive, returned by parser.parse, cleared after use\n");
        codeBuf.append("  \n");
        codeBuf.append("void RFduinoBLE_onConnect() {\n");
        codeBuf.append("  parser.connect();\n");
        codeBuf.append("}\n");
        codeBuf.append("  \n");
        codeBuf.append("void RFduinoBLE_onDisconnect() {\n");
        codeBuf.append("  parser.closeConnection();\n");
        codeBuf.append("}\n");
        codeBuf.append("  \n");
        codeBuf.append("void RFduinoBLE_onReceive(char *data, int len)  {\n");
        codeBuf.append("  parserCmd = parser.parse((const byte*)data, len);\n");
        codeBuf.append("}\n");
        codeBuf.append("  \n");
        return codeBuf;
    }

    /**
     * Declares the class only; addParserLibrary defines its members. args holds the command and
     * then each argument as consecutive zero-terminated strings.
     */
    @Override
    protected StringBuilder addParserHeader(StringBuilder codeBuf) {
        codeBuf.append("// ======================\n");
        codeBuf.append("class pfodParser_BLE_codeGenerated: public Print {\n");
        codeBuf.append("  public:\n");
        codeBuf.append("    pfodParser_BLE_codeGenerated(); void connect(); void closeConnection(); byte parse(const byte* data, size_t len); byte* getCmd();\n");
        codeBuf.append("    byte* getFirstArg();  byte getArgsCount(); byte* parseLong(byte* idxPtr, long *result); size_t write(byte c); void flush();\n");
        codeBuf.append("    void init(); byte parse();  byte parse(byte in); Stream* getPfodAppStream(); bool isRefresh(); bool isConnected();\n");
        codeBuf.append("  private:\n");
        codeBuf.append("    byte argsCount; byte argsIdx; byte parserState; byte args[255]; bool refresh;\n");
        codeBuf.append("    volatile bool connected; const static int MAX_WRITEBUFFER_LEN = 20; byte writeBuffer[MAX_WRITEBUFFER_LEN + 1] ; size_t writeBufferIdx;\n");
        codeBuf.append("};\n");
        codeBuf.append("//============= end of pfodParser_BLE_codeGenerated.h\n");
        return codeBuf;
    }

    @Override
    protected StringBuilder addParserLibrary(StringBuilder codeBuf) {
        codeBuf.append("//=========================================================================\n");
        codeBuf.append("// this is a special pfodParser.cpp file for RDduino BLE connections\n");
        codeBuf.append("pfodParser_BLE_codeGenerated::pfodParser_BLE_codeGenerated() {\n");
        codeBuf.append("  init();\n");
        codeBuf.append("}\n");

        codeBuf.append("void pfodParser_BLE_codeGenerated::init() {\n");
        // init sets parserState to 0xff, the idle state in which parse(byte) ignores everything
        // until a '{'. It also clears parserCmd, so connect and closeConnection drop any unread
        // command.
        codeBuf.append("  argsCount = 0; argsIdx = 0; args[0] = 0; args[1] = 0; parserState = ((byte)0xff); refresh = false;");
        codeBuf.append("   writeBufferIdx = 0; parserCmd = 0;\n");
        codeBuf.append("}\n");

        codeBuf.append("\n");
        codeBuf.append("bool pfodParser_BLE_codeGenerated::isRefresh() {\n");
        codeBuf.append("  return refresh;\n");
        codeBuf.append("}\n");

        codeBuf.append("bool pfodParser_BLE_codeGenerated::isConnected() {\n");
        codeBuf.append("  return connected;  \n");
        codeBuf.append("}\n");

        codeBuf.append("void pfodParser_BLE_codeGenerated::connect() {\n");
        codeBuf.append("  init();  connected = true;\n");
        codeBuf.append("}\n");
        codeBuf.append("\n");

        codeBuf.append("void pfodParser_BLE_codeGenerated::closeConnection() {\n");
        codeBuf.append("  init(); connected = false;\n");
        codeBuf.append("}\n");

        codeBuf.append("\n");
        codeBuf.append("size_t pfodParser_BLE_codeGenerated::write(byte c) {\n");
        codeBuf.append("  if (!connected) {\n");
        // While disconnected, write discards the byte but still reports 1, so Print callers see a
        // normal write.
        codeBuf.append("    return 1;\n");
        codeBuf.append("  }\n");
        codeBuf.append("  writeBuffer[writeBufferIdx++] = c;\n");
        // The buffer is sent once it holds 20 bytes, and send is retried in a busy loop until it
        // is accepted, so write can block.
        codeBuf.append("  if (writeBufferIdx >= 20) {\n");
        codeBuf.append("    while (!RFduinoBLE.send((const char*)writeBuffer, writeBufferIdx)) {\n");
        codeBuf.append("      ; // wait\n");
        codeBuf.append("    }\n");

        codeBuf.append("    writeBufferIdx = 0;\n");
        codeBuf.append("  }\n");
        codeBuf.append("  return 1;\n");
        codeBuf.append("}\n");

        codeBuf.append("\n");
        codeBuf.append("void pfodParser_BLE_codeGenerated::flush() {\n");
        // flush sends a partial buffer the same way; parse() calls it, so a reply shorter than 20
        // bytes goes out on the next parse() call.
        codeBuf.append("  if (writeBufferIdx > 0) {\n");
        codeBuf.append("    while (!RFduinoBLE.send((const char*)writeBuffer, writeBufferIdx)) {\n");
        codeBuf.append("      ; // wait\n");
        codeBuf.append("    }\n");
        codeBuf.append("    writeBufferIdx = 0;\n");
        codeBuf.append("  }\n");
        codeBuf.append("}\n");

        codeBuf.append("\n");
        codeBuf.append("// always returns null\n");
        // Always NULL, since this parser is fed from BLE callbacks rather than a Stream.
        codeBuf.append("Stream* pfodParser_BLE_codeGenerated::getPfodAppStream() {\n");
        codeBuf.append("  return NULL;\n");
        codeBuf.append("}\n");
        codeBuf.append("\n");

        codeBuf.append("byte* pfodParser_BLE_codeGenerated::getCmd() {\n");
        codeBuf.append("  return args;\n");
        codeBuf.append("}\n");

        codeBuf.append("\n");
        codeBuf.append("byte* pfodParser_BLE_codeGenerated::getFirstArg() {\n");
        codeBuf.append("  byte* idxPtr = args;\n");
        // Walks to the zero ending the command and steps past it only if arguments were counted;
        // otherwise it returns the terminator itself, an empty string. For {A|12} args holds
        // A,0,1,2,0 and the result points at 12.
        codeBuf.append("  while ( *idxPtr != 0) {\n");
        codeBuf.append("    ++idxPtr;\n");
        codeBuf.append("  }\n");
        codeBuf.append("  if (argsCount > 0) {\n");
        codeBuf.append("    ++idxPtr;\n");
        codeBuf.append("  }\n");
        codeBuf.append("  return idxPtr;\n");
        codeBuf.append("}\n");
        codeBuf.append("\n");

        codeBuf.append("byte pfodParser_BLE_codeGenerated::getArgsCount() {\n");
        codeBuf.append("  return argsCount;\n");
        codeBuf.append("}\n");
        codeBuf.append("\n");

        codeBuf.append("// just return  the global parserCmd\n");
        codeBuf.append("byte pfodParser_BLE_codeGenerated::parse() {\n");
        codeBuf.append("  flush(); // finish writing any response\n");
        // Returns the command left by the receive callback at most once: a nonzero value is
        // cleared, so later calls return 0 until another message completes.
        codeBuf.append("  byte rtn = ::parserCmd; // pick up the volatile\n");
        codeBuf.append("  if (rtn != 0) { // if was not zero\n");
        codeBuf.append("    ::parserCmd = 0; // clear for next msg\n");
        codeBuf.append("  }\n");
        codeBuf.append("  return rtn;\n");
        codeBuf.append("}\n");
        codeBuf.append("\n");

        codeBuf.append("byte pfodParser_BLE_codeGenerated::parse(const byte * data, size_t len) {\n");
        codeBuf.append("  byte rtn = 0;\n");
        // rtn ends as the result for the chunk's last byte, which is nonzero when that byte closes
        // a message.
        codeBuf.append("  for (size_t i = 0; i < len; i++) {\n");
        codeBuf.append("    rtn = parse((byte)data[i]);\n");
        codeBuf.append("  }\n");
        codeBuf.append("  if (rtn != 0) {\n");
        codeBuf.append("    // found msg\n");
        // A '!' command resets the parser and marks it disconnected before '!' is returned.
        codeBuf.append("    if (rtn == '!') {\n");
        codeBuf.append("      closeConnection();\n");
        codeBuf.append("    }\n");
        codeBuf.append("  }\n");
        codeBuf.append("  return rtn;\n");
        codeBuf.append("}\n");
        codeBuf.append("\n");

        codeBuf.append("byte pfodParser_BLE_codeGenerated::parse(byte in) {\n");
        // States: 0xff is idle, '{' means just after the opening brace, 0 is reading the command,
        // 0xfe is reading an argument, and '}' means a message just ended, which is handled like
        // idle. Any byte other than '{' is dropped in these two idle states.
        codeBuf.append("  if ((parserState == ((byte)0xff)) || (parserState == ((byte)'}'))) {\n");
        codeBuf.append("    parserState = ((byte)0xff);\n");
        codeBuf.append("    if (in == ((byte)'{')) {\n");
        codeBuf.append("      init();\n");
        codeBuf.append("      parserState = ((byte)'{');\n");
        codeBuf.append("    }\n");
        codeBuf.append("    return 0;\n");
        codeBuf.append("  }\n");

        // Once argsIdx reaches 253, any byte but '}' discards the message; a final '}' writes
        // args[253] and leaves argsIdx at 254, within the 255-byte array.
        codeBuf.append("  if ((argsIdx >= (255 - 2)) &&\n");
        codeBuf.append("      (in != ((byte)'}'))) {\n");
        codeBuf.append("    init();\n");
        codeBuf.append("    return 0;\n");
        codeBuf.append("  }\n");

        // Only the byte right after '{' is checked for ':'. {: sets refresh and the colon is not
        // stored, so {:A} yields command A with isRefresh true.
        codeBuf.append("  if (parserState == ((byte)'{')) {\n");
        codeBuf.append("    parserState = ((byte)0);\n");
        codeBuf.append("    if (in == ((byte)':')) {\n");
        codeBuf.append("      refresh = true;\n");
        codeBuf.append("      return 0; // skip this byte if get {:\n");
        codeBuf.append("    }\n");
        codeBuf.append("  }\n");
        codeBuf.append("  if ((in == ((byte)'}')) || (in == ((byte)'|')) || (in == ((byte)'~')) || (in == ((byte)'`'))) {\n");
        codeBuf.append("    args[argsIdx++] = 0;\n");
        // argsCount grows only when a field ends in argument state, so the command is never
        // counted: {A|12} gives 1 and {A} gives 0.
        codeBuf.append("    if (parserState == ((byte)0xfe)) {\n");
        codeBuf.append("      argsCount++;\n");
        codeBuf.append("    }\n");
        // A closing '}' returns the first command byte, e.g. 'A' for {A|12}; a separator returns 0
        // and switches to argument state.
        codeBuf.append("    if (in == ((byte)'}')) {\n");
        codeBuf.append("      parserState = ((byte)'}'); // reset state\n");
        codeBuf.append("      return args[0];\n");
        codeBuf.append("    } else {\n");
        codeBuf.append("      parserState = ((byte)0xfe);\n");
        codeBuf.append("    }\n");
        codeBuf.append("    return 0;\n");
        codeBuf.append("  }\n");

        codeBuf.append("  args[argsIdx++] = in;\n");
        codeBuf.append("  return 0;\n");
        codeBuf.append("}\n");
        codeBuf.append("\n");

        codeBuf.append("byte* pfodParser_BLE_codeGenerated::parseLong(byte * idxPtr, long * result) {\n");
        codeBuf.append("  long rtn = 0;\n");
        codeBuf.append("  boolean neg = false;\n");
        // Reads up to the zero at idxPtr. A '-' marks the result negative and every other byte is
        // added as a decimal digit, with (rtn << 3) + (rtn << 1) equal to rtn times 10. For "12"
        // rtn goes 1, then 12; for "-5" it ends at -5.
        codeBuf.append("  while ( *idxPtr != 0) {\n");
        codeBuf.append("    if (*idxPtr == '-') {\n");
        codeBuf.append("      neg = true;\n");
        codeBuf.append("    } else {\n");
        codeBuf.append("      rtn = (rtn << 3) + (rtn << 1);\n");
        codeBuf.append("      rtn = rtn +  (*idxPtr - '0');\n");
        codeBuf.append("    }\n");
        codeBuf.append("    ++idxPtr;\n");
        codeBuf.append("  }\n");
        codeBuf.append("  if (neg) {\n");
        codeBuf.append("    rtn = -rtn;\n");
        codeBuf.append("  }\n");
        codeBuf.append("  *result = rtn;\n");
        // Returns the address after the terminating zero, the start of the next argument, so calls
        // can be chained from one argument to the next.
        codeBuf.append("  return ++idxPtr;\n");
        codeBuf.append("}\n");

        return codeBuf;

    }

}
