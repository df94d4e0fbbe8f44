package au.com.ralmefen.pfodAppBase;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ByteSource2;
import au.com.ralmefen.pfodAppBase.ActivitySupport.MessageBuffer;
import au.com.ralmefen.pfodAppBase.menu.SizeUnit;

import com.google.zxing.integration.android.IntentResult;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Static helpers shared by the activities: display sizing, quiet reflection, the SMS base64
 * framing, hex and key conversion, and text escaping.
 */
public class TextFilter {

    /**
     * @param activity
     * @return true if activity is a SimpleBaseActivity
     */
    public static boolean isSimpleBaseActivity(Activity activity) {
        return activity instanceof SimpleBaseActivity;
    }

    /**
     * @param metrics
     * @return screen width in pixels
     */
    public static int getScreenWidth(DisplayMetrics metrics) {
        return metrics.widthPixels;
    }

    /**
     * @param metrics
     * @return dp converted to pixels using the x dpi
     */
    public static int dpToPxX(DisplayMetrics metrics, int dp) {
        // Truncates toward zero, e.g. 10dp at an xdpi of 320 gives 20px. Uses the physical x dpi,
        // not metrics.density.
        int ix = (int) (dp * metrics.xdpi / 160);
        return ix;
    }

    /**
     * @param metrics
     * @param unit SizeUnit to scale by
     * @return density scale for the unit, 1 for SizeUnit.NONE
     */
    public static float getDensityScale( DisplayMetrics metrics, SizeUnit unit){
        // NONE returns 1 without reading metrics; other units divide density by the unit's default
        // value.
        if (unit == SizeUnit.NONE ) {
            return 1.0f ;
        }
        return metrics.density/unit.getDefaultValue();
    }

    /**
     * @param metrics
     * @return dp converted to pixels using the y dpi
     */
    public static int dpToPxY(DisplayMetrics metrics, int dp) {
        // Same as dpToPxX but with the vertical dpi, which can differ from xdpi.
        int iy = (int) (dp * metrics.ydpi / 160);
        return iy;
    }

    /**
     * Searches only methods declared on the runtime class, not inherited ones. Returns the first
     * method with the given name and parameter count, public or not. paramTypes must not be null.
     */
    public static Method findDeclaredMethod(Object instance, String objName, Class[] paramTypes) {
        Class c = instance.getClass();
        Method[] methods = c.getDeclaredMethods();
        for (Method m : methods) {
            String name = m.getName();
            if (name.equals(objName)) {
                int mod = m.getModifiers();
                Class[] classes = m.getParameterTypes();
                if (paramTypes.length == classes.length) {
                    for (int i = 0; i < classes.length; i++) {
                        if (!classes[i].equals(paramTypes[i])) {
                            // a parameter mismatch does not stop the match
                        }
                    }
                    if ((mod & Modifier.PUBLIC) == Modifier.PUBLIC) {
                        return m;
                    } else {
                        return m;
                    }
                }
            }
        }
        return null;
    }

    // set accessible and invoke quietly
    public static Object invokeAccessible(Object instance, Method m, Object[] args) {
        Object result = null;
        try {
            // Needed so a non-public method found by findDeclaredMethod can be called.
            m.setAccessible(true);
            // Any failure, including an exception thrown by the method itself, returns null. So
            // null can't be told apart from a null or void result.
            result = m.invoke(instance, args);
        } catch (Throwable t) {
            //Ignore, return null
        }
        return result;
    }

    /**
     * find public method, null if not found
     * @param instance
     * @param objName
     * @param paramTypes
     * @return
     */
    public static Method findPublicMethod(Object instance, String objName, Class[] paramTypes) {
        Method m = null;
        try {
            Class c = instance.getClass();
            // getMethod also finds inherited public methods, and a null paramTypes counts as no
            // parameters.
            m = c.getMethod(objName, paramTypes);
        } catch (Throwable t) {
            //Ignore, return null
        }
        return m;
    }

    // invoke quietly
    public static Object invokeQuietly(Method m, Object instance, Object[] args) {
        Object result = null;
        try {
            result = m.invoke(instance, args);
        } catch (Throwable t) {
            //Ignore, return null
        }
        return result;
    }



