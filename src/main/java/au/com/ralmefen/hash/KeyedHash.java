/*
 * Computes a keyed 64-bit hash with the round structure of SipHash-2-4. setKey mixes a 16-byte key
 * into four state words. update compresses each full 8-byte block with two rounds, and finish pads
 * the last block, runs four more rounds and folds the state into one long. Call setKey first;
 * finish changes the state, so each new message needs setKey again.
 */
package au.com.ralmefen.hash;

public class KeyedHash {

  static int BLOCK_SIZE = 8;

  private long v0;
  private long v1;
  private long v2;
  private long v3;
  private long pending;
  /**
   * Wraps as a byte, so it holds the message length modulo 256; finish reads it before its padding
   * bytes raise it further.
   */
  private byte byteCount = 0;

  public void setKey(byte[] key) {
    if (key.length != 16) {
      throw new IllegalArgumentException("Key must be exactly 16 bytes.");
    }

    v0 = 0x736f6d6570736575L;
    v1 = 0x646f72616e646f6dL;
    v2 = 0x6c7967656e657261L;
    v3 = 0x7465646279746573L;

    // The key is read as two little-endian words, bytes 0 to 7 and 8 to 15.
    long k0 = readLong(key, 0);
    long k1 = readLong(key, 8);

    v0 = v0 ^ k0;
    v1 = v1 ^ k1;
    v2 = v2 ^ k0;
    v3 = v3 ^ k1;

    byteCount = 0;
    pending = 0;
    pendingCount = 0;
  }

  private int pendingCount = 0;
  public void update(byte in) {
    byteCount++;
    // Masking with 0xff stops a negative byte from sign-extending into higher bytes; for example
    // byte -1 at pendingCount 2 adds exactly 0xFF0000.
    pending |= ((long) in & 0xff) << (pendingCount * 8);
    pendingCount++;

    if (pendingCount >= BLOCK_SIZE) {
      v3 = v3 ^ pending;
      sipRound();
      sipRound();
      v0 = v0 ^ pending;

      pendingCount = 0;
      pending = 0;
    }
  }

  public long finish() {
    // Captured before padding, because each padding byte also goes through update and increments
    // byteCount.
    byte tail = byteCount;

    // Pad with zeros up to BLOCK_SIZE - 1 pending bytes
    while (pendingCount < BLOCK_SIZE - 1) {
      // Zero bytes are added until seven are pending, so the length byte below always completes
      // the final block, even when the message ended on a block boundary.
      update((byte)0);
    }

    // Add the byte count (mod 256) as the last byte
    update((byte) tail);

    v2 ^= 0xff;
    sipRound();
    sipRound();
    sipRound();
    sipRound();

    v0 = v0 ^ v1 ^ v2 ^ v3;

    return v0;
  }

  /**
   * Java masks shift counts to six bits, so offset 0 returns n unchanged;
   * rotateLeft(0x8000000000000001L, 1) gives 3.
   */
  public static long rotateLeft(long n, int offset) {
    // rotate within 64 bits
    return (n << offset) | (n >>> (64 - offset));
  }

  private void sipRound() {
      v0 = v0 + v1;
      v2 = v2 + v3;
      v1 = rotateLeft(v1, 13);
      v3 = rotateLeft(v3, 16);
      v1 = v1 ^ v0;
      v3 = v3 ^ v2;
      v0 = rotateLeft(v0, 32);

      v2 = v2 + v1;
      v0 = v0 + v3;
      v1 = rotateLeft(v1, 17);
      v3 = rotateLeft(v3, 21);
      v1 = v1 ^ v2;
      v3 = v3 ^ v0;
      v2 = rotateLeft(v2, 32);
  }

  /**
   * Little-endian: bytes 01 02 00 00 00 00 00 00 give 0x0201.
   */
  public static long readLong(byte input[], int offset) {
    if (input.length - offset < 8) {
      throw new IllegalArgumentException("Less then 8 bytes starting from offset:" + offset);
    }

    long a = 0;
    for (int i = 0; i < 8; i++) {
      a |= (((long) input[i + offset]) & 0xff) << (i * 8);
    }

    return a;
  }

  /**
   * Big-endian, the reverse of readLong's order, so 0x0201 becomes 00 00 00 00 00 00 02 01.
   */
  public static byte[] toBytes(long in) {
    byte[] result = new byte[8];

    for (int i = 0; i < 8; i++) {
      result[7 - i] = (byte) ((in >>> (i * 8)) & 0xff);
    }

    return result;
  }

  final private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
  public static final String toHexRange(final byte[] bytes, int offset, int len) {
    if (bytes.length - offset < len) {
      throw new IllegalArgumentException("Less then " + len + " bytes starting from offset:" + offset);
    }

    char[] hexChars = new char[len * 2];

    int pos = 0;
    for (int j = 0; j < len; j++) {
      int b = bytes[j + offset];
      // The unsigned shift and mask keep negative bytes in range: byte -1 gives index 15 twice,
      // producing FF.
      hexChars[pos++] = HEX_DIGITS[(b >>> 4) & 0x0F];
      hexChars[pos++] = HEX_DIGITS[b & 0x0F];
    }
    return new String(hexChars);
  }

  public static final String toHex(final byte[] hashed) {
    return toHexRange(hashed, 0, hashed.length);
  }

  public String toString() {
    String result = "";

    byte[] v = toBytes(v0);
    result += "v0=" + toHexRange(v, 0, v.length) + " ";
    v = toBytes(v1);
    result += "v1=" + toHexRange(v, 0, v.length) + " ";
    v = toBytes(v2);
    result += "v2=" + toHexRange(v, 0, v.length) + " ";
    v = toBytes(v3);
    result += "v3=" + toHexRange(v, 0, v.length) + " ";

    return result;
  }
}
