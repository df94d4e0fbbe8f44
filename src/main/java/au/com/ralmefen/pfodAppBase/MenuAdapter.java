/*
 * Builds the row renderers for a menu screen and serves them to an Android list through
 * BaseAdapter. The constructor walks the parallel per-row arrays of the menu data once. For each
 * row it picks a row adapter class from the row's type and text, and reports each enabled row's
 * rendered state to the activity through countIfConnected. After that, every count, view type and
 * view request is answered by looking up the stored row adapter at the same index.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import au.com.ralmefen.pfodAppBase.ActivitySupport.RenderCache;
import au.com.ralmefen.pfodAppBase.menu.DisabledRowFactory;
import au.com.ralmefen.pfodAppBase.menu.MenuData;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.menu.MenuRow;
import au.com.ralmefen.pfodAppBase.menu.MenuRowAdapter;
import au.com.ralmefen.pfodAppBase.menu.RowType;
import au.com.ralmefen.pfodAppBase.menu.SliderRowFactory;
import au.com.ralmefen.pfodAppBase.menu.SliderTextRow;
import au.com.ralmefen.pfodAppBase.menu.SliderTextRowFactory;
import au.com.ralmefen.pfodAppBase.menu.TextRowBuilder2;
import au.com.ralmefen.pfodAppBase.menu.TextRowFactory;

import java.util.ArrayList;
import java.util.List;

class MenuAdapter extends BaseAdapter {

  /**
   * One entry per menu row, in the same order as the menu data arrays, so a list position is also
   * the menu data index.
   */
  final List<MenuRowAdapter> items = new ArrayList<>();
  final NewMenuViewActivity activity;

  MenuData menuData;

  MenuAdapter(NewMenuViewActivity context, MenuData menuData) {
    activity = context;
    this.menuData = menuData;
    RowState mr;
    RowType type;
    // The loop bound comes from cmds, so types, texts, max and current must each have at least as
    // many entries.
    for (int i=0; i< this.menuData.cmds.length; i++) {
      type = RowType.fromOrdinal(this.menuData.types[i]);
      // A row whose text renders to nothing becomes a disabled row. Its text in the shared menu
      // data is overwritten with an empty string, so later readers of menuData.texts see the blank
      // too.
      if (RenderCache.renderLine(this.menuData.texts[i]).isEmpty()) {
        this.menuData.texts[i] = "";
        items.add(new DisabledRowFactory(LayoutInflater.from(context),this.menuData,i, context, context));
      } else {
        // row is enabled
        switch (type) {
          case SLIDER_TEXT_ROW:
            int max = this.menuData.max[i];
            mr = MenuRow.buildRowText(this.menuData, i, this.menuData.current[i]);
            context.countIfConnected(mr);
            // A slider text row whose max is 1 gets the SliderTextRow adapter; any other max gets
            // SliderTextRowFactory.
            if (max == 1) {
              items.add(new SliderTextRow(LayoutInflater.from(context),this.menuData,i, context, context));
            } else {
              items.add(new SliderTextRowFactory(LayoutInflater.from(context),this.menuData,i, context, context));
            }
            break;
          case SLIDER_ROW:
            mr = MenuRow.buildRowText(this.menuData, i, this.menuData.current[i]);
            context.countIfConnected(mr);
            items.add(new SliderRowFactory(LayoutInflater.from(context),this.menuData,i, context, context));
            break;
          case NUMERIC_ROW:
            // Numeric rows use the default text builder rather than buildRowText.
            mr = MenuRow.buildRowTextDefault(this.menuData, i, this.menuData.current[i]);
            context.countIfConnected(mr);
            items.add(new TextRowBuilder2(LayoutInflater.from(context),this.menuData,i, context, context));
            break;
          default: // all other row types
            // Any other type renders its raw text directly, with no current value applied.
            mr = RenderCache.renderLine(this.menuData.texts[i]);
            context.countIfConnected(mr);
            items.add(new TextRowFactory(LayoutInflater.from(context),this.menuData,i, context, context));
        }
      }
    }
  }

  @Override
  public int getViewTypeCount() {
    // One fewer than the number of RowType values. Every getViewType result must fall from 0 to
    // this count minus one, or the list view can fail.
    return RowType.values().length - 1;
  }

  @Override
  public int getItemViewType(int pos) {
    return items.get(pos).getViewType();
  }


  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int i) {
    // Returns the boxed position rather than a row object.
    return i;
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // Passes the position through so the row adapter can fill or reuse the recycled view for that
    // row.
    return items.get(i).getView(i, view, viewGroup);
  }

}
