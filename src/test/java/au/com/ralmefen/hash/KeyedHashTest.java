/*
 * Checks KeyedHash against fixed 64-bit results for a key of bytes 0 to 15 and for messages of
 * bytes counting up from 0. It also checks that setKey discards bytes fed in before it.
 */
package au.com.ralmefen.hash;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyedHashTest {

  private static byte[] key() {
    byte[] key = new byte[16];
    for (int i = 0; i < key.length; i++) {
      key[i] = (byte) i;
    }
    return key;
  }

  private static long hash(KeyedHash hash, int length) {
    hash.setKey(key());
    for (int i = 0; i < length; i++) {
      hash.update((byte) i);
    }
    return hash.finish();
  }

  @Test
  public void hashesKnownMessages() {
    assertEquals(0x726fdb47dd0e0e31L, hash(new KeyedHash(), 0));
    assertEquals(0xa129ca6149be45e5L, hash(new KeyedHash(), 15));
  }

  @Test
  public void setKeyDropsAnAbandonedPartialBlock() {
    KeyedHash hash = new KeyedHash();
    hash.setKey(key());
    // These two bytes leave a block unfinished; hash calls setKey again, and the result must equal
    // that of a fresh instance.
    hash.update((byte) 0x55);
    hash.update((byte) 0x66);
    assertEquals(0xa129ca6149be45e5L, hash(hash, 15));
  }
}
