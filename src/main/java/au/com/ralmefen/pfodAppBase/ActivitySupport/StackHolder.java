/*
 * Builds one Parser over a TokenFactory and an empty StringCharStream, then hands out that same
 * instance.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import au.com.ralmefen.parser.Parser;

public class StackHolder {
    private final TokenFactory store = new TokenFactory();
    private final Parser stack =  new Parser(store, new StringCharStream(""));
    private int counter = 0;
    
    public Parser getStack(){
        return stack;
    }
}
