package au.com.ralmefen.pfodDesigner.codegen;

import au.com.ralmefen.pfodAppBase.PfodBaseActivity2;
import au.com.ralmefen.pfodDesigner.PfodMenu;
import au.com.ralmefen.pfodDesigner.board.BaudRate;
import au.com.ralmefen.pfodDesigner.board.BoardType;

/**
 * This class and its subclasses build the code.
 */
public class CodeGenerator {

    /**
     * The menu design; it is handed to every PfodMenu builder call, so all menu-dependent text
     * comes from it.
     */
    final protected PfodMenu settings;
    /**
     * Holds the BaudRate choice; subclasses write its getCode() into emitted begin calls and
     * header notes, or print it as text.
     */
    final protected BaudRate board;
    /**
     * The selected BoardType; subclasses read its port name and description and compare it with
     * specific constants to pick extra notes.
     */
    final protected BoardType connectionType;
    /**
     * Prefix passed to appendParseLoop; it stays empty here because the parse loop sits directly
     * in loop(), and subclasses that wrap the loop in client-connection blocks set four spaces to
     * match that nesting.
     */
    protected String indent = "";

    /**
     * Protected, so a generator is created only through a subclass or within this package, each
     * supplying its own hook overrides.
     */
    protected CodeGenerator(PfodMenu settings, BoardType connectionType, BaudRate board) {
        this.settings = settings;
        this.connectionType = connectionType;
        this.board = board;
    }


    /**
     * Builds the code, using the provide options.
     *
     * @return StringBuilder containing the generated code
     */
    public StringBuilder generate(StringBuilder sb) {
        sb.append(PfodMenu.buildCommandDoc(settings).toString());
        // The nested calls run inside-out, giving the order header, setup(), loop(), then parser
        // code; each hook appends to and returns the same builder, so the result is the argument
        // itself.
        return addParser(addLoop(addSetup(addHeader(sb))));
    }

    protected StringBuilder addHeader(StringBuilder sb) {
        return addPreamble(sb);
    }

    /**
     * Build the source code preamble including copyright statement and global declarations
     */
    protected StringBuilder addPreamble(StringBuilder sb) {
        addDeclarations(addCopyright(sb));

        // The pin-naming note is only written when the design has output pins, directly ahead of
        // the declarations that name them.
        if (settings.hasOutputPins()) {
            sb.append("\n// give the board pins names, if you change the pin number here you will change the pin controlled\n");
        }
        // append the variable declarations
        sb.append(PfodMenu.buildVariableDeclarations(settings));
        return sb;
    }

    protected StringBuilder addSetup(StringBuilder sb) {
        sb.append("\n// the setup routine runs once on reset:\nvoid setup() {\n");
        // Board hooks wrap the pin setup: the begin hook can open ports or wait before pins are
        // set, and the end hook can start networking afterwards.
        addSetupBegin(sb); // used to add board specific script
        sb.append(PfodMenu.buildPinSetup(settings));
        addSetupEnd(sb); // used to add board specific script
        sb.append("\n");
        sb.append("  // <<<<<<<<< Your extra setup code goes here\n");
        sb.append("}\n");
        sb.append("\n");
        return sb;
    }

    protected StringBuilder addLoop(StringBuilder sb) {
        sb.append("// the loop routine runs over and over again forever:\n");
        sb.append("void loop() {\n");
        // The init hook may leave blocks open (network subclasses open an if/else around the
        // connected client); addLoopBody must close exactly those, with the parse loop emitted
        // between them at the indent depth.
        addParserInit(sb);
        PfodMenu.appendParseLoop("parser", sb, indent, settings);
        addLoopBody(sb);
        sb.append("  //  <<<<<<<<<<<  Your other loop() code goes here \n");
        sb.append("  \n");
        sb.append("}\n");
        return sb;
    }


    protected StringBuilder addParser(StringBuilder sb) {
        // The parser name argument is passed through as given; the emitted closeConnection
        // function goes ahead of the sketch body and the parser implementation.
        addCloseConnection("parser", sb);
        PfodMenu.appendSketchBody("parser",sb, settings);
        addParserLibrary(sb);

        // Helpers go last; the prototype written in addDeclarations lets earlier generated code
        // call swap01 before its body appears.
        return addHelperFunctions(sb);
    }

