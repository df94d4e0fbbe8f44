/*
 * Adapts a ConnectionRowList to a ListView by building one ConnectionRowAdapter per row at
 * construction and delegating each getView call to the one at that position. getItem and getItemId
 * both return the position itself, so click listeners receive the row index as the id.
 */
package au.com.ralmefen.pfodAppBase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import au.com.ralmefen.pfodAppBase.connection.ConnectionRowAdapter;
import au.com.ralmefen.pfodAppBase.connection.ConnectionRowList;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    final ConnectionViewBaseActivity activity;
   final List items = new ArrayList();
    ConnectionRowList devices;

    DeviceListAdapter( ConnectionViewBaseActivity activity, ConnectionRowList deviceList) {
        super();
        this.activity = activity;
        this.devices =deviceList;

        // Each row adapter gets the whole list plus its own index and an inflater from the
        // activity.
        for (int i = 0; i< devices.size(); i++ ) {
            items.add(new ConnectionRowAdapter(LayoutInflater.from(activity),devices, i));
        }
    }

    /**
     * methods to override in BaseAdapter
     */
    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View view , ViewGroup parent) {
     // The position must fall within the rows present when this adapter was built.
     return ((ConnectionRowAdapter)items.get(position)).getView( position,  view ,  parent);
    }
}
