/*
 * PfodParser subclass that adds no behaviour and only passes the host to its superclass.
 */
package au.com.ralmefen.pfodAppBase.comms;

import au.com.ralmefen.pfodAppBase.ActivitySupport.AppHost;

public class ProtocolParser extends PfodParser {

    public ProtocolParser(AppHost host) {
        super(host);
    }
}
