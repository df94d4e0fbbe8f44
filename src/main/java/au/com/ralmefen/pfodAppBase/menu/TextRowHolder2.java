/*
 * Keeps the text, text line and row views of a text row, plus the row number set later by
 * setRowIndex; the constructor wires a TextRowClickListener2 that reads this holder to the text
 * view.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.ViewGroup;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.SelectableListView;

/**
 * Holds the results of findViewById
 *
 *
 */
class TextRowHolder2 {
    final TextView textView;
    int rowIndex;
    final ViewGroup rowView;
    final TextView textLineView;
    MenuData source;

    final void setRowIndex(int rIndex) {
        rowIndex = rIndex;
    }

    TextRowHolder2(TextView t, TextView tl, ViewGroup v, MenuData md,
                      SelectableListView tankMenu) {
        textView = t;
        rowView = v;
        textLineView = tl;
        this.textView.setOnClickListener(new TextRowClickListener2(this, tankMenu));
        this.source = md;
    }

}
