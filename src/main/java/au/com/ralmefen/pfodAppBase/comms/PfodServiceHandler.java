/*
 * Android Handler that handles each message while holding ConnectionController.lock and passes its
 * Bundle on to the controller. Once the controller is closing, messages are dropped. A refresh
 * message that arrives while a command is queued or the controller is busy only resends any
 * pending command. Every other message first resends any pending command and then hands msg.obj to
 * the controller.
 */
package au.com.ralmefen.pfodAppBase.comms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import au.com.ralmefen.pfodAppBase.ActivitySupport.Command;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;

public class PfodServiceHandler extends Handler {

    private final ConnectionController service;
    private String handlerName = "pfodServiceHandler";

    public PfodServiceHandler(ConnectionController closeableService) {
        this.service = closeableService;
    }

    @Override
    public void handleMessage(Message msg) {
        synchronized (ConnectionController.lock) {
            if (service.isClosing()) {
                return;
            }
            if (service.isCurrentMessageActive()) {
            }
            Command nextCommand = service.peekCommand();
            if (service.isRefreshMessage()) {
                // on a refresh with a queued command or while busy, only resend the pending command
                if (!nextCommand.isEmpty() || service.isBusy()) {
                    service.resendIfPending();
                    return;
                }
            }
            service.resendIfPending();
            // msg.obj must be a Bundle or null, or this cast throws.
            Bundle bundle = (Bundle) msg.obj;
            service.handleMessage(bundle);
        }
    }
}