    /**
     * Any size the lookup could not fill stays 0. Reflection lets the same code run on SDK levels
     * with and without getSize(Point).
     */
    public static Point getDisplaySize(Display display){
        Point size = new Point();
        int sdk =  Build.VERSION.SDK_INT;
        if(sdk >= 13) {
            Class[] paramTypes = { Point.class };
            Method m = findPublicMethod(display, "getSize", paramTypes);
            if (m != null) {
                Object args[] = { size };
                // getSize fills size in place, so the return value is not used.
                invokeQuietly(m, display, args);
            }
        } else {
            Method m = findPublicMethod(display, "getWidth", null);
            if (m != null) {
                int w = (int) (Integer) invokeQuietly(m, display, null);
                size.x = w;
            }
            m = findPublicMethod(display, "getHeight", null);
            if (m != null) {
                int h = (int) (Integer) invokeQuietly(m, display, null);
                size.y = h;
            }
        }
        return size;
    }


    public static int toUnsigned(byte b) {

        // Masks off the sign extension, e.g. (byte)0xFF gives 255, not -1.
        return b & 0xFF;
    }


	/*
	 * Encoding alphabet, the index of a char is its 6-bit value
	 */

    private static final char[] ALPHABET
            = (" +0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz").toCharArray();

    /*
     * Each SMS msg is: 2 chars msgNo, 2 chars count, then the data
     * 1 base64 quad encodes 3 bytes
     */
    static byte[] buffer = new byte[3 * 39];

    /**
     * Writes the low 24 bits as four 6-bit chars, most significant first. Higher bits are dropped.
     */
    private static int writeBase64Quad(int i0, char[] smsBuf, int pos) {
        smsBuf[pos++] = ALPHABET[(i0 >> 18) & 0x3f];
        smsBuf[pos++] = ALPHABET[(i0 >> 12) & 0x3F];
        smsBuf[pos++] = ALPHABET[(i0 >> 6) & 0x3F];
        smsBuf[pos++] = ALPHABET[i0 & 0x3F];
        return pos;
    }

    /**
     * Writes only the low 12 bits, so values must lie in 0..4095. For example, 131 gives
     * ALPHABET[2] then ALPHABET[3], which is "01".
     */
    private static int writeBase64Pair(int i15to0, char[] smsBuf, int pos) {
        smsBuf[pos++] = ALPHABET[(i15to0 >> 6) & 0x3F];
        smsBuf[pos++] = ALPHABET[i15to0 & 0x3F];
        return pos;
    }

    // reads 2 chars, returns 12 bit unsigned value
    private static int readBase64Pair(char[] data, int pos) {
        // Inverse of writeBase64Pair: "01" gives 2*64 + 3 = 131.
        int val = (alphabetIndex(data[pos++]) << 6) & 0x0FC0; // top 6-bits of value
        val += (alphabetIndex(data[pos++])) & 0x3F;  // bottom 6-bits of value
        return val;
    }

    public static int alphabetIndex(char zdc) {
        // The index in ALPHABET is the 6-bit value, so a space maps to 0. Any char outside
        // ALPHABET throws, and decodeSmsMessage turns that into an error message.
        int i = (new String(ALPHABET)).indexOf(zdc);
        if (i < 0) {
            throw new RuntimeException("Invalid char in encodes SMS msg. '" + zdc + "'");
        }
        return i;
    }


