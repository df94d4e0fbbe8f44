package au.com.ralmefen.pfodAppBase;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A class for the input view text watcher methods
 * 
 */

class TextInputWatcher implements TextWatcher {

  final TextInputViewActivity activity;

  TextInputWatcher(TextInputViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // nothing
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // nothing
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Without a command, the text is left untouched and nothing is stored.
    if (activity.cmd == null) {
      activity.onDismiss();
      return;
    }
    String in = s.toString();
    String out = TextFilter.unescapeUnicode(in);
    // setText fires this watcher again with the shorter text; the length check stops repeats once
    // unescaping shrinks nothing.
    if (out.length() < in.length()) {
      activity.inputView.setText(out);
      return;
    }
    boolean rejectKey = false;
    Editable editable = s;
    // check it does not contain special chars
    for (int i = editable.length() - 1; i >= 0; i--) {
      char ch = editable.charAt(i);
      // check each char
      int j = activity.specialChars.lastIndexOf(ch);
      if (j >= 0) {
        // found on invalid char,
        editable = editable.delete(i, i + 1);
        rejectKey = true;
      }
    }
    // editable updated
    s = editable;
    if (rejectKey) {
      activity.invalid = true;
    }
    boolean accept = true;
    // Only one trailing char is trimmed per call; accepting keeps the length error shown until an
    // accepted edit.
    if (activity.exceedsMaxLength(s, activity.maxLength)) {
      accept = false;
      activity.accepting = true;
      // delete last char
      s = s.delete(s.length() - 1, s.length());
    } else if (rejectKey) {
      accept = false;
    }
    if (activity.invalid) {
      activity.inputView.setError("The chars { } | ` ~ can not be entered.\n Use their &#nnn; escape sequences instead.");
    }
    // show max length error if max length exceeded
    if (activity.accepting) {
      activity.inputView.setError("Reached " + activity.maxLength + " chars input limit.");
    }
    // The flags stay set through rejected edits and are cleared only by an edit that needs no
    // change.
    if (accept) {
      activity.accepting = false;
      activity.invalid = false;
    }
    // store input value
    activity.deviceConnection.getBundle().putString("au.com.ralmefen.pfodAppBase.textInputText", s.toString());
  }
}
