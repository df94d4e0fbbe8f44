/*
 * Builds the list-row View for one ConnectionRowList entry. On first use getView inflates the
 * connection_row layout, caches its two TextViews in a ViewHolder and stores that holder as the
 * view's tag. A recycled view gets its holder back from the tag. It then shows the command at the
 * position given to the constructor and paints the second line with a fixed display colour.
 */
package au.com.ralmefen.pfodAppBase.connection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;
import au.com.ralmefen.pfodAppBase.LayoutIds;
import au.com.ralmefen.pfodAppBase.ViewIds;

public class ConnectionRowAdapter  { 

	private final ConnectionRowList rows;
	private final LayoutInflater inflater;
	private final int position;
	 
	public ConnectionRowAdapter(LayoutInflater inflater2,
			ConnectionRowList connectionRowList, int position) {
		rows = connectionRowList;
		inflater = inflater2;
		this.position = position;
	}

	/**
	 * Row content and the holder's position come from the position field set at construction, not
	 * from the position argument.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			// The view or holder hasn't been created yet, so let's do that now.
			ViewGroup row = (ViewGroup)inflater.inflate(LayoutIds.connection_row, parent, false);
			final TextView text = (TextView) row.findViewById(ViewIds.text);
			final TextView textLine = (TextView) row.findViewById(ViewIds.textline);
			view = row; 
			holder = new ViewHolder(text, textLine);
			// With the holder stored as the tag, a recycled convertView skips findViewById, so any
			// convertView passed in must have been made here and carry a ViewHolder tag.
			row.setTag(holder);
		} else {
			// View exists so holder has been created and stored as tag
			holder = (ViewHolder) view.getTag();
		}
		// Now set/reset data
		String cmd = rows.getCommand(this.position);
		holder.text.setText(cmd);
		
		holder.textLine.setBackgroundColor(ColorUtils.displayColor(-16));


		holder.setPosition(this.position);
		return view;
	}

  
}
