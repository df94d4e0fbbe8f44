/*
 * Copies a byte array while turning lone CR and lone LF line ends into CRLF; read getBuffer only
 * up to getLength.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

public class NewlineConverter
{
    private byte[] buffer;
    private int length;
    private byte lastByte = 0;

    public NewlineConverter(byte[] data)
    {
        // Each input byte gives at most two output bytes, so double the input length always fits.
        buffer = new byte[data.length * 2];
        length = 0;

        for (int i= 0; i < data.length; i++)
        {
            appendNormalized(data[i]);
        }
    }

    public byte[] getBuffer()
    {
        return buffer;
    }

    public int getLength()
    {
        return length;
    }

    // converts CR, LF and CRLF line ends to CRLF
    private void appendNormalized(byte value)
    {
        if (value == '\r')
        {
            buffer[length++] = value;
            buffer[length++] = '\n';
        }
        else if (value== '\n')
        {
            // An LF right after a CR is dropped, since the CR already wrote CRLF: "a\r\nb" and
            // "a\nb" both give "a\r\nb".
            if (lastByte != '\r')
            {
                buffer[length++] = '\r';
                buffer[length++] = value;
            }
        }
        else
        {
            buffer[length++] = value;
        }
        lastByte = value;
    }
}
