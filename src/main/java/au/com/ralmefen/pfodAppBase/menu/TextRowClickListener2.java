/*
 * Clears the list selection when the holder's rowIndex is selected; the index is read at click
 * time, so a later setRowIndex on the holder changes which row is checked.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.View;

import au.com.ralmefen.pfodAppBase.SelectableListView;

/**
 *
 * used for clicks on a text row
 *
 */
class TextRowClickListener2 implements View.OnClickListener {
    final TextRowHolder2 holder;
    private final SelectableListView actions;

    TextRowClickListener2(TextRowHolder2 rh, SelectableListView t) {
        holder = rh;
        actions = t;
    }

    @Override
    public void onClick(View v) {
        if (actions.isItemSelected(holder.rowIndex)) {
            actions.clearSelection();
        }
    }
}
