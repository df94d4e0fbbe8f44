// Stand-in for the licence verification library's LicenseChecker (obfuscated as
// com.google.a.a.a.i). No licence server can be reached here, so every check is refused
// through the callback with the library's "not licensed" reason.
package com.google.a.a.a;

import android.content.Context;

public class i {
  /** The library's reason code for "not licensed". */
  public static final int NOT_LICENSED = 561;

  public i(Context context, t policy, String publicKey) {}

  /** Checks access: always refused. */
  public void a(m callback) {
    // Refuses at once, without first asking the policy as the library does.
    callback.b(NOT_LICENSED);
  }

  /** Releases the checker. */
  public void a() {}
}
