/*
 * A tap on an active text row clears the list's selection, but only when this row's index is the
 * selected one. It never selects anything itself.
 */
package au.com.ralmefen.pfodAppBase.menu;

import au.com.ralmefen.pfodAppBase.SelectableListView;
import android.view.View;

class TextRowClickListener implements View.OnClickListener {

    private final MenuItem2 item;
    private final SelectableListView callback;
    final TextRowHolder holder;

    TextRowClickListener(TextRowHolder holder, MenuItem2 item, SelectableListView callback) {
        this.holder = holder;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (!(item.isDisabled() || item.isHidden()||item.getSubType().isLeadingFlag())) {
            if (callback.isItemSelected(holder.index)) {
                callback.clearSelection();
            }
        }

    }

}
