/*
 * Carries a menu row's two text views as one object; both fields are final and set only in the
 * constructor.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.widget.TextView;

/**
 * Tag of a menu row: its text and divider views, either of which may be absent.
 */
class RowHolder {
    final TextView text;
    final TextView textLine;

    RowHolder(TextView text, TextView textLine) {
        this.text = text;
        this.textLine = textLine;
    }
}
