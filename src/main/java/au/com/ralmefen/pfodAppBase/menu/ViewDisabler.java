/*
 * Makes a view tree non-interactive by turning off clicking and focus on a view and, recursively,
 * on every descendant. The list view and activity passed to the constructor are only stored for
 * later use.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.View;
import android.view.ViewGroup;

import au.com.ralmefen.pfodAppBase.PfodBaseActivity;
import au.com.ralmefen.pfodAppBase.SelectableListView;

public class ViewDisabler {
	
	protected final SelectableListView labelFactory;
	protected final PfodBaseActivity activityHost ;
	public ViewDisabler(SelectableListView labelFactory, PfodBaseActivity activityHost) {
		this.labelFactory = labelFactory;
		this.activityHost = activityHost;
	}
	
	/**
	 * A null view is ignored, and each child of a ViewGroup is handled by a recursive call.
	 */
	public void disableView(View view) {
		if (view == null) {
			return;
		}
		view.setClickable(false);
		view.setFocusableInTouchMode(false);
		view.setFocusable(false);

		// Check if current view is a ViewGroup, if so recursively disable it;
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++)
				disableView(vg.getChildAt(i));
		}

	}
}
