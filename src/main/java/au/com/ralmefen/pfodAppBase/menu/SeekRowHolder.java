/*
 * Holds the views of one slider row plus the drag state it shares with its listeners: lastValue,
 * downValue and pendingUpdate. The constructor puts click, touch and seek listeners on every part
 * of an active row, or a single touch consumer on an inactive one. setProgressClamped turns raw
 * bar progress into an item step and moves the thumb back to a valid position. The change
 * listener, the click path and selectNextValue all pass their values through it.
 */
package au.com.ralmefen.pfodAppBase.menu;

import au.com.ralmefen.pfodAppBase.SelectableListView;
import android.graphics.drawable.ShapeDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanner;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StyledText;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;

class SeekRowHolder {
    final SeekBar seekBar;
    final ViewGroup rowView;
    final MenuItem2 item;
    final TextView valueText;
    final LinearLayout layout;
    final int index;
    final TextView textLeft;
    final TextView textRight;
    boolean pendingUpdate = true;
    /**
     * MAX_VALUE means nothing has been reported yet, so the first real step always differs from
     * it.
     */
    int lastValue = Integer.MAX_VALUE;
    int position;
    final int color;
    final SeekRowBuilder rowBuilder;
    int downValue = Integer.MAX_VALUE;

    SeekRowHolder(SeekRowBuilder rowBuilder, int aIndex, SeekBar seekBar, int color, TextView text, TextView text_left, TextView text_right, ViewGroup row, MenuItem2 item2, LinearLayout rowLayout2, SelectableListView selectable, ShapeDrawable defaultBackground, ShapeDrawable pressedBackground) {
        this.rowBuilder = rowBuilder;
        pendingUpdate = true;
        lastValue = Integer.MAX_VALUE;
        downValue = Integer.MAX_VALUE;
        index = aIndex;
        item = item2;
        this.seekBar = seekBar;
        rowView = row;
        valueText = text;
        layout = rowLayout2;
        textLeft = text_left;
        textRight = text_right;
        this.color = color;
        // Only active rows get listeners. Disabled, hidden and leading-flag rows get a consumer on
        // the row view alone, so touches stop there.
        if (!item.isDisabled() && !item.isHidden() && !item.getSubType().isLeadingFlag()) {
            SeekRowClickListener clickListener = new SeekRowClickListener(this, item, selectable, aIndex);
            valueText.setOnClickListener(clickListener);
            textRight.setOnClickListener(clickListener);
            textLeft.setOnClickListener(clickListener);
            rowView.setOnClickListener(clickListener);
            seekBar.setOnClickListener(clickListener);
            SeekRowTouchListener touchListener = new SeekRowTouchListener(this, item);
            valueText.setOnTouchListener(touchListener);
            textRight.setOnTouchListener(touchListener);
            textLeft.setOnTouchListener(touchListener);
            rowView.setOnTouchListener(touchListener);
            seekBar.setOnTouchListener(touchListener);
            seekBar.setOnSeekBarChangeListener(new SeekRowChangeListener(this, item, selectable, aIndex));
        } else {
            rowView.setOnTouchListener(new SeekRowTouchConsumer(this));
        }
    }

    final void setPosition(int pos) {
        position = pos;
    }

    public StyledText getDisplayText() {
        if ((item.getSubType() == RowSubtype.SUBTYPE_LABEL_NUMERIC) || (item.getSubType() == RowSubtype.SUBTYPE_BUTTON_NUMERIC)) {
            return item.getSliderLabel();
        } else {
            return item.getLabel();
        }
    }

    /**
     * Here index is a step value; it shadows the row index field.
     */
    public StyledText getTextAt(int index) {


        if ((item.getSubType() == RowSubtype.SUBTYPE_LABEL_NUMERIC) || (item.getSubType() == RowSubtype.SUBTYPE_BUTTON_NUMERIC)) {
            return item.sliderLabelFor(index);
        } else {
            return item.buildLabel(index);
        }

    }

    /**
     * Flips a two-state row: a value at max goes to min, and any other value goes to max. The bar
     * and label then follow, and selectItem reports the new value; if it returns true, the
     * selection is cleared straight away.
     */
    void selectNextValue(SelectableListView selectCallback) {
        if (!item.isDisabled() && !item.isHidden()) {
            pendingUpdate = true;
            // switch seekBar on each click
            final int max = item.getMax();
            final int min = item.getMin();
            int progress = setProgressClamped(seekBar.getProgress());
            if (progress == max) {
                progress = min;
            } else {
                progress = max;
            }
            // the bar takes steps from min, and a number row labels its value as the slide does
            setProgressClamped(item.getDistance(progress));

            StyledText text = getTextAt(progress);
            int outlineColor = ColorUtils.blackOrWhiteFor(color);
            outlineColor = outlineColor | 0xff000000; // solid
            valueText.setTextColor(outlineColor);
            valueText.setText(MarkupSpanner.applyBlackWhiteColor(text.getText(), color));
            // now inform parent Activity about the change
            if (selectCallback.selectItem(index, progress)) {
                selectCallback.clearSelection();
            }
        }
    }

    /**
     * For doubled ranges, halves the raw progress (rounding up) and writes twice that back, so the
     * thumb sits on an even position: raw 7 gives 4 with the bar set to 8, and raw 6 stays 3. The
     * result is then snapped to a valid step by item.stepValue.
     */
    final int setProgressClamped(int progress) {
        int range = item.getRange();
        if ((range > 1) && (range <= 1000)) {
            // the seekBar works on twice the range, so progress should be even
            progress = (progress + 1) / 2; // round up
            seekBar.setProgress(2 * progress); // update the seekBar progress
        } else {
            seekBar.setProgress(progress); // update the seekBar progress
        }
        progress = item.stepValue(progress); // only return steps defined by item
        return progress;
    }

}
