/*
 * Generates a pfod sketch for a LinkIt ONE board served over Bluetooth, overriding CodeGenerator
 * hooks that each append Arduino C++ text to the shared buffer. The parser comes from the included
 * pfodLinkIt library, so the parser header and library hooks emit nothing. Setup starts an
 * LBTServer, and each pass of loop either binds the parser to a new client or, after a drop,
 * closes the session and waits for another. addParserInit leaves an else block open that
 * addLoopBody closes, so the code appended between them runs only while connected.
 */
package au.com.ralmefen.pfodDesigner.codegen;

import au.com.ralmefen.pfodDesigner.PfodMenu;
import au.com.ralmefen.pfodDesigner.board.BaudRate;
import au.com.ralmefen.pfodDesigner.board.BoardType;

/**
 * LinkIt ONE Bluetooth code generator
 */
public class LinkItBtGenerator extends CodeGenerator {

    public LinkItBtGenerator(PfodMenu menu, BoardType boardType, BaudRate baudRate){
        super(menu, boardType, baudRate);
        // Overrides the inherited indent with four spaces, matching the extra nesting inside the
        // block that addParserInit leaves open.
        indent = "    ";
    }

    @Override
    public StringBuilder generate(StringBuilder codeBuf){
        return super.generate(codeBuf);
    }

    @Override
    protected StringBuilder addHeader(StringBuilder codeBuf){
        codeBuf.append("// Using Seeed Studio LinkIt ONE board connecting via Bluetooth\n");
        codeBuf.append("// NOTE: This is experimental. LinkIt ONE stops accepting connections after about 15mins and needs to be reset\n\n");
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

    @Override
    protected StringBuilder addLoopBody(StringBuilder codeBuf) {
        // Closes the else block that addParserInit left open, ending the code that runs only while
        // a client is connected.
        codeBuf.append("  }\n");
        codeBuf.append("  \n");
        return codeBuf;
    }

    /**
     * The generated closeConnection only detaches the parser; the loop code from addParserInit
     * clears alreadyConnected right after calling it.
     */
    @Override
    protected StringBuilder addCloseConnection(String indent, StringBuilder codeBuf) {
        codeBuf.append("\n");
        codeBuf.append("void closeConnection(Stream *io) {\n");
        codeBuf.append("  // add any special code here to force connection to be dropped\n");
        codeBuf.append("  parser.closeConnection(); // nulls io stream\n");
        codeBuf.append("}\n");
        return codeBuf;
    }

    @Override
    protected StringBuilder addIncludes(StringBuilder codeBuf){
        codeBuf.append("#include <LEEPROM.h>\n");
        codeBuf.append("#include <LBT.h>\n");
        codeBuf.append("#include <LBTServer.h>\n");
        codeBuf.append("  \n");

        codeBuf.append("// Download library from http://www.libraries.example/pfod/pfodParserLibraries/index.html\n");
        codeBuf.append("#include <pfodLinkIt.h>\n");
        codeBuf.append("  \n");
        return codeBuf;
    }

    @Override
    protected StringBuilder addParserDeclaration(StringBuilder codeBuf) {
        codeBuf.append("pfodLinkIt parser; // create a parser to handle the pfod messages\n");
        // alreadyConnected lets the loop tell a new connection from one already attached, so
        // parser.connect and closeConnection each run once per session.
        codeBuf.append("boolean alreadyConnected = false; // whether or not the client was connected previously\n");
        return codeBuf;
    }

    @Override
    protected StringBuilder addSetupEnd(StringBuilder codeBuf) {
        codeBuf.append("  // Serial.begin(9600); // un-comment this for debugging\n");
        // If the server fails to start, the emitted setup never returns: it loops forever with a
        // five-second delay, so loop never runs.
        codeBuf.append("  bool LBTServerRunning = LBTServer.begin((uint8_t*)\"pfodLinkItONE\");\n");
        codeBuf.append("  if ( !LBTServerRunning )  {\n");
        codeBuf.append("    // don't do anything else\n");
        codeBuf.append("    while (true) {\n");
        codeBuf.append("  //  Serial.println(F(\"Cannot begin Bluetooth Server successfully\"));\n");
        codeBuf.append("      delay(5000);\n");
        codeBuf.append("    }\n");
        codeBuf.append("  }\n");
        return codeBuf;
    }

    /**
     * Emitted at the top of loop. The first pass that sees LBTServer connected binds the parser to
     * it. When the link is down, a session that was attached is closed, the flag is cleared and
     * accept is called with 1 to wait for a client. The trailing else stays open.
     */
    @Override
    protected StringBuilder addParserInit(StringBuilder codeBuf) {
        codeBuf.append("  if (LBTServer.connected() && (!alreadyConnected)) {\n");
        codeBuf.append("    parser.connect(&LBTServer); // sets new io stream to read from and write to\n");
        codeBuf.append("    alreadyConnected = true;\n");
        codeBuf.append("  }\n");
        codeBuf.append("\n");
        codeBuf.append("  if (!LBTServer.connected()) {\n");
        codeBuf.append("    if (alreadyConnected) {\n");
        codeBuf.append("      // client closed so clean up\n");
        codeBuf.append("      closeConnection(parser.getPfodAppStream());\n");
        codeBuf.append("    }\n");
        codeBuf.append("    alreadyConnected = false;\n");
        codeBuf.append("    bool connected = LBTServer.accept(1); // fails to connect after <1hr\n");
        codeBuf.append("  } else { // connected \t\n");
        codeBuf.append("\n");
       return codeBuf;
    }

}
