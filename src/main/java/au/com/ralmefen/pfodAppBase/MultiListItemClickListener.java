/*
 * Toggles list items in the activity's selection and stores the whole selection in the connection
 * bundle after every click.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.View;
import android.widget.AdapterView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;

class MultiListItemClickListener implements AdapterView.OnItemClickListener {

    final MultiListSelectionViewActivity activity;

    MultiListItemClickListener(MultiListSelectionViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ConnectionController appState = activity.getAppState();
        // With no session the screen is dismissed and the click is ignored.
        if (appState == null) {
            activity.onDismiss();
            return;
        }
        // toggle the selection of this item
        Integer p = (int) id;
        if (activity.selectedPositions.contains(p)) {
            activity.selectedPositions.remove(p);
        } else {
            activity.selectedPositions.add(p);
        }
        // The full list is written on every toggle, so the bundle always holds the current
        // selection.
        activity.deviceConnection.getBundle().putIntegerArrayList("au.com.ralmefen.pfodAppBase.multiselectSelected", activity.selectedPositions);
    }
}
