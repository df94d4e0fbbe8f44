/*
 * Passes the tapped row's id to the activity's connectToDevice. The position argument is ignored,
 * so the adapter's item id is what identifies the chosen row.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.View;
import android.widget.AdapterView;

class ConnectionItemClickListener implements AdapterView.OnItemClickListener {
    final ConnectionViewActivity activity;

    ConnectionItemClickListener(ConnectionViewActivity connectionViewActivity) {
        activity =connectionViewActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int arg2, long arg3) {
        activity.connectToDevice(arg3);
    }
}
