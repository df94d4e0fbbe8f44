/*
 * Tap listener that passes the row id to editConnection and discards its result.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.View;
import android.widget.AdapterView;

class RowType implements AdapterView.OnItemClickListener {
    final EditConnectionViewActivity activity;

    RowType(EditConnectionViewActivity a) {
        activity = a;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        activity.editConnection(l);
    }
}
