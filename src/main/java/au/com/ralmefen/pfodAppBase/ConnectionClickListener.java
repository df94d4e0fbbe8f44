/*
 * Forwards any click on the attached view to the activity's onDismiss handler, with the view
 * itself ignored.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.View;

class ConnectionClickListener implements View.OnClickListener {
    final ConnectionViewActivity activity;

    ConnectionClickListener(ConnectionViewActivity connectionViewActivity) {
        activity = connectionViewActivity;
    }

    @Override
    public void onClick(View view) {
        activity.onDismiss();
    }
}
