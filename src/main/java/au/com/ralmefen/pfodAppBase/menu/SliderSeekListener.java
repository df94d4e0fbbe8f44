/*
 * Turns drags on a slider row's seek bar into menu values. The touch start records the value, each
 * user move updates the stored value and the value text, and releasing the bar reports the final
 * value to the list.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.widget.SeekBar;

import au.com.ralmefen.pfodAppBase.SelectableListView;
import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanner;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StateConstants;

class SliderSeekListener implements SeekBar.OnSeekBarChangeListener {

  final SliderViewHolder holder;
  private final SelectableListView listView;

  SliderSeekListener(SliderViewHolder holder, SelectableListView listView) {
    this.holder = holder;
    this.listView = listView;
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // The list receives only the final value of a drag, never the intermediate ones.
    holder.pendingUpdate = true;
    int val = holder.data.current[holder.position];
    listView.selectItem(holder.position, val);
    holder.lastValue = val;
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    holder.lastValue = holder.data.current[holder.position];
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int newVal, boolean isFromUser) {
    // Programmatic setProgress calls, including the one below, arrive with isFromUser false and
    // stop here.
    if (isFromUser == false) {
      return;
    }
    listView.setEditable(true);
    // Half-step rows snap to an even position, so progress 7 becomes norm 4, the bar is set to 8
    // and the value is min + 4.
    if (holder.data.types[holder.position] == RowType.SLIDER_TEXT_ROW.ordinal()) {
      // slider with 0.5 steps
      int norm = (newVal + 1) / 2;
      seekBar.setProgress(2 * norm);
      newVal = norm;
    }
    newVal = holder.data.min[holder.position] + newVal;
    holder.data.current[holder.position] = newVal;
    RowState rowState = MenuRow.buildRowText(holder.data, holder.position, newVal);
    holder.valueText.setTextColor(0xff000000 | StateConstants.primaryState.getColourNo());
    holder.valueText.setText(MarkupSpanner.applyBlackWhiteColor(rowState.getText(), holder.format));
  }

}
