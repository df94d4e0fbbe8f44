/*
 * The constructor ignores both its text view and settings; instances hold no state.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.SelectableListView;

class TextViewBinder {
		TextViewBinder(TextView text,SelectableListView settings) {

		}
}
