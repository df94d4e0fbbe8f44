/*
 * Toggles a slider row's value when any of its parts is clicked, unless the row's input is
 * blocked.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.View;

import au.com.ralmefen.pfodAppBase.SelectableListView;

class SliderClickListener implements View.OnClickListener {

  final SliderViewHolder holder;

  private final boolean clickable;

  private final SelectableListView listView;

  SliderClickListener(SliderViewHolder holder, boolean clickable, SelectableListView listView) {
    this.holder = holder;
    this.clickable = clickable;
    this.listView = listView;
  }

  @Override
  public void onClick(View v) {
    // A clickable value of true carries the row's ignored state, so in this case the click is
    // swallowed.
    if (clickable) {
      // not enabled
      return;
    } // else enabled

    holder.onToggle(listView);
  }

}
