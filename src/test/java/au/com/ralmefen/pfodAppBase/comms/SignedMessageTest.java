/*
 * Checks reply signing through ProtocolParser: securedParser wraps it around a proxy AppHost that
 * answers fixed values and a proxy ResponseSink that only records which of its methods ran, sign
 * builds the hash a reply carries, and receive feeds a reply byte by byte. The parser's verdict is
 * read only from the last name in calls. Both replies go through one parser in order, and the
 * second is signed as message count 1.
 */
package au.com.ralmefen.pfodAppBase.comms;

import static org.junit.Assert.assertEquals;

import au.com.ralmefen.hash.KeyedHash;
import au.com.ralmefen.pfodAppBase.ActivitySupport.AppHost;
import au.com.ralmefen.pfodAppBase.ActivitySupport.Command;
import au.com.ralmefen.pfodAppBase.TextFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * On a secured connection each reply carries a keyed hash of its bytes, the message count and the
 * session key; the parser passes a reply whose hash matches and fails one that was altered.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedMessageTest {
    /**
     * Also returned as the host's getName, so the host and sign always share this key text.
     */
    private static final String KEY = "A1B2C3D4";
    private static final byte[] SESSION = {5, 6, 7, 8};

    private final List<String> calls = new ArrayList<>();

    private PfodParser securedParser() {
        // Host methods not listed answer null.
        AppHost host = (AppHost) Proxy.newProxyInstance(AppHost.class.getClassLoader(), new Class<?>[] {AppHost.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isReady": return true;
                        case "isSecure": return false;
                        case "getName": return KEY;
                        case "getKey": return SESSION;
                        case "getSettings": return Command.EMPTY;
                        default: return null;
                    }
                });
        ResponseSink sink = (ResponseSink) Proxy.newProxyInstance(ResponseSink.class.getClassLoader(), new Class<?>[] {ResponseSink.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        PfodParser parser = new ProtocolParser(host);
        parser.setMessageHandler(sink);
        return parser;
    }

    /** The hash a device appends: message bytes, then the 4-byte message count and the session key. */
    private static String sign(String message, int count) {
        KeyedHash hash = new KeyedHash();
        hash.setKey(TextFilter.toKeyBytes(KEY));
        for (byte b : message.getBytes(StandardCharsets.UTF_8)) {
            hash.update(b);
        }
        // Most significant byte first: count 1 adds 0, 0, 0, 1.
        for (int i = 3; i >= 0; i--) {
            hash.update((byte) (count >> (8 * i)));
        }
        for (byte b : SESSION) {
            hash.update(b);
        }
        byte[] digest = KeyedHash.toBytes(hash.finish());
        // Only the first four digest bytes, in hex, follow the reply's closing brace.
        return KeyedHash.toHexRange(digest, 0, 4);
    }

    private void receive(PfodParser parser, String bytes) {
        // Set before each reply so that each one is parsed as an awaited answer.
        parser.setWaitForStart2();
        for (byte b : bytes.getBytes(StandardCharsets.UTF_8)) {
            parser.parseByte(b);
        }
    }

    @Test
    public void signedReplyPassesAndAlteredReplyFails() {
        PfodParser parser = securedParser();
        String reply = "{.Lamp|A~On}";
        receive(parser, reply + sign(reply, 0));
        assertEquals("sendNewMenu", calls.get(calls.size() - 1));

        String next = "{.Lamp|A~Off}";
        // "Of!" is as long as "Off" but differs, while the hash covers the unaltered text, so only
        // the hash check can catch the change.
        receive(parser, next.replace("Off", "Of!") + sign(next, 1));
        assertEquals("onHashFailed", calls.get(calls.size() - 1));
    }
}
