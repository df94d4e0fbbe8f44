/*
 * Long-press listener that passes the row id to editConnection and returns its result as the
 * consumed flag.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.View;
import android.widget.AdapterView;

class RowSubtype implements AdapterView.OnItemLongClickListener {
    final EditConnectionViewActivity activity;

    RowSubtype(EditConnectionViewActivity a) {
        activity = a;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        return activity.editConnection(l);
    }
}
