/*
 * Extends DismissListener with the screen operations a host offers: title, progress, state
 * restore, messages, buttons and clearing.
 */
package au.com.ralmefen.pfodAppBase;

import android.os.Bundle;

public interface NavigationHost extends DismissListener {

    public void setTitleText(String s);

    void showProgress(boolean b, boolean b1);

    boolean restoreState(Bundle savedInstanceState);

    void showMessage(String msg);

    void setButtonsEnabled(boolean state);

    void clearDisplay();
}
