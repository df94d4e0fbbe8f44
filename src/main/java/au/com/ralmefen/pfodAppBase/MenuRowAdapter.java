/*
 * Builds list rows for a navigation menu from the parallel arrays in MenuData and serves them to a
 * ListView. The constructor folds entries 0 to 4 into one navigation row, then creates one row
 * object for each entry from index 5 on. It passes each entry's rendered text to
 * activity.countIfConnected and measures the first two rows' heights. The ListView callbacks then
 * hand each position to the stored row object.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.RenderCache;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.menu.DisabledRowFactory;
import au.com.ralmefen.pfodAppBase.menu.MenuData;
import au.com.ralmefen.pfodAppBase.menu.MenuRow;
import au.com.ralmefen.pfodAppBase.menu.NavigationRowBuilder;
import au.com.ralmefen.pfodAppBase.menu.RowType;
import au.com.ralmefen.pfodAppBase.menu.SliderRowFactory;
import au.com.ralmefen.pfodAppBase.menu.SliderTextRow;
import au.com.ralmefen.pfodAppBase.menu.SliderTextRowFactory;
import au.com.ralmefen.pfodAppBase.menu.TextRowBuilder2;
import au.com.ralmefen.pfodAppBase.menu.TextRowFactory;

import java.util.ArrayList;
import java.util.List;

class MenuRowAdapter extends BaseAdapter {

    final NavigationMenuViewActivity activity;
    /**
     * Both heights stay 0 until measured. secondRowHeight stays 0 when there is no entry 5 or when
     * entry 5 renders empty.
     */
    private int firstRowHeight = 0;
    private int secondRowHeight = 0;

    MenuData menuData;

    final List rows;

    public int getSecondRowHeight() {
        return secondRowHeight;
    }

    public int getFirstRowHeight() {
        return firstRowHeight;
    }

    MenuRowAdapter(NavigationMenuViewActivity activity, MenuData menuData2) {
        this.rows = new ArrayList();
        this.activity = activity;
        this.menuData = menuData2;
        int i = 0;
        while (i < menuData2.cmds.length) {
            RowType rowType = RowType.fromOrdinal(menuData2.types[i]);
            RowState rowState = RenderCache.renderLine(menuData2.texts[i]);
            // Index 0 takes the else branch. With 8 entries, the navigation row covers 0 to 4, i
            // jumps to 5, and rows for 5, 6 and 7 follow, giving 4 rows.
            if (i != 0) {
                // An entry whose rendered text is empty has its text blanked and becomes a
                // disabled row, whatever its type.
                if (rowState.isEmpty()) {
                    menuData2.texts[i] = "";
                    rows.add(new DisabledRowFactory(LayoutInflater.from(activity), menuData2, i, activity, activity));
                } else {
                    switch (rowType) {
                        case NUMERIC_ROW:
                            activity.countIfConnected(MenuRow.buildRowTextDefault(menuData2, i, menuData2.current[i]));
                            rows.add(new TextRowBuilder2(LayoutInflater.from(activity), menuData2, i, activity, activity));
                            break;
                        case SLIDER_ROW:
                            activity.countIfConnected(MenuRow.buildRowText(menuData2, i, menuData2.current[i]));
                            rows.add(new SliderRowFactory(LayoutInflater.from(activity), menuData2, i, activity, activity));
                            break;
                        case SLIDER_TEXT_ROW:
                            int number_of_slider_values = menuData2.max[i];
                            activity.countIfConnected(MenuRow.buildRowText(menuData2, i, menuData2.current[i]));
                            // A slider-text entry with max of 1 uses SliderTextRow; any other max
                            // uses SliderTextRowFactory.
                            if (number_of_slider_values == 1) {
                                rows.add(new SliderTextRow(LayoutInflater.from(activity), menuData2, i, activity, activity));
                            } else {
                                rows.add(new SliderTextRowFactory(LayoutInflater.from(activity), menuData2, i, activity, activity));
                            }
                            break;
                        default:
                            activity.countIfConnected(RenderCache.renderLine(menuData2.texts[i]));
                            rows.add(new TextRowFactory(LayoutInflater.from(activity), menuData2, i, activity, activity));
                            break;
                    }
                    // When i is 5 the navigation row sits at position 0, so rows.get(1) is the row
                    // just added for entry 5.
                    if (i == 5) {
                        secondRowHeight = measureRow((au.com.ralmefen.pfodAppBase.menu.MenuRowAdapter) rows.get(1));
                    }
                }
                i++;
            } else {
                // Counts the texts of entries 0 to 4 and stops early when there are fewer entries;
                // with 3 entries only 0, 1 and 2 are counted.
                for (int h = 0; h < menuData2.cmds.length && h < 5; h++) {
                    activity.countIfConnected(RenderCache.renderLine(menuData2.texts[h]));
                }
                rows.add(new NavigationRowBuilder(LayoutInflater.from(activity), menuData2, i, activity, NavigationMenuViewActivity.displayMetrics, activity));
                firstRowHeight = measureRow((au.com.ralmefen.pfodAppBase.menu.MenuRowAdapter) rows.get(0));
                // rows 1 to 4 are handled together with row 0
                i = 5;
            }
        }
    }

    private int measureRow(au.com.ralmefen.pfodAppBase.menu.MenuRowAdapter row) {
        View view1 = row.getView(0, null, new ListView(activity.getApplicationContext()));
        // A spec of 0 means MeasureSpec UNSPECIFIED with size 0, so the result is the row's
        // natural height inside a throwaway ListView parent.
        view1.measure(0, 0);
        return (view1.getMeasuredHeight());
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to lie between 0 and this count minus
        // 1.
        return RowType.values().length - 1;
    }

    @Override
    public int getItemViewType(int i) {
        return ((au.com.ralmefen.pfodAppBase.menu.MenuRowAdapter) rows.get(i)).getViewType();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than a row object; item ids are also the position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each stored element is cast to the menu package's MenuRowAdapter type and renders itself
        // for this list position.
        return ((au.com.ralmefen.pfodAppBase.menu.MenuRowAdapter) rows.get(i)).getView(i, view, viewGroup);
    }

}
