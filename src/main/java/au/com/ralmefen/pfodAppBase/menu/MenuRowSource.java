package au.com.ralmefen.pfodAppBase.menu;

import android.view.View;
import android.view.ViewGroup;

/**
 * A {@code MenuRowSource} produces the View for one row in the menu.
 */
public interface MenuRowSource {
	
	/**
	 * Bind a source to the current menu state.
	 * 
	 * @param menuState The current menu state.
	 */
	public void bind(MenuState menuState);
	
	/**
	 * Clear the view for the row.
	 */
	public void clearView();

	/**
	 * Update and return the view for the row.
	 * 
	 * @param position The position of the row in the list.
	 * @param convertView The old View to reuse, if possible.
	 * @param parent The ViewGroup that is used for inflation.
	 * 
	 * @return The View corresponding to the data at the specified position.
	 */
	public View getView(int position, View convertView, ViewGroup parent);

	/**
	 * The row's mode as an int. getMode returns the same mode as a RowSubtype.
	 */
	public int getModeOrdinal();
	
	/**
	 * The mode as a RowSubtype, the typed counterpart of getModeOrdinal.
	 */
	public RowSubtype getMode();
}
