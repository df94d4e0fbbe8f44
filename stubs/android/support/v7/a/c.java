// Stand-in for the support library's ActionBar.OnMenuVisibilityListener (appcompat-v7,
// obfuscated as android.support.v7.a.c).
package android.support.v7.a;

public interface c {
  void a(boolean visible);
}
