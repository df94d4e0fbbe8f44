/*
 * Click handler shared by the navigation row's buttons: it acts only when the list reports the
 * item at its stored position as selected, and then clears the whole selection; otherwise a click
 * changes nothing.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.View;

import au.com.ralmefen.pfodAppBase.SelectableListView;

class ArrowClickListener implements View.OnClickListener {

    final NavigationAdapter owner;
    final int position;
    final SelectableListView handler;

    ArrowClickListener(final NavigationAdapter owner,
                       final SelectableListView handler,
                       final int position) {
        this.owner = owner;
        this.position = position;
        this.handler = handler;
    }

    @Override
    public void onClick(final View view) {
        if (handler.isItemSelected(position)) {
            handler.clearSelection();
        }
    }
}