    /**
     * Decodes one SMS into messageBuffer, which is reset first and always returned. Failures are
     * reported through setError, not thrown.
     */
    public static MessageBuffer decodeSmsMessage(int totalCount, int currentMsgNo, String smsMsg
            , MessageBuffer messageBuffer) {
        char[] data = smsMsg.toCharArray();
        int len;
        messageBuffer.reset();
        try {
            len = data.length;
            // 160 chars is 4 header chars plus 39 quads, which is what base64Encode produces from
            // its 117-byte buffer.
            if ((len == 0) || (len > 160) || (len % 4 != 0)) {
                // empty, too long or not a multiple of 4 chars
                messageBuffer.setError("Invalid SMS msg length:" + len);
                return messageBuffer;
            }
            int pos = 0;
            // In the header, the first pair is the message number and the second is compared with
            // totalCount. Each pair holds 12 bits.
            int smsMsgNo = readBase64Pair(data, pos);
            pos += 2;
            int smsTotalCount = readBase64Pair(data, pos);
            pos += 2;
            // Message number 0 is kept even when its count differs from totalCount or it is below
            // currentMsgNo.
            if (smsTotalCount != totalCount && smsMsgNo != 0) {
                // ignore this partial
                messageBuffer.reset();
                return messageBuffer;
            }

            if (smsMsgNo < currentMsgNo && smsMsgNo != 0) {
                // old message, so ignore
                messageBuffer.reset();
                return messageBuffer;
            } else {

                messageBuffer.setMsgNo(smsMsgNo);
                while (pos < len) {
                    // Each quad rebuilds 24 bits, i.e. three bytes, and hands them to appendBytes
                    // as one int.
                    int b = (alphabetIndex(data[pos++]) << 18) & 0x00FC0000;
                    b += (alphabetIndex(data[pos++]) << 12) & 0x0003F000;
                    b += (alphabetIndex(data[pos++]) << 6) & 0x00000FC0;
                    b += (alphabetIndex(data[pos++])) & 0x0000003F;
                    if (messageBuffer.appendBytes(b)) {
                        // buffer full
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            // Some exceptions carry no message, so the class name is used and the error text is
            // never null.
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.getClass().getName();
            }
            messageBuffer.setError(msg);
        }
        return messageBuffer;
    }

    /**
     * Encodes up to 117 bytes (buffer.length) from byteSource2's position into a string stored
     * with setName. buffer is shared by all calls, so calls must not overlap.
     */
    public static void base64Encode(int chunkNo, int msgNo, ByteSource2 byteSource2) {
        // encodes up to buffer.length bytes from the current position of byteSource2
        int srcPos = byteSource2.getPosition();
        int totalCount;
        int rawLen = byteSource2.getData().length - srcPos;
        if (rawLen >= buffer.length) {
            // more than a full buffer waiting
            totalCount = buffer.length;
            rawLen = totalCount;
            System.arraycopy(byteSource2.getData(), srcPos, buffer, 0, totalCount);

        } else {
            // less than a full buffer waiting
            // pad out to a multiple of 3 bytes in buffer
            totalCount = rawLen;
            System.arraycopy(byteSource2.getData(), srcPos, buffer, 0, totalCount);
            // Zero bytes are added until the length is a multiple of 3: 5 bytes get one, 4 bytes
            // get two.
            int pad = rawLen % 3;
            while (pad > 0 && pad < 3) {
                buffer[rawLen++] = 0; // zero fill
                pad++;
            }
        }
        // data to encode is now padded out to a mult of 3 bytes
        char[] teststrdata = new char[(rawLen / 3) * 4 + 4]; // 4 extra for the two pairs
        int strPos = 0;
        // msgNo and chunkNo must each fit in 12 bits.
        strPos = writeBase64Pair(msgNo, teststrdata, strPos);
        strPos = writeBase64Pair(chunkNo, teststrdata, strPos);

        int bufLen = 0;
        while (bufLen < rawLen) {
            int b = (buffer[bufLen++] & 0xff) << 16;
            b += (buffer[bufLen++] & 0xff) << 8;
            b += (buffer[bufLen++] & 0xff);
            strPos = writeBase64Quad(b, teststrdata, strPos);
        }
        byteSource2.setName(new String(teststrdata));
        // Advances by totalCount, not the padded rawLen, so the zero fill is never counted as
        // consumed data.
        byteSource2.setPosition(srcPos + totalCount); // consumed totalCount bytes this round
    }

    public static boolean isPfodMessage(byte[] data) {
        // True only when data starts with the three bytes "{!}".
        return (data.length >= 3 && data[0] == '{' && data[1] == '!' && data[2] == '}');
    }


    // generate a hex encode of len byte from bytes array
    public static String bytesToHex(byte[] bytes, int len) {
        // Only the first len bytes are encoded; a len beyond the array throws.
        if (bytes.length < len) {
            throw new IllegalArgumentException("len:" + len + " longer the array length:" + bytes.length);
        }
        StringBuilder sb = new StringBuilder(2 * len);
        // Each byte gives two upper-case digits. The byte is sign-extended before >>>, so the &
        // 0xf is what keeps only the high nibble, e.g. (byte)0xF0 gives 'F'.
        for (int i = 0; i < len; i++) {
            // turn byte into 2 hex digits
            sb.append(HEX_DIGITS[(bytes[i] >>> 4) & 0xf]);
            sb.append(HEX_DIGITS[bytes[i] & 0xf]);
        }
        return sb.toString();
    }

    // generate a 2 digit hex encode of the low byte of b
    public static String byteToHex(int b) {
        // Only the low 8 bits of b are kept, e.g. 0x1FF gives "FF".
        byte[] bytes = new byte[]{(byte) b};
        return bytesToHex(bytes, 1);
    }


    public static boolean isHexString(String str) {
        // Checks the UTF-8 bytes. Any non-ASCII char encodes to bytes with the top bit set, which
        // are negative and fail every range. An empty string returns true.
        byte[] bytes = toUtf8Bytes(str);
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            if ((b < '0' || b > '9') && (b < 'a' || b > 'f') && (b < 'A' || b > 'F')) {
                return false;
            }
        }
        return true;
    }



    /**
     * Reads 4 chars from pos as 6-bit values into a 24-bit int. Positions past the end count as 0,
     * so short input is zero-padded on the right.
     */
    private static int readBase64Chunk(byte[] bytes, int pos) {
        // read 4 bytes that will expand to 3 bytes when decoded
        int base64_value = 0;
        int c = 0;
        for (int i = 0; i < 4; i++) {
            // pad ends of bytes with 0x0
            c = 0;
            if (pos < bytes.length) {
                c = base64Value(bytes[pos++]);
            }
            base64_value <<= 6;
            // Masking keeps only 6 bits of whatever base64Value returns.
            base64_value += c & 0x3F;
        }

        return base64_value;
    }


    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();



    /**
     * Null, blank and base64 input always give a new 16-byte array; a hex key is converted as
     * given.
     */
    public static byte[] toKeyBytes(String shortKey) {
        byte[] myKey = new byte[16];
        for (int i = 0; i < myKey.length; i++) {
            myKey[i] = 0;
        }
        if (shortKey ==  null) {
            // leave as all 0's
            return myKey;
        }else {
            shortKey = shortKey.trim();
            if (shortKey.length() == 0) {
                // leave as all 0's
                return myKey;
            }
            // Any key made only of hex digits, in either case, goes this way and never through
            // base64.
            if (isHexString(shortKey)) {
                //pad short key with 0's
                StringBuilder sb = new StringBuilder(shortKey);
                // Pads on the right to 32 digits, so "AB" gives 0xAB followed by 15 zero bytes. A
                // hex key longer than 32 digits is not cut, so more than 16 bytes come back, and
                // an odd length over 32 throws.
                for (int i = shortKey.length(); i < 2 * myKey.length; i++) {
                    sb.append('0');
                }
                shortKey = sb.toString();
                return hexStringToBytes(shortKey);
            } else {
                // treat as base64 chars
                byte[] shortKeyBytes = toUtf8Bytes(shortKey);

                // Six chunks of 4 chars give 18 bytes. Only the first 16 are kept, and chars past
                // the 24th are ignored.
                byte[] tempShort = new byte[18];
                // decode the first 24 chars into 18 bytes, 4 chars -> 3 bytes
                int tempShortPos = 0;
                for (int i = 0; i < 6; i++) {
                    int chunk = readBase64Chunk(shortKeyBytes, i * 4);
                    tempShort[tempShortPos++] = (byte) ((chunk >>> 16) & 0xff);
                    tempShort[tempShortPos++] = (byte) ((chunk >>> 8) & 0xff);
                    tempShort[tempShortPos++] = (byte) (chunk & 0xff);
                }

                for (int i = 0; i < myKey.length && i < tempShort.length; i++) {
                    myKey[i] = tempShort[i];
                }
                return myKey;
            }
        }
    }


    /**
     * For example, "0aFF" gives {0x0A, 0xFF}. An empty string gives an empty array, and any
     * non-hex char throws from hexDigitValue.
     */
    public static byte[] hexStringToBytes(String hexString) {
        // assumes hexString is made of hex digits only, remove any spaces before calling
        if ((hexString.length() % 2) != 0) {
            throw new IllegalArgumentException("Must have even number of HexDigits '" + hexString + "'");
        }
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++){
            // ith byte made by 2 digits where 1st is MS digit and 2nd is LS digit
            int hi = 16 * hexDigitValue(hexString.charAt(2 * i));
            bytes[i] = (byte) (hi + hexDigitValue(hexString.charAt((2 * i) + 1))); // add MS and LS together
        }
        return bytes;
    }



