/*
 * Callback given an EditTextBack view together with a text string.
 */
package au.com.ralmefen.pfodAppBase;

public interface EditTextBackListener {
    public void onEditTextUpdated(EditTextBack view, String s);
}
