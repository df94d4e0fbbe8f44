/*
 * Builds one Parser at construction, wiring it to a new MarkupSpanner and TokenFactory over an
 * empty StringCharStream. The getters expose that parser and the spanner it was given.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import au.com.ralmefen.parser.Parser;

public class ConnectionHolder {
    private final TokenFactory settings;
    private final MarkupSpanner connections;
    private final Parser connectionManager;
    private int counter;


    public MarkupSpanner getConnections() {
        return connections;
    }

    public Parser getConnectionManager() {
        return connectionManager;
    }

    public ConnectionHolder() {
        counter = 0;
        settings = new TokenFactory();
        connections = new MarkupSpanner();
        // getConnections returns the same spanner instance that this parser receives here.
        connectionManager = new Parser(connections, settings, new StringCharStream(""));
    }
}
