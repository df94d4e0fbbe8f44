package au.com.ralmefen.pfodAppBase.ActivitySupport;

import java.util.ArrayList;

/**
 * Command queue: enqueue adds at the end, while pop and peek take from index 0, so cmds leave
 * oldest first.
 */
public class QueuedCmdStack extends ArrayList {
    final private boolean initiallyClosed;

    private boolean closed;

    public QueuedCmdStack() {
        super();
        this.initiallyClosed = false;
        closed = initiallyClosed;
    }

    public void close() {
        closed = true;
    }

    /**
     * Routes plain ArrayList.add through enqueue so the replace and drop rules also apply to it.
     */
    @Override
    public boolean add(Object object) {
        return  enqueue((Command)object);
    }

    // returns true unless adding the cmd to the list fails
    // a non image cmd replaces a queued replaceable cmd, or is dropped if another non image cmd is already queued
    public boolean enqueue(Command cmd) {
        // Once closed, every cmd is ignored but still reported as added.
        if (closed) {
            //QueuedCmdStack closed
            return true;
        }
        boolean ok = true;
        if (!cmd.getType().loadsImage()) {
            // is a normal cmd, search to see of command should replace a similar one already on stack
            boolean add = true; // assume no other non image cmd is queued
            // Scans newest first and replaces the newest queued non image cmd whose type replaces
            // the new type. E.g. queued REFRESH, new NORMAL: NORMAL takes its place. Queued
            // NORMAL, new KEEPALIVE: KEEPALIVE is dropped.
            for (int i = size() - 1; i >= 0; i--) {
                Command c = (Command) get(i);
                CmdType cmdType = c.getType();
                if (!cmdType.loadsImage()) {
                    // not an image load
                    if (cmdType.replaces(cmd.getType())) {
                        replaceAt(i, cmd);
                        add = false;
                        break;
                    } else {
                        add = false;
                    }
                }
            }
            if (add) {
                // super.add, because add would recurse into enqueue.
                ok = super.add(cmd);
            }
        } else {
            // image download task
            ok = super.add(cmd);
        }
        // Closes even when CLOSE_CONNECTION itself was dropped above, so nothing after it is
        // queued.
        if (cmd.getType() == CmdType.CLOSE_CONNECTION) {
            close();
        }
        return ok;
    }

    /**
     * Uses the ArrayList remove and add so the new cmd keeps the old one's place in the queue.
     */
    private void replaceAt(int index, Command cmd) {
        super.remove(index);
        super.add(index, cmd);
    }

    // returns true if there is a cmd to send to the host
    public boolean hasQueuedCmd() {
        // Only core cmds count; REFRESH, KEEPALIVE, PARTIAL_SLIDER and DWG_PRESS_MOVE do not.
        for (int i = size() - 1; i >= 0; i--) {
            Command c = (Command) get(i);
            if (c.getType().isCoreCmd()) {
                // found cmd to send to host
                return true;
            }
        }
        return false;
    }

    // returns true if there is a cmd that is not an image load cmd
    public boolean hasPendingCmd() {
        for (int i = size() - 1; i >= 0; i--) {
            Command c = (Command) get(i);
            if (!c.getType().loadsImage()) {
                // found cmd that is not a load image cmd - to send to host
                return true;
            }
        }
        return false;
    }

    // returns empty cmd if none in list
    public Command pop() {
        // Never returns null.
        Command result = Command.EMPTY;
        if (!isEmpty()) {
            result = (Command) super.remove(0);
        }

        return result;
    }

    // return empty cmd it none in list
    public Command peek() {
        if (isEmpty()) {
            return Command.EMPTY;
        }
        return (Command) super.get(0);
    }

    @Override
    public String toString() {
        String result = "== QueuedCmdStack " + (closed ? "CLOSED" : "") + " ==";
        if (size() == 0) {
            result += "\n    Empty";
        }
        for (int i = 0; i < size(); i++) {
            result += "\n    " + get(i);
        }
        return result;
    }
}
