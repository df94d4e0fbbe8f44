/*
 * Click listener for one navigation control: when the list reports this control's index as
 * selected it clears the whole selection, otherwise a click does nothing.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.View;

import au.com.ralmefen.pfodAppBase.SelectableListView;

/**
 *
 * used for clicks on the buttonRow
 *
 */

class RowClickListener implements View.OnClickListener {
    final NavigationRowBuilder rowBuilder;
    final int index;
    final SelectableListView actions;
    RowClickListener(NavigationRowBuilder rb, SelectableListView actions, int clickIndex) {
        rowBuilder = rb;
        index = clickIndex;
        this.actions = actions;
    }
    @Override
    public void onClick(View v) {
        if (actions.isItemSelected(index)) {
            actions.clearSelection();
        }
    }
}