    /**
     * Accepts both cases and throws for anything else.
     */
    public static int hexDigitValue(char hex) {
        if (hex >= '0' && hex <= '9') {
            return (hex - '0');
        } else if (hex >= 'a' && hex <= 'f') {
            return ((hex - 'a') + 10);
        } else if (hex >= 'A' && hex <= 'F') {
            return ((hex - 'A') + 10);
        } else {
            throw new IllegalArgumentException(" " + hex + " is not a Hex Digit.");
        }
    }


    /*
     * base64 = a-z, A-Z, 0-9, (, )
     * using () instead of /,+
     */
    public static int base64Value(byte base64) {
        // Value ranges are a-z 0..25, A-Z 26..51, 0-9 52..61, '(' 62 and ')' 63. This order
        // differs from the ALPHABET used for SMS.
        if (base64 >= 'a' && base64 <= 'z') {
            return (base64 - 'a');
        }
        if (base64 >= 'A' && base64 <= 'Z') {
            return (base64 - 'A') + 26;
        }
        if (base64 == '(') {
            return 62;
        }

        if (base64 == ')') {
            return 63;
        }
        // Any other byte is not rejected but goes through the digit formula. The & 0xFF makes
        // negative bytes count as 128..255.
        int ubase64 = (base64 & 0xFF) - '0' + 52;
        return ubase64; // assume digit-0 starts sequence
    }

