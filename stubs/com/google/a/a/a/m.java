// Stand-in for the licence verification library's LicenseCheckerCallback (obfuscated as
// com.google.a.a.a.m): a(reason) allow, b(reason) don't allow, c(code) application error.
package com.google.a.a.a;

public interface m {
  void a(int reason);

  void b(int reason);

  void c(int errorCode);
}