    protected StringBuilder addHelperFunctions(StringBuilder sb) {
        // The emitted swap01 maps 0 to 1 and every other value to 0, e.g. swap01(0) is 1 and
        // swap01(5) is 0.
        sb.append("\nint swap01(int in) {\n");
        sb.append("  return (in==0)?1:0;\n");
        sb.append("}\n");
        sb.append("// ============= end generated code =========\n");
        sb.append(" \n");
        return sb;
    }

    protected StringBuilder addCloseConnection(String parserName, StringBuilder sb) {

            sb.append("\nvoid closeConnection(Stream *io) {\n");
            sb.append("  // add any special code here to force connection to be dropped\n");
            sb.append("}\n");

        return sb;
    }

    /**
     * No-op in the base: the loop parses from the parser directly, with no client handling around
     * it.
     */
    protected StringBuilder addParserInit(StringBuilder sb) {
        return sb;
    }

    /**
     * Emits the bodies for the class declared by addParserHeader; the two must stay in step with
     * each other and with the type named in addParserDeclaration, and subclasses that declare a
     * library parser instead override all three.
     */
    protected StringBuilder addParserLibrary(StringBuilder sb) {
            sb.append("//========================================================================= \n /* You can remove from here on if you have the pfodParser library installed from\n    http://www.vendor.example/pfod/pfodParserLibraries/index.html\n  * and add \n #include <EEPROM.h>\n #include <pfodParser.h>\n  * at the top of this file\n  * and replace the line\n pfodParser_codeGenerated parser; // create a parser to handle the pfod messages\n  * with\n pfodParser parser; \n  */\n// this is the pfodParser.cpp file with the class renamed pfodParser_codeGenerated and with comments, constants and un-used methods removed\npfodParser_codeGenerated::pfodParser_codeGenerated() {\n  io = NULL;  init();\n}\nvoid pfodParser_codeGenerated::init() {\n  argsCount = 0; argsIdx = 0; args[0] = 0; args[1] = 0; parserState = ((byte)0xff); refresh = false;\n}\nvoid pfodParser_codeGenerated::connect(Stream* ioPtr) {\n  init(); io = ioPtr;\n}\nvoid pfodParser_codeGenerated::closeConnection() {\n  init();\n}\nStream* pfodParser_codeGenerated::getPfodAppStream() {\n  return io;\n}\nsize_t pfodParser_codeGenerated::write(uint8_t c) {\n  if (!io) {\n    return 1; // cannot write if io null but just pretend to\n  }\n  return io->write(c);\n}\nvoid pfodParser_codeGenerated::flush() {\n  if (!io) {\n    return ; // cannot write if io null but just pretend to\n  }\n  io->flush();\n}\nbyte* pfodParser_codeGenerated::getCmd() {\n  return args;\n}\nbool pfodParser_codeGenerated::isRefresh() {\n  return refresh;\n}\nbyte* pfodParser_codeGenerated::getFirstArg() {\n  byte* idxPtr = args;\n  while( *idxPtr != 0) {\n    ++idxPtr;\n  }\n  if (argsCount > 0) {\n    ++idxPtr;\n  }\n  return idxPtr;\n}  \nbyte pfodParser_codeGenerated::getArgsCount() {\n  return argsCount;\n}\nbyte pfodParser_codeGenerated::parse() {\n  byte rtn = 0;\n  if (!io) {\n    return rtn;\n  }\n  while (io->available()) {\n    int in = io->read();\n    rtn = parse((byte)in);\n    if (rtn != 0) {\n      // found msg\n      if (rtn == '!') {\n        closeConnection();\n      }\n      return rtn;\n    }\n  }\n  return rtn;\n}\nbyte pfodParser_codeGenerated::parse(byte in) {\n  if ((parserState == ((byte)0xff)) || (parserState == ((byte)'}'))) {\n    parserState = ((byte)0xff);\n    if (in == ((byte)'{')) { \n      init(); \n      parserState = ((byte)'{');\n    }\n    return 0;\n  }\n  if ((argsIdx >= (255-2)) &&\n        (in != ((byte)'}'))) {\n    init();\n    return 0;\n  }\n  if (parserState == ((byte)'{')) {\n    parserState = ((byte)0);\n    if (in == ':') {\n        refresh = true;\n        return 0;\n    }\n  }\n  if ((in == ((byte)'}')) || (in == ((byte)'|')) || (in == ((byte)'~')) || (in == ((byte)'`'))) {\n    args[argsIdx++] = 0;\n    if (parserState == ((byte)0xfe)) {\n        argsCount++; \n    }\n    if (in == ((byte)'}')) {\n      parserState = ((byte)'}'); // reset state\n      args[argsIdx++] = 0;\n      return args[0];\n    } else {\n      parserState = ((byte)0xfe);\n    }\n    return 0;\n  }\n  args[argsIdx++] = in;\n  return 0;\n}\nbyte* pfodParser_codeGenerated::parseLong(byte* idxPtr, long *result) {\n  long rtn = 0;\n  boolean neg = false;\n  while ( *idxPtr != 0) {\n    if (*idxPtr == '-') {\n      neg = true;\n    } else {\n      rtn = (rtn<<3) + (rtn<<1);\n      rtn = rtn +  (*idxPtr-'0');\n    }\n    ++idxPtr;\n  }\n  if (neg) {\n    rtn = -rtn;\n  }\n  *result = rtn;\n  return ++idxPtr;\n}\n");
        return sb;
    }

