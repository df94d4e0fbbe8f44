/*
 * Builds the view for a slider row whose ends carry text labels instead of numbers. getView
 * renders the row text for the current value, inflates the normal or ignore layout, ties a new
 * SliderTextHolder to the row and sizes the seek bar at two units per step. It then applies the
 * row colours and the flash animation and fills the end labels from the row's scale string. The
 * holder's position is set before the row is returned, so its listeners write to this row's
 * entries in the model.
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

/**
 * A seek bar row labelled with text values at each end
 */
public class SliderTextRowFactory extends ViewDisabler implements MenuRowAdapter {

	private final MenuData model;
	private final LayoutInflater inflater;
	private final int position;

	public SliderTextRowFactory(LayoutInflater inflater, MenuData model, int position, SelectableListView listener, PfodBaseActivity activityHost) {
		super(listener, activityHost);
		this.model = model;
		this.inflater = inflater;
		this.position = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Uses the row index fixed at construction; the position passed in is not read.
		RowState rowState = MenuRow.buildRowText(model, this.position, model.current[this.position]);
		ViewGroup rowForItem;
		// Ignored rows get their own layout and are disabled as a whole through the superclass's
		// disableView.
		if (rowState.isIgnored()) {
			rowForItem = (ViewGroup) inflater.inflate(LayoutIds.seek_text_bar_ignore_row, parent, false);
			disableView(rowForItem);
		} else {
			rowForItem = (ViewGroup) inflater.inflate(LayoutIds.seek_text_bar_row, parent, false);
		}
		int color = rowState.getColor();
		// model.count supplies the colour when the row asks for the default one.
		if (rowState.useDefaultColor()) color = model.count;

		SliderTextHolder holder = new SliderTextHolder((SeekBar) rowForItem.findViewById(ViewIds.seekBar), color,
				(TextView) rowForItem.findViewById(ViewIds.text),
				(TextView) rowForItem.findViewById(ViewIds.text_left),
				(TextView) rowForItem.findViewById(ViewIds.text_right),
				(TextView) rowForItem.findViewById(ViewIds.textline),
				rowForItem, model, labelFactory, rowState.isIgnored());
		rowForItem.setTag(holder);

		labelFactory.attachView(rowForItem);
		// Text rows use two seek bar units per step so snapping has a midpoint. Min 0, max 4 and
		// current 3 give setMax(8) and progress 6. Min 2, max 6 and current 4 give setMax(8) and
		// progress 4.
		int maxSeekBarValue = model.max[this.position] - model.min[this.position];
		int sliderValue = model.current[this.position] - model.min[this.position];
		if (model.types[this.position] == RowType.SLIDER_TEXT_ROW.ordinal()) {
			// text sliders run the seek bar at double resolution
			maxSeekBarValue = maxSeekBarValue * 2;
			sliderValue = sliderValue * 2;
		}
		// setMax comes before setProgress because the seek bar clamps progress to its current max.
		// A progress of 150 set against the default max of 100 would be cut down to 100.
		holder.seekBar.setMax(maxSeekBarValue);
		holder.seekBar.setProgress(sliderValue);
		// The 0xFF000000 mask makes every colour fully opaque, whatever alpha it came with.
		holder.row.setBackgroundColor(color | 0xFF000000);
		holder.text.setBackgroundColor(color | 0xFF000000);
		if (rowState.isFlashing()) {
			Animation flashAni = AnimationUtils.loadAnimation(activityHost.getApplicationContext(), AnimRes.flash);
			holder.text.startAnimation(flashAni);
		}
		holder.seekBar.setBackgroundColor(color | 0xFF000000);
		holder.textLeft.setBackgroundColor(color | 0xFF000000);
		holder.textRight.setBackgroundColor(color | 0xFF000000);
		holder.textLine.setBackgroundColor(ColorUtils.blackOrWhiteFor(color) | 0xFF000000); // contrasting color
		holder.textLeft.setTextColor(ColorUtils.blackOrWhiteFor(color) | 0xFF000000); // contrasting color
		holder.textRight.setTextColor(ColorUtils.blackOrWhiteFor(color) | 0xFF000000); // contrasting color
		holder.text.setTextColor(StateConstants.primaryState.getColourNo() | 0xFF000000);
		holder.text.setText(MarkupSpanner.applyBlackWhiteColor(rowState.getText(), color));
		// The scale string is split into two parts: the first becomes the left label and the
		// second the right label.
		StringPair scaleValues = RenderCache.parseCommand(model.scaleValues[this.position]);
		holder.textLeft.setText(scaleValues.getFirst());
		holder.textRight.setText(scaleValues.getSecond());
		// Until this call the holder keeps position 0, so the call must come before the row is
		// handed to the list.
		holder.setPosition(this.position);
		return rowForItem;
	}

	@Override
	public int getViewType() {
		return RowType.SLIDER_TEXT_ROW.ordinal();
	}
}
