/*
 * Rewrites an EditText's content when input breaks the length or whitespace rules. It rebuilds the
 * kept characters in a StringBuilder and writes them back only if something was dropped, leaving
 * valid input untouched.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Limits an EditText to 32 chars, dropping leading spaces and stopping at a line break
 */

public class LengthLimitingWatcher implements TextWatcher {
    private final EditText editText;

    public LengthLimitingWatcher(EditText editText) {
        this.editText = editText;
    }


    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        boolean altered = false;
        StringBuilder sb = new StringBuilder(str.length());
        int len = str.length();
        int lenS = 0;
        boolean firstCharSoIgnoreSpaces = true;
        // Only a 33rd character trips the limit: text of exactly 32 kept characters ends the loop
        // with altered still false, while 40 letters keep the first 32.
        for (int i = 0; (i < len); i++) {
            if (lenS >= 32) {
                altered = true;
                // stop processing any more chars
                break;
            }
            char c = str.charAt(i);
            // Character.isSpaceChar does not match a tab, so a tab is kept as an ordinary
            // character and ends the leading-space skip. Example: two spaces, ab, a newline, cd
            // becomes ab.
            if (Character.isSpaceChar(c) || (c == '\n') || (c == '\r')) {
                if (firstCharSoIgnoreSpaces) {
                    altered = true;
                    // skip space
                    continue;
                } else {
                    if ((c == '\n') || (c == '\r')) {
                        altered = true;
                        // stop here
                        break;
                    }
                    // keep embeded spaces
                    sb.append(c);
                    lenS++;
                }
            } else {
                firstCharSoIgnoreSpaces = false;
                sb.append(c);
                lenS++;
            }
        }
        // If this watcher is attached to editText, setText re-enters afterTextChanged; the
        // rewritten text needs no further change, so altered stays false and the recursion ends.
        // The cursor is then moved to the end of the new text.
        if (altered) {
            str = sb.toString();
            len = str.length();
            // reset text
            editText.setText(str);
            // restore cursor to end
            editText.setSelection(len, len); // places cursor at end
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
