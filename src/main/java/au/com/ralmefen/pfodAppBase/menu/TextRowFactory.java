/*
 * Builds the view for a plain text menu row. getView renders the row's stored text into a
 * RowState, picks the normal or ignore layout from it, ties a TextHolder to the row and disables
 * ignored rows. It then colours the background, the divider line and the text, and starts the
 * flash animation when the state asks for it. A new view is inflated on every call, and the row
 * index is the one given at construction.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;

public class TextRowFactory extends ViewDisabler implements MenuRowAdapter {
	private final MenuData model;
	private final LayoutInflater inflater;
	private final int position;

	public TextRowFactory(LayoutInflater inflater, MenuData model, int position, SelectableListView listener, PfodBaseActivity activityHost) {
		super(listener, activityHost);
		this.model = model;
		this.inflater = inflater;
		this.position = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Unlike slider rows, the state comes from the row's text alone, with no current value.
		RowState rowState = RenderCache.renderLine(this.model.texts[this.position]);
		ViewGroup rowForItem;
		if (rowState.isIgnored()) {
			rowForItem = (ViewGroup) inflater.inflate(LayoutIds.text_ignore_row, parent, false);
		} else {
			rowForItem = (ViewGroup) inflater.inflate(LayoutIds.text_row, parent, false);
		}

		TextHolder holder = new TextHolder((TextView) rowForItem.findViewById(ViewIds.text),
				(TextView) rowForItem.findViewById(ViewIds.textline),
				rowForItem, labelFactory);
		rowForItem.setTag(holder);

		labelFactory.attachView(rowForItem);

		// Disabling runs after attachView, once the holder and the label factory are in place on
		// the row.
		if (rowState.isIgnored()) {
			disableView(holder.row);
		}
		int color = rowState.getColor();
		// model.count is used as the colour when the row asks for the default; the OR below makes
		// it fully opaque.
		if (rowState.useDefaultColor()) color = this.model.count;
		holder.text.setBackgroundColor(color | 0xFF000000);

		if (rowState.isFlashing()) {
			Animation flashAni = AnimationUtils.loadAnimation(activityHost.getApplicationContext(), AnimRes.flash);
			holder.text.startAnimation(flashAni);
		}
		holder.row.setBackgroundColor(color | 0xFF000000);
		holder.textLine.setBackgroundColor(ColorUtils.blackOrWhiteFor(color) | 0xFF000000); // contrasting color
		holder.text.setTextColor(StateConstants.primaryState.getColourNo() | 0xFF000000);
		holder.text.setText(MarkupSpanner.applyBlackWhiteColor(rowState.getText(), color));
		holder.setPosition(this.position);
		return rowForItem;
	}

	@Override
	public int getViewType() {
		return RowType.TEXT_ROW.ordinal();
	}
}