    /**
     * The sign is dropped, so 255 and -255 both give "0000ff". Output is lower case with at least
     * 6 digits, and longer values are not cut.
     */
    public static String toPaddedHex(int val) {
        if (val < 0) {
            val = -val;
        }
        String result = Integer.toHexString(val);
        while (result.length() < 6) {
            result = "0" + result; // zero pad
        }
        return result;
    }

    /**
     * encode as UTF-8, falling back to US-ASCII then the default charset
     * @param str
     * @return
     */
    final public static byte[] toUtf8Bytes(String str) {
        // Starts from the default charset so something is returned even if both named charsets
        // fail.
        byte[] bytes = str.getBytes();
        try {
            bytes = str.getBytes("UTF-8");
        } catch (Throwable t) {
            try {
                bytes = str.getBytes("US-ASCII");
            } catch (Throwable t2) {
                // nothing else to do
            }
        }
        return bytes;
    }

      /**
     * decode as UTF-8, falling back to US-ASCII then the default charset
     * @param bytes
     * @return
     */
    final public static String decodeUtf8(byte[] bytes, int len) {
        return  decodeUtf8Range(bytes,0, len);
    }


    /**
     * decode as UTF-8, falling back to US-ASCII then the default charset
     * @param bytes
     * @return
     */
    final public static String decodeUtf8Range(byte[] bytes, int off, int len) {
        // An out-of-range off or len throws here, outside the try; the fallbacks only cover a
        // charset failure.
        String str = new String(bytes, off,len);
        try {
            str = new String(bytes, off, len,"UTF-8");
        } catch (Throwable t) {
            try {
                str = new String(bytes, off, len,"US-ASCII");
            } catch (Throwable t2) {
                // nothing else to do
            }
        }
        return str;
    }

    /**
     * Convert \\uHHHH to char
     * @param subT
     * @return char
     */
    public static String unescapeUnicode( String subT) {
        // Replaces a backslash, 'u' and 4 hex digits with that char; any other backslash is kept
        // as is.
        int len = subT.length();
        StringBuilder unescapedS = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            // Needs 6 chars from i: the backslash, 'u' and 4 digits.
            if ((subT.charAt(i) == '\\') && (((i + (6 - 1)) < len)) && (subT.charAt(i + 1) == 'u')) {
                // found start
                int hhhhMaxlen = 4; // max 4 hex digits
                int numDigits = hhhhMaxlen;
                if ((2 + i + numDigits) > subT.length()) {
                    // not enough digits before end of string
                    unescapedS.append(subT.charAt(i));
                    continue;
                }
                CharSequence cs = subT.subSequence((2 + i), (2 + i + 0 + numDigits));
                int newChar = -1;
                try {
                    // Spaces and one leading '+' are removed before parsing. A parse failure keeps
                    // the backslash and carries on with the next char.
                    newChar = Integer.parseInt(TextFilter.stripPlusPrefix(cs.toString()), 16);
                    unescapedS.append((char) newChar);
                    // adjust i past new chars
                    i = i + 2 + numDigits - 1;// -1 for i++ of for loop
                    continue;
                } catch (NumberFormatException e) {
                    // not hhhh digits following
                    unescapedS.append(subT.charAt(i));
                    continue;
                }
            } // found \
            unescapedS.append(subT.charAt(i));
        }

