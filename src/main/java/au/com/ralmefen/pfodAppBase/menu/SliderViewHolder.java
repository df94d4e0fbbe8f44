/*
 * Holds one slider row's views and its menu data. On construction it attaches the click, seek and
 * touch listeners, which all share this holder's position and data. It also performs the on/off
 * toggle that the click listener triggers.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.SelectableListView;
import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanner;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StateConstants;

/**
 * ViewHolder for quick list item access
 */
class SliderViewHolder {

  final SeekBar seekBar;
  final TextView lineText;
  final TextView leftText;
  final TextView rightText;
  final TextView valueText;
  final ViewGroup row;

  int position;

  MenuData data;

  /**
   * Receives the row colour from SliderTextRow, which is used when the value text is recoloured.
   */
  final int format;

  final boolean clickable;

  boolean pendingUpdate = true;

  /**
   * Holds Integer.MAX_VALUE until a drag first records a value.
   */
  int lastValue = Integer.MAX_VALUE;

  /**
   * The clickable flag goes to both the click and touch listeners, where true blocks input. The
   * text views, the row and the bar all share one click listener.
   */
  SliderViewHolder(
                   final SeekBar seekBar,
                   final int format,
                   final TextView valueText,
                   final TextView leftText,
                   final TextView rightText,
                   final TextView lineText,
                   final ViewGroup row,
                   final MenuData menuData,
                   final SelectableListView listView,
                   final boolean clickable)
  {
    this.clickable = clickable;
    this.seekBar = seekBar;

    this.row = row;
    this.valueText = valueText;
    this.lineText = lineText;
    this.leftText = leftText;
    this.rightText = rightText;
    this.data = menuData;
    this.format = format;
    OnClickListener clickListener = new SliderClickListener(this, clickable, listView);
    this.valueText.setOnClickListener(clickListener);
    this.rightText.setOnClickListener(clickListener);
    this.leftText.setOnClickListener(clickListener);
    this.row.setOnClickListener(clickListener);
    this.seekBar.setOnClickListener(clickListener);

    this.seekBar.setOnSeekBarChangeListener(new SliderSeekListener(this, listView));

    this.seekBar.setOnTouchListener(new SliderTouchListener2(this, clickable));
  }

  void setPosition(int p) {
    position = p;
  }

  // called for a click on the text field to turn the value on/off
  void onToggle(SelectableListView listView) {
    this.pendingUpdate = true;
    int newOnValue = 1;
    if (data.current[position] > 0) {
      newOnValue = 0;
    }
    data.current[position] = newOnValue;
    if (data.types[position] == RowType.SLIDER_TEXT_ROW.ordinal()) {
      // slider with 0.5 steps
      int norm = (data.current[position] + 1) / 2;
      seekBar.setProgress(2 * norm);
    }
    RowState rowState = MenuRow.buildRowText(data, position, newOnValue);
    valueText.setTextColor(0xff000000 | StateConstants.primaryState.getColourNo());
    valueText.setText(MarkupSpanner.applyBlackWhiteColor(rowState.getText(), format));
    // The list's selection is cleared only when selectItem returns true.
    if(listView.selectItem(position, newOnValue)) {
      listView.clearSelection();
    }
  }


}
