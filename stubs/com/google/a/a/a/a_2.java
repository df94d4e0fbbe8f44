// Stand-in for the licence verification library's obfuscator (obfuscated as
// com.google.a.a.a.a_2). It only holds what it is given; the stand-in checker never reads it.
package com.google.a.a.a;

public class a_2 {
  /**
   * Ignores all three arguments; the library builds its cipher from them.
   */
  public a_2(byte[] salt, String packageName, String deviceId) {}
}