        return unescapedS.toString();
    }

    public static void showErrorToast(String msg) {
        // PfodBaseActivity2.currentInstance must be set. Views are inflated here, so call this from the
        // main thread.
        Activity activity = PfodBaseActivity2.currentInstance;
        Application application = PfodBaseActivity2.currentInstance.getApplication();
        View layout = activity.getLayoutInflater()
                .inflate(LayoutIds.error_toast_layout, (ViewGroup) activity.findViewById(ViewIds.toast_layout_root));
        TextView text = (TextView) layout.findViewById(ViewIds.text);
        text.setText(msg);
        // The Toast uses the application context rather than the activity.
        Toast toast = new Toast(application.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    /**
     * Compares by class name; null gives false.
     */
    public static boolean isSpecialActivity(Class cls){
        if (cls == null) {
            return false;
        }
        String clsName = cls.getName();
        if (clsName.equals(DebugViewActivity.class.getName())
                || clsName.equals(AboutViewActivity.class.getName())
                || clsName.equals(RawDataViewActivity.class.getName())
                ){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null stays null. Otherwise the string is trimmed and one leading '+' dropped, so "++1" gives
     * "+1".
     */
    public static String stripPlusPrefix(String aString) {
        if (aString == null) {
            aString = null;
        } else {
            aString = aString.trim();
            if (aString.startsWith("+")) {
                aString = aString.substring(1);
            }
        }
        return aString;
    }


    public static String removeWhitespace(String p) {
        // null to empty String, strips out any whitespace
        if (p == null) {
            return "";
        } else {
            // Removes every whitespace char, not just the ends, e.g. "a b\tc" gives "abc".
            return p.replaceAll("\\s", "");
        }
    }

    public static String escapeHtml(String p) {
// null to empty String
        if (p == null) {
            return "";
        } else {
            // '&' must be replaced first, or the '&' in the entities added after it would be
            // escaped again and "<" would end as "&amp;lt;".
            return p.replaceAll("&", "&amp;")
                    .replaceAll("`", "&#96;")
                    .replaceAll("\\{", "&#123;")
                    .replaceAll("\\|", "&#124;")
                    .replaceAll("\\}", "&#125;")
                    .replaceAll("\\<", "&lt;")
                    .replaceAll("\\\\", "&#92;");
            // replace "\" char with &#92;
        }

    }

    public static boolean isAsciiLetter(char c) {
        // ASCII only, unlike Character.isLetter, so accented letters give false.
        if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
            return true;
        }
        return false;
    }

    public static boolean isAsciiDigit(char c) {
        if (('0' <= c && c <= '9')) {
            return true;
        }
        return false;
    }

    public static boolean isAsciiLetterOrDigit(char c) {
        return isAsciiLetter(c) || isAsciiDigit(c);
    }

    public static String getMsgCmd(Bundle bundle) {
        String msgCmd = "";
        if (bundle != null) {
            // Never returns null: a missing bundle or key gives "".
            msgCmd = bundle.getString("au.com.ralmefen.pfodAppBase.msgCmd");
            if (msgCmd == null) {
                msgCmd = "";
            }
        }
        return msgCmd;
    }

    public static int getRefreshMs(Bundle bundle) {
        int ms = 0;
        if (bundle != null) {
            // A missing key also gives 0, Bundle.getInt's default.
            ms = bundle.getInt("au.com.ralmefen.pfodAppBase.refreshMs");
        }
        return ms;
    }

    public static void setRefreshMs(Bundle bundle, int refresh) {
        // A null bundle is ignored.
        if (bundle != null) {
            bundle.putInt("au.com.ralmefen.pfodAppBase.refreshMs", refresh);
        }
    }

    /**
     * Returns null for a null result, or when its contents are null or its format is not "QR_CODE". Otherwise
     * returns the first non-blank line, or the line two below it when that line is
     * "pfodWifiConfigV1".
     */
    public static String extractQrPayload(IntentResult result) {
        if (result == null) {
            return null;
        }
        String qr = null;
        if (result.getContents() != null
                && "QR_CODE".equals(result.getFormatName())) {
            qr = result.getContents();
            String[] fields = qr.split("\\n");
            // split drops trailing empty strings, so text of only newlines gives an empty array.
            if (fields.length < 1) {
                return null; // nothing there
            }
            // now clean up
            for (int i = 0; i < fields.length; i++) {
                fields[i] = fields[i].trim();
            }
            // check if first is pfodWifiConfigV1 string
            int index = 0;
            // skip blank lines
            while (index < fields.length && fields[index].length() <= 0) {
                index++;
            }
            if (index >= fields.length) {
                return null; // only blank lines
            }
            String header = (fields[index]).trim();
            if (!"pfodWifiConfigV1".equals(header)) {
                qr = fields[index];
            } else {
                // the payload is 2 lines after the header
                if (index + 2 >= fields.length) {
                    // Null when the header has fewer than two lines after it.
                    return null;
                }
                qr = fields[index + 2];
            }

        }
        return qr;
    }

}
