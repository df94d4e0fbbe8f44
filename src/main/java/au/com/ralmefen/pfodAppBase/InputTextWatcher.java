/*
 * Connects the slider screen's numeric input field to XSliderViewActivity by passing the whole
 * text to applyInputText after every change; the other two watcher callbacks do nothing.
 */
package au.com.ralmefen.pfodAppBase;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands each edit of the numeric input text to the slider screen, which checks it against the
 * range and keeps it as the value to send.
 */
class InputTextWatcher implements TextWatcher {
    final XSliderViewActivity activity;

    InputTextWatcher(XSliderViewActivity activity) {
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
        // Runs after any change to the field, including text set from code, and always passes the
        // full current text, not just the edit.
        activity.applyInputText(s.toString());
    }
}
