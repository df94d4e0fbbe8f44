/*
 * Holds the display state of one menu row, found by its fixed index in a MenuState. The
 * constructor fixes the row and text styles from the item at that index. It then calls bind(),
 * which stores the state, looks up the current item and converts its colour using the state's
 * colour scheme. Rebinding to a state whose item at that index has a different command drops the
 * cached view so it is rebuilt. applyBackground() paints the item's layout, and disableView()
 * switches off a whole view tree.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.ralmefen.pfodAppBase.PfodBaseActivity;
import au.com.ralmefen.pfodAppBase.SelectableListView;
import au.com.ralmefen.pfodAppBase.DrawingSupport.OutlinedShapeDrawable;

public class ItemView {
	
	protected MenuState menuState;
	protected MenuItem2 item;
	protected ShapeDrawable defaultBackground;
	protected ShapeDrawable colorBackground = null;
	protected int colour = 0;
	protected View view = null;

	private String label = null;

	protected final SelectableListView settings;
	protected final int depth;
	protected final int index;
	protected final PfodBaseActivity context;
	protected final LayoutInflater inflater;
	protected final RowType backgroundStyle;
	protected final RowSubtype textStyle;
	
	public ItemView(MenuState menuState,
			SelectableListView settings, 
			LayoutInflater inflater,
			PfodBaseActivity context,
			int depth, 
			int index) {
		
		this.settings = settings;
		this.depth = depth;
		this.index = index;
		this.context = context;
		this.inflater = inflater;
		
		// Styles are read once here; later bind() calls replace item but not these styles.
		backgroundStyle = menuState.getItem(index).getRowType();
		
		textStyle = menuState.getItem(index).getSubType();
		bind(menuState);
	}
	
	public int getIndex() {
		return index;
	}

	public void clearView() {
		view = null;
	} 

	public void bind(MenuState menuState) {
		this.menuState = menuState;
		MenuItem2 oldItem = item;
		item = menuState.getItem(index);
		colour = item.convertValue(this.menuState.colorScheme); 
		// On the first call from the constructor, oldItem is still null.
		if (!item.isSameCommand(oldItem)) {
			if (view != null) clearView();
			return;
		}

	}

	 

	// helper to apply background 
	public void applyBackground() {
		if (textStyle.isLeadingFlag()) {
			RectShape rect = new RectShape();
			// Alpha is forced opaque, so colour 0x336699 becomes 0xFF336699, and that value is
			// passed for both colours.
			colorBackground = new OutlinedShapeDrawable(rect,
					(colour | (0xFF << 24)), (colour | (0xFF << 24)), false,
					false, menuState.colorScheme);
			item.getLayout().setBackgroundDrawable(colorBackground);
		} else {
			item.getLayout().setBackgroundDrawable(defaultBackground);
		}
	}
	
	public final int getModeOrdinal() {
		return item.getSubType().ordinal();
	}
	
	public final RowSubtype getMode() {
		return item.getSubType();
	} 

	public void disableView(View view) {

		if (view == null) {
			return;
		}
		view.setClickable(false);
		view.setEnabled(false);
		view.setFocusableInTouchMode(false);
		view.setFocusable(false);

		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			// Recurses so that every descendant, not just the top view, stops taking clicks and
			// focus.
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				disableView(child);
			}
		}

	}


}
