// Stand-in for the licence verification library's server-managed policy (obfuscated as
// com.google.a.a.a.t). It holds nothing; the stand-in checker refuses whatever the policy.
package com.google.a.a.a;

import android.content.Context;

public class t {
  /**
   * Ignores both arguments, which the library's policy uses to read its stored state.
   */
  public t(Context context, a_2 obfuscator) {}
}
