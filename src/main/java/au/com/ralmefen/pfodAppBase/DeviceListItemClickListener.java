package au.com.ralmefen.pfodAppBase;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Returns the picked device to the calling activity as an Intent result.
 */
class DeviceListItemClickListener implements AdapterView.OnItemClickListener {
    final DeviceListActivity activity;

    DeviceListItemClickListener(DeviceListActivity a) {
        activity = a;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
        // Get the device MAC address, which is the last 17 chars in the View
        Intent intent = new Intent();
        TextView tv = (TextView) v;
        String s = tv.getText().toString();
        String noneFound = activity.getResources().getString(StringResourceIds.none_found);
        String nonePaired = activity.getResources().getString(StringResourceIds.none_paired);

        // Placeholder rows carry no address, so they cancel instead of returning one.
        if (s.equals(noneFound) || s.equals(nonePaired)) {
            // No device found, return empty intent
            activity.setResult(Activity.RESULT_CANCELED, intent);
            activity.finish();
            return;
        }
        // E.g. "Dev\n00:11:22:33:44:55" (21 chars) gives that address and the trimmed name "Dev".
        String address = s.substring(s.length() - 17);
        String name = s.substring(0, s.length() - 17).trim();
        // Create the result Intent and include the MAC address
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_address", address);
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_name", name);
        // Set result and finish this Activity
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
