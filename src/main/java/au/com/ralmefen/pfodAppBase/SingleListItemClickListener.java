package au.com.ralmefen.pfodAppBase;

import android.view.View;
import android.widget.AdapterView;

/**
 * A class for the single list view
 * 
 */

class SingleListItemClickListener implements AdapterView.OnItemClickListener {
  final SingleListSelectionViewActivity activity;

  SingleListItemClickListener(SingleListSelectionViewActivity activity) {
    this.activity = activity;
  }

  /**
   * With no selected item, handleNoSelection() runs and selectedIndex is left unchanged.
   */
  public void onItemClick(AdapterView parent, View view,
      int position, long id) {
   
    Object o = activity.getListView().getItemAtPosition(position);
    if (o == null) {
      activity.onDismiss();
      return;
    }
    // the clicked item's id is the selected index
    activity.selectedIndex = (int)id;
    // store state
    activity.deviceConnection.getBundle().putInt("au.com.ralmefen.pfodAppBase.singleSelected", activity.selectedIndex);
    // Called after selectedIndex is updated, so the activity sees the new index.
    activity.getContentRoot();
  }
}
