/*
 * Returns a row View for a list position, plus an integer view type.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.View;
import android.view.ViewGroup;

public interface MenuRowAdapter {
	View getView(int position, View convertView, ViewGroup parent);
	int getViewType();
}
