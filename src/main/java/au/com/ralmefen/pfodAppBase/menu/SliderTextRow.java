/*
 * Builds the list view for a slider row. It inflates an ignored or a normal layout, then creates a
 * SliderViewHolder whose listeners handle input. It scales the seek bar to the row's min and max,
 * colours every part from the row state, and fills the end labels from the row's scale values.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.AnimRes;
import au.com.ralmefen.pfodAppBase.LayoutIds;
import au.com.ralmefen.pfodAppBase.PfodBaseActivity;
import au.com.ralmefen.pfodAppBase.SelectableListView;
import au.com.ralmefen.pfodAppBase.ViewIds;
import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanner;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RenderCache;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StateConstants;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StringPair;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;

public class SliderTextRow extends ViewDisabler implements MenuRowAdapter {

  private final LayoutInflater inflater;

  private final int rowIndex;
  private final MenuData data;

  public SliderTextRow(LayoutInflater inflater, MenuData data, int r, SelectableListView listView, PfodBaseActivity activityHost) {
    super(listView, activityHost);
    this.data = data;
    this.inflater = inflater;
    this.rowIndex = r;
  }

  @Override
  public int getViewType() {
    return RowType.SLIDER_TEXT_ROW.ordinal();
  }

  @Override
  public View getView(final int position, final View convertView, ViewGroup parent) {
    RowState rowState;
    ViewGroup row;
    SliderViewHolder holder;
    // The row text and its state come from the current stored value. The inflated row is not
    // reused from convertView.
    rowState = MenuRow.buildRowText(data, rowIndex, data.current[rowIndex]);
    if (rowState.isIgnored()) {
      row = (ViewGroup) inflater.inflate(LayoutIds.seek_two_text_bar_ignore_row, parent, false);
      // set all subviews to other colour
      disableView(row);
    } else {
      row = (ViewGroup) inflater.inflate(LayoutIds.seek_two_text_bar_row, parent, false);
    }
    int colour = rowState.getColor();
    // If the row state asks for the default colour, data.count is used as the colour value.
    if (rowState.useDefaultColor()) {
      colour = data.count;
    }

    // The holder's clickable argument receives isIgnored(). The listeners treat true as "block
    // input".
    holder = new SliderViewHolder(
            (SeekBar) row.findViewById(ViewIds.seekBar),
            colour,
            (TextView) row.findViewById(ViewIds.text),
            (TextView) row.findViewById(ViewIds.text_left),
            (TextView) row.findViewById(ViewIds.text_right),
            (TextView) row.findViewById(ViewIds.textline),
            row, data, labelFactory, rowState.isIgnored());

    row.setTag(holder);
    labelFactory.attachView(row);
    //setup scale
    int max = data.max[rowIndex];
    int cur = data.current[rowIndex] - data.min[rowIndex];
    if (data.types[rowIndex] == RowType.SLIDER_TEXT_ROW.ordinal()) {
      // 2* max for 0.5 stepping
      max = 2 * max - data.min[rowIndex];
      cur = 2 * cur;
    }
    holder.seekBar.setMax(max - data.min[rowIndex]);
    holder.seekBar.setProgress(cur);
    // put data in view
    holder.row.setBackgroundColor(0xff000000 | (colour));
    holder.valueText.setBackgroundColor(0xff000000 | colour);
    if (rowState.isFlashing()) {
      Animation shake = AnimationUtils.loadAnimation(activityHost.getApplicationContext(), AnimRes.flash);
      holder.valueText.startAnimation(shake);
    }
    holder.seekBar.setBackgroundColor(0xff000000 | colour);
    holder.leftText.setBackgroundColor(0xff000000 | colour);
    holder.rightText.setBackgroundColor(0xff000000 | colour);
    holder.lineText.setBackgroundColor(0xff000000  | ColorUtils.blackOrWhiteFor(colour));
    holder.leftText.setTextColor(0xff000000 | ColorUtils.blackOrWhiteFor(colour));
    holder.rightText.setTextColor(0xff000000 | ColorUtils.blackOrWhiteFor(colour));
    holder.valueText.setTextColor(0xff000000 | StateConstants.primaryState.getColourNo());
    holder.valueText.setText(MarkupSpanner.applyBlackWhiteColor(rowState.getText(), colour));
    // The scale string is split into a pair, with the first part shown at the left end and the
    // second at the right.
    StringPair scaleValues = RenderCache.parseCommand(data.scaleValues[rowIndex]);// min bar max
    String minStr = scaleValues.getFirst();
    String maxStr = scaleValues.getSecond();
    holder.leftText.setText(minStr);
    holder.rightText.setText(maxStr);
    // The position is set after the listeners are attached, and they read it from the holder when
    // input arrives.
    holder.setPosition(rowIndex);

    return row;
  }
}