    /**
     * Class declaration for the inline parser, written before addParserDeclaration creates an
     * instance of it.
     */
    protected StringBuilder addParserHeader(StringBuilder sb) {
            sb.append("// ======================\n// this is the pfodParser.h file with the class renamed pfodParser_codeGenerated and with comments, constants and un-used methods removed\nclass pfodParser_codeGenerated: public Print { \npublic:\t\n  pfodParser_codeGenerated();\n  void connect(Stream* ioPtr);  void closeConnection(); byte parse(); byte* getCmd(); byte* getFirstArg();\n  byte getArgsCount(); byte* parseLong(byte* idxPtr, long *result); size_t write(uint8_t c); void flush();\n  void init(); byte parse(byte in); Stream* getPfodAppStream(); bool isRefresh(); \nprivate: \n  Stream* io; byte argsCount; byte argsIdx; byte parserState; byte args[255+1]; bool refresh;\n};\n//============= end of pfodParser_codeGenerated.h\n");
        return sb;
    }

    /**
     * Hook that closes whatever addParserInit opened; it stays empty here because the base init
     * hook opens nothing.
     */
    protected StringBuilder addLoopBody(StringBuilder sb) {
        return sb;
    }

    /**
     * This method is used only to add any library includes that may be needed.
     * @param sb The StringBuilder to add to.
     * @return The StringBuilder to add to.
     */
    protected StringBuilder addIncludes(StringBuilder sb) { return sb; }

    /**
     * The instance must be named parser, the same name passed to appendParseLoop and
     * appendSketchBody.
     */
    protected StringBuilder addParserDeclaration(StringBuilder sb) {
        sb.append("pfodParser_codeGenerated parser; // create a parser to handle the pfod messages\n");
        return sb;
    }


    /**
     * Includes come first and the class declaration comes before the instance declaration, as the
     * emitted C++ needs each type declared before use.
     */
    protected StringBuilder addDeclarations(StringBuilder sb) {
        addIncludes(sb);
        // Prototype for the swap01 body that addHelperFunctions appends at the very end.
        sb.append("int swap01(int); // method prototype for slider end swaps\n");
        sb.append("\n");
        addParserHeader(sb);
        addParserDeclaration(sb);
        return sb;
    }

    protected StringBuilder addSetupBegin(StringBuilder sb) {
        return sb;
    }

    protected StringBuilder addSetupEnd(StringBuilder sb) {
        return sb;
    }

    /**
     * Final, so every subclass emits the same notice, stamped with the application's version
     * field.
     */
    final protected StringBuilder addCopyright(StringBuilder s) {
        s.append("/* Code generated by pfodDesigner " + PfodBaseActivity2.appVersion + "\n" +
                " * (c)2014-2016 Example Devices Inc.\n" +
                " * Example City, www.vendor.example\n" +
                " * This generated code may be freely used for both private and commerical use\n */\n");
        s.append("\n"); // add a blank line after copyright

        return s;
    }
}
