/*
 * Click handler that forwards a click to the activity's onBackPressed.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.View;

class BackPressClickListener implements View.OnClickListener {
    final EditConnectionViewActivity activity;

    BackPressClickListener(EditConnectionViewActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
