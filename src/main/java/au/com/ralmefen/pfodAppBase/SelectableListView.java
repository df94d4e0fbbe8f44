/*
 * Contract for a list view that attaches to a container and supports selecting, binding and
 * deselecting items by id, toggling editing, clearing the selection and data-change notification.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.ViewGroup;

import au.com.ralmefen.pfodAppBase.ActivitySupport.Command;

/**
 * A list view whose items can be selected.
 */
public interface SelectableListView {

    void attachView(ViewGroup container);

    boolean isAttached();

    boolean isItemSelected(long id);

    boolean selectItem(long itemId, int itemPosition);

    boolean bindItem(long rowId, Command lastClick);

    void setEditable(boolean editable);

    boolean deselectItem(long itemId, int position);

    void clearSelection();

    void notifyDataChanged();
}
