package au.com.ralmefen.pfodDesigner.c;

import au.com.ralmefen.pfodAppBase.TextFilter;

public class DeviceMsgParser implements MessageDecoder {
    private final String parserName = "pfodDeviceMsgParser";
    private final boolean verbose = false;
    String[] fields = new String[0];
    /**
     * This starts at 1 so nextString and nextInt skip the command field.
     */
    private int fieldIndex = 1; // fieldIndex = 0 is command char, which is assumed to have already been processed when this Parser is called

    /**
     * This class is used to parse one pfod msg from the supplied bytes.
     * All the other methods operate on the just parsed msg until the next parse is called.
     * <p/>
     * Content between the '{' and '}' markers
     * is parsed to return individual fields either as strings or ints.
     */
    public DeviceMsgParser() {
    }

    protected void parse(byte[] inBytes)  {

        // Both are reset so the getters only see the message most recently passed to parse.
        fields = new String[0];
        fieldIndex = 1; // fieldIndex = 0 is command char, which is assumed to have already been processed when this Parser is called
        // first field is the command field
        final String msg = TextFilter.decodeUtf8(inBytes, inBytes.length);

        String trimmedMsg = msg.trim();
        // If there is no '{', indexOf gives -1 and substring(0) keeps the whole message.
        int count = trimmedMsg.indexOf("{");
        String rs = trimmedMsg.substring(count + 1);  // strip of starting '{'
        // The message must contain '}' after the '{'. Otherwise indexOf gives -1 and substring(0,
        // -1) throws StringIndexOutOfBoundsException.
        count = rs.indexOf("}"); // strip of trailing '}'
        rs = rs.substring(0, count);

        // The character class splits on '|', '`' or '~'. For example, "{.A|B`3}" gives [".A", "B",
        // "3"]. "{}" gives [""], so getCommand returns "". Trailing empty fields are dropped by
        // split.
        String[] pcs =
                rs.split("[\\||`~]");

        this.fields = pcs; // this is just for later gets
    }

    public String getCommand() {
        if (fields.length > 0) {
            return fields[0];
        }
        return "";
    }

    public String nextString() {
        if (fieldIndex < fields.length) {
            return fields[fieldIndex++];
        }
        return "";
    }

    /**
     * A non-numeric field throws NumberFormatException, and the index has already advanced past
     * it. Once the fields run out, 0 is returned.
     */
    public int nextInt() {
        if (fieldIndex < fields.length) {
            return Integer.parseInt(fields[fieldIndex++]);
        }
        return 0;
    }

    @Override
    public String decode(byte[] inBytes) {
        return "{}";
    }


}
