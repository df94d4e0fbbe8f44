/*
 * An EditText that hands its current text to a registered listener when the back key is released,
 * before the input method handles the key.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextBack extends EditText {

  public EditTextBack(Context context) {
    super(context);
  }

  public EditTextBack(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EditTextBack(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
      if (backListener != null) {
        backListener.onEditTextUpdated(this, this.getText().toString());
      }
    }
    // The event is not consumed, so the usual back handling, such as closing the keyboard, still
    // takes place.
    return super.onKeyPreIme(keyCode, event);
  }

  private EditTextBackListener backListener;

  public void setBackListener(EditTextBackListener backListener) {
    this.backListener = backListener;
  }
}
