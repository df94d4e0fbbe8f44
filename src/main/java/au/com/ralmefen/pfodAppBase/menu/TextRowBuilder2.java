/*
 * Inflates and fills a menu row that shows one line of text. getView wraps the views in a
 * TextRowHolder2, which attaches a click listener, then asks MenuRow for the row state of
 * source.current[rowIndex]. From that state it applies disabling, the background colours, flashing
 * and the styled text.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanner;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StateConstants;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;
import au.com.ralmefen.pfodAppBase.AnimRes;
import au.com.ralmefen.pfodAppBase.LayoutIds;
import au.com.ralmefen.pfodAppBase.PfodBaseActivity;
import au.com.ralmefen.pfodAppBase.SelectableListView;
import au.com.ralmefen.pfodAppBase.ViewIds;

/**
 * Builds a text row in the menu
 *
 */
public class TextRowBuilder2 extends ViewDisabler implements
        MenuRowAdapter {

    private final MenuData source;
    private final int rowIndex;
    private final LayoutInflater inflater;

    public TextRowBuilder2(LayoutInflater inflater, MenuData md,
                              int rowIndex, SelectableListView tankMenu, PfodBaseActivity activity) {
        super(tankMenu, activity);
        this.source = md;
        this.inflater = inflater;
        this.rowIndex = rowIndex;
    }

    @Override
    public View getView(int position,  View convertView,  ViewGroup parent) {
       ViewGroup rowView = (ViewGroup) inflater.inflate(
                LayoutIds.text_row, parent, false);
      TextRowHolder2 rh = new TextRowHolder2(
              (TextView) rowView.findViewById(ViewIds.text),
              (TextView) rowView.findViewById(ViewIds.textline),
              rowView, source, labelFactory);
        rowView.setTag(rh);
         labelFactory.attachView(rowView);

        // source.current must have an entry at rowIndex.
        RowState row = MenuRow.buildRowTextDefault(source, rowIndex, source.current[rowIndex]);

        // An ignored row is disabled through ViewDisabler.disableView but is still coloured and
        // given its text below.
        if (row.isIgnored()) {
            disableView(rh.rowView);
        }

        // Uses source.count when the state asks for the default colour; the row and its text view
        // share that colour made opaque with 0xFF000000.
        int rVal = row.getColor();
        if (row.useDefaultColor()) {
            rVal = source.count;
        }
        rh.rowView.setBackgroundColor(rVal | 0xFF000000);
        rh.textView.setBackgroundColor(rVal | 0xFF000000);
        if (row.isFlashing()) {
            Animation flashAnim = AnimationUtils.loadAnimation(
                    activityHost.getApplicationContext(), AnimRes.flash);
            rh.textView.startAnimation(flashAnim);
        }
        // The text line takes the colour blackOrWhiteFor derives from the resolved row colour,
        // where NavigationRowBuilder derives it from source.count.
        rh.textLineView.setBackgroundColor(ColorUtils.blackOrWhiteFor(rVal)
                | 0xFF000000);

        rh.textView.setTextColor(StateConstants.primaryState.getColourNo() | 0xFF000000);
        rh.textView.setText(MarkupSpanner.applyBlackWhiteColor(row.getText(), rVal));
        rh.setRowIndex(rowIndex);
        return rowView;
    }

    @Override
    public int getViewType() {
        // Returns the NUMERIC_ROW ordinal as the view type for this row.
        return RowType.NUMERIC_ROW.ordinal();
    }

}
