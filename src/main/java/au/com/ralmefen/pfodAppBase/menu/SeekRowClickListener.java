/*
 * Handles taps on a slider row. A range-1 row flips between its two ends, and a row with its
 * slider hidden selects itself with the item's current value; any other row just becomes editable
 * and redraws.
 */
package au.com.ralmefen.pfodAppBase.menu;

import au.com.ralmefen.pfodAppBase.SelectableListView;
import android.view.View;

class SeekRowClickListener implements View.OnClickListener {
    private final MenuItem2 item;
    final SeekRowHolder holder;
    private final SelectableListView callback;
    private final int position;

    SeekRowClickListener(SeekRowHolder holder, MenuItem2 item, SelectableListView callback, int position) {
        this.holder = holder;
        this.item = item;
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (!(item.isDisabled() || item.isHidden()||item.getSubType().isLeadingFlag())) {
            callback.setEditable(true);
            // The holder does the flip and also notifies the callback.
            if (item.getRange() == 1) {
                holder.selectNextValue(callback);
            } else {
                if(!item.isShowSlider()){
                    callback.selectItem(position, item.getCurrent());
                }
            }
            holder.rowView.invalidate();
        }

    }

}
