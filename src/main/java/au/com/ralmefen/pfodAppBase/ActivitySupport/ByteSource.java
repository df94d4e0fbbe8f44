/*
 * Supplies a char array on request through getChars.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

public interface ByteSource {
    char[] getChars();
}
