/*
 * ResponseSink subtype adding no methods of its own.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import au.com.ralmefen.pfodAppBase.comms.ResponseSink;

public interface PfodLinkListener extends ResponseSink {

}
