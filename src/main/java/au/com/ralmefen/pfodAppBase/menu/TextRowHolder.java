/*
 * Holds the views of one text row and picks its display text from the item's subtype. Active rows
 * get a click listener and a pass-through touch listener on the text view only. Disabled, hidden
 * and leading-flag rows get a touch consumer on the whole row, so their taps never reach a click
 * handler.
 */
package au.com.ralmefen.pfodAppBase.menu;

import au.com.ralmefen.pfodAppBase.SelectableListView;
import android.graphics.drawable.ShapeDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.StyledText;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StyledTextCache;

class TextRowHolder {
    final ViewGroup rowView;
    final MenuItem2 item;
    final LinearLayout layout;
    final int index;
    final TextView valueText;
    int position;

    TextRowHolder(int index, TextView textView, ViewGroup row, MenuItem2 item, LinearLayout rowLayout2, SelectableListView listView, ShapeDrawable defaultBackground, ShapeDrawable pressedBackground) {
        this.index = index;
        rowView = row;
        valueText = textView;
        layout = rowLayout2;
        this.item = item;
        // The listeners go on the text view, not the row view, so taps outside the text get no
        // click handling from this holder.
        if (!item.isDisabled() && !item.isHidden() && !item.getSubType().isLeadingFlag()) {
            valueText.setOnClickListener(new TextRowClickListener(this, item, listView));
            valueText.setOnTouchListener(new TextRowTouchListener(this));


        } else {
            // disabled
            row.setOnTouchListener(new TextRowTouchConsumer(this));
        }

    }

    /**
     * Label-text and button-text rows show the label and label-numeric rows show the slider label.
     * Every other subtype shows the item's error text.
     */
    public StyledText getDisplayText() {
        StyledText text;
        if ((item.getSubType() == RowSubtype.SUBTYPE_LABEL_TEXT) || (item.getSubType() == RowSubtype.SUBTYPE_BUTTON_TEXT)) {
            text = item.getLabel();
        } else if (item.getSubType() == RowSubtype.SUBTYPE_LABEL_NUMERIC) {
            text = item.getSliderLabel();
        } else {
            text = StyledTextCache.buildStyled(item.getErrorText());
        }
        return text;
    }

    final void setPosition(int pos) {
        position = pos;
    }
}
